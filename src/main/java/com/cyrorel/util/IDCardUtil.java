/*
 * Checks a Chinese resident identity number step by step: length, digits, birth date, leading area
 * code and, for 18-character numbers, the check character. The first failed step returns its
 * message, and only a number passing every step gets "YES".
 */
package com.cyrorel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码验证: 15 位或 18 位，出生日期、地区码与 18 位的校验码
 */
public class IDCardUtil {

	/** 省级行政区划码 */
	private static final String[] AREA_CODES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };
	/** 前 17 位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模 11 对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 有效时返回 "YES"，否则返回错误提示
	 */
	public static String IDCardValidate(String idCard) {
		// Null counts as empty and fails the length test; upper-casing lets a trailing 'x' match
		// 'X'.
		String id = idCard == null ? "" : idCard.trim().toUpperCase(Locale.US);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		// Only the first 17 characters of an 18-character number must be digits, since the last
		// may be 'X'.
		String digits = id.length() == 18 ? id.substring(0, 17) : id;
		if (!digits.matches("[0-9]+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		// A 15-digit number stores a two-digit year, taken as 19xx: digits 900307 at positions 6
		// to 11 give 19900307.
		String birthday = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing refuses impossible dates such as 19900231 instead of rolling them into
		// March.
		dateFormat.setLenient(false);
		Date date;
		try {
			date = dateFormat.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		Calendar earliest = Calendar.getInstance();
		earliest.set(1900, Calendar.JANUARY, 1);
		if (date.after(new Date()) || date.before(earliest.getTime())) {
			return "身份证生日不在有效范围。";
		}
		boolean areaValid = false;
		// Only the first two digits are compared, against the province-level codes.
		for (String area : AREA_CODES) {
			if (id.startsWith(area)) {
				areaValid = true;
				break;
			}
		}
		if (!areaValid) {
			return "身份证地区编码错误。";
		}
		if (id.length() == 18) {
			int sum = 0;
			// Each of the first 17 digits times its weight; e.g. a sum of 250 leaves 250 % 11 = 8,
			// so CHECK_CODES demands '4', while a remainder of 2 demands 'X'.
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码。";
			}
		}
		return "YES";
	}
}
