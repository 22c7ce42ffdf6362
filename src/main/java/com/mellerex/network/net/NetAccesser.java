/*
 * Builds an application/x-www-form-urlencoded body from a map, posts it over HttpURLConnection and
 * reads the whole reply into a UTF-8 string.
 */
package com.mellerex.network.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetAccesser {

    /**
     * Posts the params as a UTF-8 form and returns the reply body, or null when the request fails
     * or the status is not 200.
     */
    public static String postUrlRequest(Context context, String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs are joined as key=value with '&' between them in the map's iteration order;
            // e.g. {a: "x y"} becomes a=x+y, since URLEncoder turns spaces into '+'. A null value
            // makes encode throw, which ends in a null result.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 seconds, so a stalled server ends in an exception and a null
            // result rather than a hang.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // Closing the output finishes the request body before the status is read.
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the reply in 4 KB chunks until read reports no more bytes.
            while ((len = in.read(buffer)) > 0) {
                reply.write(buffer, 0, len);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
