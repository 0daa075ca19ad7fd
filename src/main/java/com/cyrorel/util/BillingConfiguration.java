/*
 * Keeps four values in the private preferences file named by NAME: the saved account, the current
 * account, the list of reported aids and whether the float is hidden. Getters fall back to null
 * for both account strings, an empty JSON array for the aid list and false for the float flag.
 */
package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 保存在 SharedPreferences 中的设置 **/
public class BillingConfiguration {

	private static final String NAME = "cyrorel_billing";
	private static final String ACCOUNT = "account";
	private static final String CURRENT_ACCOUNT = "current_account";
	private static final String SEND_AD = "send_ad";
	private static final String FLOAT_HIDE = "float_hide";

	private final SharedPreferences preferences;

	public BillingConfiguration(Context context) {
		// MODE_PRIVATE keeps the file readable by this app's own user id only.
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getAccount() {
		return preferences.getString(ACCOUNT, null);
	}

	public void setAccount(String account) {
		// commit writes to disk synchronously on the calling thread and its boolean result is
		// ignored; every setter here does the same.
		preferences.edit().putString(ACCOUNT, account).commit();
	}

	public String getCurrentAccount() {
		return preferences.getString(CURRENT_ACCOUNT, null);
	}

	public void setCurrentAccount(String currentAccount) {
		preferences.edit().putString(CURRENT_ACCOUNT, currentAccount).commit();
	}

	/** 已上报的 aid 列表, JSON 数组 **/
	public String getSendAd() {
		// The "[]" default lets a caller parse the value as a JSON array before anything has been
		// stored.
		return preferences.getString(SEND_AD, "[]");
	}

	public void setSendAd(String sendAd) {
		preferences.edit().putString(SEND_AD, sendAd).commit();
	}

	public boolean getFloatHide() {
		return preferences.getBoolean(FLOAT_HIDE, false);
	}

	public void setFloatHide(boolean floatHide) {
		preferences.edit().putBoolean(FLOAT_HIDE, floatHide).commit();
	}
}
