/*
 * Binds a phone number to the account in two steps within one dialog page. The user enters a
 * number and requests a code, and once the server accepts the request the code field and submit
 * button appear. Each request is wrapped in a BillingSessionHttpApp that builds its session
 * through a callback. The built session is kept in a field so onHttpResult can tell the send reply
 * from the bind reply. A successful bind goes back a page and reports the bound number through the
 * user center billing callback.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindMobileSendSession;
import com.cyrorel.session.BindMobileSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class BindMobilePage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
	
	private View buttonBack;
	private View buttonClose;
	
	private EditText inputMobile;
	private Button buttonCaptcha;
	private EditText inputCaptcha;
	private View button;

	/**
	 * These are assigned only when BillingSessionHttpApp asks for the session, and they are
	 * compared with the returned session to route replies.
	 */
	private HttpSession bindMobileSendSession;
	private HttpSession bindMobileSession;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_bind_mobile_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		inputMobile = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_input"));
		buttonCaptcha = (Button) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_button_captcha"));
		buttonCaptcha.setOnClickListener(this);
		inputCaptcha = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_input_captcha"));
		button = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_button"));
		button.setOnClickListener(this);
		
		// The code input and submit button stay hidden until a send request succeeds, so a bind
		// cannot be submitted before a code has been sent.
		inputCaptcha.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		buttonCountDown = new ButtonCountDown(buttonCaptcha);
	}
	
	private ButtonCountDown buttonCountDown;
	
	private String mobile;
	private String captcha;

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(buttonCaptcha)) {
			// mobile is overwritten on every press, even when the checks below reject it. The bind
			// request later reads this same field.
			mobile = inputMobile.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_mobile_input"));
				return;
			}
			if (!BillingStringUtil.isValidateMobile(mobile)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_error_input_mobile"));
				return;
			}
			requestBindMobileSend();
		} else if (v.equals(button)) {
			captcha = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
				return;
			}
			requestBindMobile();
		}
	}
	
	/**
	 * A new BillingSessionHttpApp is built for each request. The session is created inside
	 * getRequestHttpSesssion, and that is where bindMobileSendSession gets its value.
	 */
	private void requestBindMobileSend() {
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
			@Override
			public HttpSession getRequestHttpSesssion() {
				bindMobileSendSession = new BindMobileSendSession(mobile);
				return bindMobileSendSession;
			}
		});
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	/**
	 * Binds using the stored mobile and captcha fields. As with the send request, the session
	 * field is assigned inside the callback.
	 */
	private void requestBindMobile() {
		BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
			@Override
			public HttpSession getRequestHttpSesssion() {
				bindMobileSession = new BindMobileSession(mobile, captcha);
				return bindMobileSession;
			}
		});
		billingHttpApp.setOnHttpResultListener(this);
		billingHttpApp.request();
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			
			if (httpSession.equals(bindMobileSendSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				if (jsonResponse.getCode() == 1) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_bind_send_ok"), 
							Toast.LENGTH_SHORT).show();
					
					// Locking the number input keeps mobile matching the number the code was sent
					// to. The code button then counts down from 120, and the code field and submit
					// button appear.
					inputMobile.setEnabled(false);
					buttonCountDown.start(120);
					
					inputCaptcha.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(bindMobileSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				if (jsonResponse.getCode() == 1) {
					// The page is left before the callback runs. The callback receives result 1,
					// the action "action.bind.mobile" and a one-element array holding the bound
					// number.
					getPageManager().backward();
					
					String action = "action.bind.mobile";
					
					String[] args = { mobile };
					DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, args);
				} else {
					Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
