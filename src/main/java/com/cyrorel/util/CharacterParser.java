/*
 * Converts Chinese characters in a string to toneless lowercase pinyin through pinyin4j, copying
 * every other character unchanged. One shared instance, made on first getInstance call, holds the
 * output format used for each conversion.
 */
package com.cyrorel.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音(pinyin4j)，其他字符原样保留
 */
public class CharacterParser {
	private static CharacterParser instance = null;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as 'v', so 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 把一句话转成拼音，多音字取第一个读音
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// Output has no separators between syllables, so "中a" becomes "zhonga".
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters it has no reading for, such as letters and
				// digits, which then fall to the else branch.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// A failed conversion is logged and that character is copied unchanged instead of
				// stopping the whole string.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
