/*
 * One shared pinyin4j format, set once in a static block, renders each Chinese character as
 * lowercase pinyin with no tones, writing ü as v (lv rather than lü). toPinyin walks a name one
 * character at a time.
 */
package com.lanmevo.emtp.impl.ui.contact;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells contact names in pinyin with pinyin4j, for the name filter and the T9 match.
 */
final class PinyinHelper {
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Returns the initials, one char per char of name, and appends the full pinyin to out with no
	 * separator. A Chinese character gives the first letter of its first reading and the reading;
	 * any other character stands for itself in both.
	 */
	static String toPinyin(String name, StringBuffer out) {
		StringBuilder initials = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] readings = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, which takes the else
				// branch.
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			if (readings != null && readings.length > 0) {
				// A character with several readings uses only the first. Example: 李3 returns l3
				// and appends li3.
				initials.append(readings[0].charAt(0));
				out.append(readings[0]);
			} else {
				initials.append(c);
				out.append(c);
			}
		}
		// initials always has name.length() chars, so its index i matches the name's i-th char;
		// out is only appended to, never cleared.
		return initials.toString();
	}
}
