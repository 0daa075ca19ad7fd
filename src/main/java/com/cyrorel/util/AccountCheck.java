package com.cyrorel.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.page.view.MyOneDialog;

/**
 * Checks an account name or password before it is sent. A value the rules refuse shows its
 * reason in a MyOneDialog and gives false.
 */
public class AccountCheck {

	/** Letters, digits and underscores, starting with a letter, 4 to 16 characters. */
	public static boolean validateAccount(Context context, String account) {
		if (TextUtils.isEmpty(account)) {
			return refuse(context, "cyrorel_account_validate1");
		}
		if (account.length() < 4 || account.length() > 16) {
			return refuse(context, "cyrorel_account_validate2");
		}
		if (!account.matches("[A-Za-z0-9_]+")) {
			return refuse(context, "cyrorel_account_validate3");
		}
		if (!Character.isLetter(account.charAt(0))) {
			return refuse(context, "cyrorel_account_validate4");
		}
		return true;
	}

	/** 6 to 16 visible ASCII characters, not the account itself, typed the same twice. */
	public static boolean validatePwd(Context context, String account, String pwd, String pwdRepeat) {
		if (TextUtils.isEmpty(pwd)) {
			return refuse(context, "cyrorel_pwd_validate1");
		}
		if (pwd.length() < 6 || pwd.length() > 16) {
			return refuse(context, "cyrorel_pwd_validate2");
		}
		if (!pwd.matches("[\\x21-\\x7E]+")) {
			return refuse(context, "cyrorel_pwd_validate3");
		}
		if (pwd.equals(account)) {
			return refuse(context, "cyrorel_pwd_validate4");
		}
		if (!pwd.equals(pwdRepeat)) {
			return refuse(context, "cyrorel_pwd_validate5");
		}
		return true;
	}

	private static boolean refuse(Context context, String messageName) {
		MyOneDialog.show(context, ResUtil.getString(messageName));
		return false;
	}
}
