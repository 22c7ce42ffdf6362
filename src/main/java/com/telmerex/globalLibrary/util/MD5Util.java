/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lower-case hex characters, or null when
 * hashing fails.
 */
package com.telmerex.globalLibrary.util;

import java.security.MessageDigest;

public class MD5Util {

	public static String getMD5String(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing with 0x100 always gives three hex digits and substring(1) keeps the last
				// two, so byte 0x0a becomes "0a" rather than "a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
