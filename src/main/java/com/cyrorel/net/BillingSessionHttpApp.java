/*
 * Runs a billing request behind a login. With no session id, it first logs the current account in
 * and stores the returned id in the static sessionId. It then sends the session that
 * RequestHttpSesssionListener supplies. Both steps go through one HttpApp, whose loading dialog
 * stays open between them and closes on the final outcome. A reply carrying a re-login code for
 * the current billing version triggers a new login and a resend. Other replies reach
 * onHttpResultListener.
 */
package com.cyrorel.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.session.BillingLoginSession;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.session.response.BillingLoginResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingSessionHttpApp implements OnHttpResultListener {

	/**
	 * Called each time a request is sent, including after a re-login, so it should return the
	 * session to send now. The returned object is what the reply is matched against.
	 */
	public interface RequestHttpSesssionListener {
		HttpSession getRequestHttpSesssion();
	}

	private OnHttpResultListener onHttpResultListener;

	private HttpApp httpApp;
	private HttpSession loginSession;
	private HttpSession requestSession;
	/**
	 * Static, so a session id obtained by any instance is reused by all of them.
	 */
	public static String sessionId;

	private Context context;
	private RequestHttpSesssionListener requestHttpSesssionListener;

	/**
	 * Read only when request first creates httpApp; later changes have no effect on it.
	 */
	private boolean isDialogUseful = true;

	public BillingSessionHttpApp(Context context, RequestHttpSesssionListener requestHttpSesssionListener) {
		this.context = context;
		this.requestHttpSesssionListener = requestHttpSesssionListener;
	}

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	private Context getContext() {
		return context;
	}

	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	public void request() {
		// Created lazily, once per instance, and reports back to onHttpResult.
		if (httpApp == null) {
			httpApp = new HttpApp(context);
			httpApp.setDialogUseful(isDialogUseful);
			httpApp.setOnHttpResultListener(this);
		}

		if (sessionId == null) {
			createLoginSession();
			// Keeps the loading dialog open across the chained login and request.
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(loginSession);
		} else {
			requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(requestSession);
		}
	}

	private void createLoginSession() {
		Account account = AccountManager.getCurrentAccount();
		String userName = account.getAccount();
		String passwd = account.getPwd();
		// Any billing version other than the one tested here gets BillingLoginSessionAbroad.
		if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
			loginSession = new BillingLoginSession(userName, passwd);
		} else {
			loginSession = new BillingLoginSessionAbroad(userName, passwd);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed results are not handled: neither the dialog nor onHttpResultListener is touched.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String json = (String) httpSession.getResponseData();
			// Results are told apart by equals against the last login and request objects sent. A
			// result that matches neither is ignored.
			if (httpSession.equals(loginSession)) {
				BillingLoginResponse loginResponse = new BillingLoginResponse(json);
				// Code 1 counts as success. Any other code shows the response's message.
				if (loginResponse.getCode() == 1) {
					if (!TextUtils.isEmpty(loginResponse.getSessionId())) {
						sessionId = loginResponse.getSessionId();
						requestSession = requestHttpSesssionListener.getRequestHttpSesssion();
						httpApp.setDialogAutoDismiss(false);
						httpApp.request(requestSession);
					} else {
						httpApp.dialogDismiss();
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_login_fail"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(requestSession)) {
				BaseSessionResponse baseResponse = new BaseSessionResponse(json);
				// Overwritten from every reply. A reply without "sessionId" sets it to null, so
				// the next request logs in first.
				sessionId = baseResponse.getSessionId();
				boolean needLogin = false;
				// Which codes force a re-login depends on the billing version. After that login
				// succeeds, onHttpResult sends a fresh request session.
				if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
					if (baseResponse.getCode() == 13126) {
						needLogin = true;
					}
				} else {
					if (baseResponse.getCode() == 211002 || baseResponse.getCode() == 211003) {
						needLogin = true;
					}
				}
				if (needLogin) {
					createLoginSession();
					httpApp.setDialogAutoDismiss(false);
					httpApp.request(loginSession);
				} else {
					// Only this path hands the result to the outer listener.
					httpApp.dialogDismiss();
					if (onHttpResultListener != null) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			}
		}
	}

	/**
	 * Reads only sessionId, which is null when absent or when the JSON is invalid. Code and
	 * message come from the base response.
	 */
	private class BaseSessionResponse extends AbstractBaseResponse {

		private String sessionId;

		public BaseSessionResponse(String responseJson) {
			setResponseJson(responseJson);
			try {
				JSONObject jsonObject = new JSONObject(responseJson);
				if (jsonObject.has("sessionId")) {
					sessionId = jsonObject.getString("sessionId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getSessionId() {
			return sessionId;
		}
	}
}
