/*
 * Builds the floating-menu entries and turns a tap on an entry into a page launch. Each entry is a
 * map of resource names for its icon, text, click action and url. The constructor picks three
 * entries by billing version and may add a fourth through needButton4; callers read the list with
 * getData and pass a position back to onClick. Action "2" fetches an SSO ticket on a background
 * thread, then returns to the main looper to open the web page.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.UserCenterPage;
import com.cyrorel.page.WebViewPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.SSOLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatData {
	
	/**
	 * These key names match the literals written by newMap, so callers can read entry fields
	 * through these constants.
	 */
	public static final String FLOAT_ICON = "icon";
	public static final String FLOAT_TEXT = "text";
	public static final String FLOAT_CLICK = "click";
	public static final String FLOAT_URL = "url";
	
	private Context context;
	private List<Map<String, String>> data;
	
	public FloatData(Context context) {
		this.context = context;
		data = new ArrayList<Map<String, String>>();
		// The first entry always opens the user center. Under SNAIL the other two use action "2"
		// (ticket login); under every other version they use "0" (plain url).
		switch (DataCache.getInstance().billingVersion) {
		case SNAIL:
			data.add(newMap("cyrorel_float_icon1", "cyrorel_float_text1", "1", ""));
			data.add(newMap("cyrorel_float_icon2", "cyrorel_float_text2", "2", "cyrorel_float_url2"));
			data.add(newMap("cyrorel_float_icon3", "cyrorel_float_text3", "2", "cyrorel_float_url3"));
			break;
		default:
			data.add(newMap("cyrorel_float_icon1", "cyrorel_float_text1", "1", ""));
			data.add(newMap("cyrorel_float_icon2", "cyrorel_float_text2", "0", "cyrorel_float_url2"));
			data.add(newMap("cyrorel_float_icon3", "cyrorel_float_text3", "0", "cyrorel_float_url3"));
			break;
		}
		if (needButton4()) {
			data.add(newMap("cyrorel_float_icon4", "cyrorel_float_text4", "0", "cyrorel_float_url4"));
		}
	}
	
	/**
	 * Returns true only for game 38 or 44 paired with the billing versions listed. A gameId that
	 * fails to parse counts as 0, so "abc" yields false.
	 */
	private boolean needButton4() {
		int gameId;
		try {
			gameId = Integer.parseInt(DataCache.getInstance().gameId);
		} catch (Exception e) {
			gameId = 0;
		}
		if (gameId == 38) {
			switch (DataCache.getInstance().billingVersion) {
			case GOOGLE:
			case GOOGLE_RUSSIA:
			case AMAZON:
			case BUTTERFLY_GOOGLE_JAPAN:
				return true;
			default:
				return false;
			}
		} else if (gameId == 40) {
			return false;
		} else if (gameId == 44) {
			switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_MORE_PAYMENT:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
	
	private Map<String, String> newMap(String icon, String text, 
			String click, String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("icon", icon);
		map.put("text", text);
		map.put("click", click);
		map.put("url", url);
		return map;
	}
	
	public List<Map<String, String>> getData() {
		return data;
	}

	// click: "0" opens the url, "1" opens the user center, "2" opens the url with an SSO ticket
	public void onClick(int index) {
		// An index outside the list throws. An entry whose click value is none of "0", "1" or "2"
		// does nothing.
		Map<String, String> map = data.get(index);
		if (map.get("click").equals("0")) {
			String title = ResUtil.getString(map.get("text"));
			String url = ResUtil.getString(map.get("url"));
			openUrl(title, url);
		} else if (map.get("click").equals("1")) {
			BillingActivity.startPage(UserCenterPage.class);
		} else if (map.get("click").equals("2")) {
			String title = ResUtil.getString(map.get("text"));
			// The url resource is used as a format string, so a %s placeholder in it receives the
			// gameId.
			String serviceUrl = String.format(ResUtil.getString(map.get("url")),
					DataCache.getInstance().gameId);
			ssoOpenUrl(title, serviceUrl);
		}
	}
	
	private void ssoOpenUrl(String title, String serviceUrl) {
		// The loading dialog stays up until the runnable posted below dismisses it on the main
		// thread.
		final Dialog dialog = DialogUtil.createLoadDialog(context);
		dialog.show();
		new Thread() {

			private String ticket;

			@Override
			public void run() {
				String ticketGrantingTicket = null;
				String serviceTicket = null;
				Account account = AccountManager.getCurrentAccount();
				String username = account.getAccount();
				String password = account.getPwd();
				SSOLogin ssoLogin = new SSOLogin();
				ticketGrantingTicket = ssoLogin.getTicketGrantingTicket(
						username, password);
				// The ticket stays null if either the ticket-granting step or the service-ticket
				// step returns null, and then no page is opened.
				if (ticketGrantingTicket != null) {
					serviceTicket = ssoLogin.getServiceTicket(ticketGrantingTicket, serviceUrl);
				}
				if (serviceTicket != null) {
					ticket = serviceTicket;
				}
				// Dismissing the dialog and starting the page must happen on the UI thread, so the
				// result is posted to the main looper.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						if (ticket != null) {
							// Joining with "&" relies on serviceUrl already carrying a query part.
							String url = serviceUrl + "&ticket=" + ticket;
							openUrl(title, url);
						}
					}
				});

			}
		}.start();
	}
	
	/**
	 * Title and url arrive already resolved; WebViewPage receives them under the keys "title" and
	 * "url".
	 */
	private void openUrl(String title, String url) {
		Bundle extras = new Bundle();
		extras.putString("title", title);
		extras.putString("url", url);
		BillingActivity.startPage(WebViewPage.class, extras);
	}
}
