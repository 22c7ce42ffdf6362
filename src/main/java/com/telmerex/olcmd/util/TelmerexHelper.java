package com.telmerex.olcmd.util;

import java.security.MessageDigest;

public class TelmerexHelper {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; "" if the digest fails.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
