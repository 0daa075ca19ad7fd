/*
 * Validates and masks mobile numbers and email addresses, strips whitespace and formats prices for
 * display.
 */
package com.cyrorel.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class BillingStringUtil {

	/**
	 * Eleven digits starting with 1: 13812345678 passes, 23812345678 and 1381234567 fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isValidateMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isValidateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static String replaceBlank(String text) {
		// Removes every whitespace character, including inner spaces and tabs, and maps null to an
		// empty string.
		return text == null ? "" : text.replaceAll("\\s", "");
	}

	/** 13812345678 显示为 138****5678 **/
	public static String showMobile(String mobile) {
		// Null and anything shorter than seven characters come back unchanged.
		if (mobile == null || mobile.length() < 7) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** abcdef@x.com 显示为 a***@x.com **/
	public static String showEmail(String email) {
		// Null, text without '@' and text starting with '@' come back unchanged.
		if (email == null || email.indexOf('@') < 1) {
			return email;
		}
		return email.charAt(0) + "***" + email.substring(email.indexOf('@'));
	}

	/** 两位小数, 无分组符号, 如 6.50 **/
	public static String showPrice(BigDecimal price) {
		// Half-up rounding turns 6.505 into 6.51 and 6 into 6.00; a null price throws
		// NullPointerException.
		return price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
