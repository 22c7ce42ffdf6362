package com.fenberen.mengwen.util;

public class MD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5Str(String str) {
		return com.telmerex.globalLibrary.util.MD5Util.getMD5String(str);
	}
}
