/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss text in the default time zone.
 */
package com.mellerex.network.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
