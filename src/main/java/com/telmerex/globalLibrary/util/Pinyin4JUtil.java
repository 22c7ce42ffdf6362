/*
 * Converts a string to pinyin one character at a time, using pinyin4j with lower-case output and
 * no tone marks.
 */
package com.telmerex.globalLibrary.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin4JUtil {

	/**
	 * Chinese characters become their first pinyin reading (lower case, no tone); other characters
	 * are kept as they are.
	 */
	public static String converterToSpell(String chines) {
		if (chines == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyin = null;
			// Only chars above 128 are looked up; ASCII, and characters for which the helper
			// returns null or an empty array, are appended unchanged.
			if (c > 128) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				// Readings are joined with no separator, so two characters become one continuous
				// run of letters.
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
