/*
 * Runs a three-step flow inside a dialog page that replaces the account's bound phone number. Step
 * one shows the current number masked. Step two requests a code for that number and checks it.
 * Step three requests a code for a new number and submits the change. The integer state picks
 * which layout is visible, and the title back button walks it down one step before leaving the
 * page. Every request goes through one HttpApp whose results arrive in onHttpResult, which tells
 * them apart by comparing the returned session with the session fields stored when each request
 * was made.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindMobileChangeCheckCodeSession;
import com.cyrorel.session.BindMobileChangeSendNewSession;
import com.cyrorel.session.BindMobileChangeSendOldSession;
import com.cyrorel.session.BindMobileChangeSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class BindMobileChangePage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private View buttonBack;
	private View buttonClose;

	private View layout1;
	private TextView textMobile1;
	private View button1;
	
	private View layout2;
	private TextView textMobile2;
	private Button buttonCaptcha2;
	private EditText inputCaptcha2;
	private View button2;
	
	private View layout3;
	private EditText inputMobile3;
	private Button buttonCaptcha3;
	private EditText inputCaptcha3;
	private View button3;
	
	/**
	 * Each countdown wraps one code button and is started only after the server answers a send
	 * request for that step with code 1.
	 */
	private ButtonCountDown buttonCountDown2;
	private ButtonCountDown buttonCountDown3;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_bind_mobile_change_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		layout1 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_layout1"));
		textMobile1 = (TextView) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_text1"));
		button1 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_button1"));

		layout2 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_layout2"));
		textMobile2 = (TextView) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_text2"));
		buttonCaptcha2 = (Button) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_button_captcha2"));
		inputCaptcha2 = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_input_captcha2"));
		button2 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_button2"));

		layout3 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_layout3"));
		inputMobile3 = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_input"));
		buttonCaptcha3 = (Button) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_button_captcha3"));
		inputCaptcha3 = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_input_captcha3"));
		button3 = findViewById(ResUtil.getViewId("cyrorel_bind_mobile_change_button3"));

		button1.setOnClickListener(this);
		
		buttonCaptcha2.setOnClickListener(this);
		button2.setOnClickListener(this);
		
		buttonCaptcha3.setOnClickListener(this);
		button3.setOnClickListener(this);

		buttonCountDown2 = new ButtonCountDown(buttonCaptcha2);
		buttonCountDown3 = new ButtonCountDown(buttonCaptcha3);

		// The number under the page argument "mobile" is used by both step-two requests and is
		// shown through BillingStringUtil.showMobile in the first and second layouts.
		oldMobile = getPageArgs().getString("mobile");
		textMobile1.setText(BillingStringUtil.showMobile(oldMobile));
		textMobile2.setText(BillingStringUtil.showMobile(oldMobile));
		
		// setState touches all three layouts, so it can only run after they have been looked up
		// above.
		setState(1);

		// This page is the listener, so the result of every request made below comes back to
		// onHttpResult.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	private HttpApp httpApp;

	private BindMobileChangeSendOldSession sendOldSession;
	private BindMobileChangeSendNewSession sendNewSession;
	private BindMobileChangeCheckCodeSession checkCodeSession;
	private BindMobileChangeSession changeSession;

	/**
	 * Current step, 1 to 3, read by the back button to decide between stepping back and leaving
	 * the page.
	 */
	private int state;
	
	/**
	 * Shows one layout and hides the others: for state 2, layout1 and layout3 become GONE and
	 * layout2 becomes VISIBLE. A value outside 1 to 3 hides all three.
	 */
	private void setState(int state) {
		this.state = state;
		layout1.setVisibility(state==1 ? View.VISIBLE : View.GONE);
		layout2.setVisibility(state==2 ? View.VISIBLE : View.GONE);
		layout3.setVisibility(state==3 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * oldMobile is fixed in onCreate, and the other three are captured at click time.
	 */
	private String oldMobile;
	private String oldCaptcha;
	private String newMobile;
	private String newCaptcha;
	
	@Override
	public void onClick(View v) {
		// Back goes from step 3 to step 2 and from step 2 to step 1. Only on step 1 does it leave
		// through onBackPressed.
		if (v.equals(buttonBack)) {
			if (state > 1) {
				setState(state-1);
			} else {
				onBackPressed();
			}
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(button1)) {
			// Step one only advances the page; no request is sent until a code button is pressed.
			setState(2);
		} else if (v.equals(buttonCaptcha2)) {
			// A new session is stored for each request so that onHttpResult can match the reply to
			// this button.
			sendOldSession = new BindMobileChangeSendOldSession(oldMobile);
			httpApp.request(sendOldSession);
		} else if (v.equals(button2)) {
			oldCaptcha = inputCaptcha2.getText().toString();
			if (TextUtils.isEmpty(oldCaptcha)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
				return;
			}
			
			// The server checks the code against the old number, and only a reply with code 1
			// moves the page to step three.
			checkCodeSession = new BindMobileChangeCheckCodeSession(oldMobile, oldCaptcha);
			httpApp.request(checkCodeSession);
		} else if (v.equals(buttonCaptcha3)) {
			String mobile = inputMobile3.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_mobile_input"));
				return;
			}
			if (!BillingStringUtil.isValidateMobile(mobile)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_error_input_mobile"));
				return;
			}
			
			// newMobile is assigned only after the typed number passes both the empty check and
			// the format check, so the request below and the later submit use the same validated
			// number.
			newMobile = mobile;
			sendNewSession = new BindMobileChangeSendNewSession(newMobile);
			httpApp.request(sendNewSession);
		} else if (v.equals(button3)) {
			// The number sent is the checked one the code was requested for, not whatever is
			// typed now; it is empty until a code has been requested.
			if (TextUtils.isEmpty(newMobile)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_mobile_input"));
				return;
			}
			
			newCaptcha = inputCaptcha3.getText().toString();
			if (TextUtils.isEmpty(newCaptcha)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
				return;
			}
			
			// The change request carries only the new number and its code; the old number's code
			// was checked in step two.
			changeSession = new BindMobileChangeSession(newMobile, newCaptcha);
			httpApp.request(changeSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed requests produce no feedback here. Successful responses are read as a JSON string
		// and wrapped in BaseJsonResponse.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			
			if (httpSession.equals(sendOldSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				// The server's message is shown whatever the code is. Only code 1 starts the
				// 120-unit countdown on the old-number code button.
				if (jsonResponse.getCode() == 1) {
					buttonCountDown2.start(120);
				}
			} else if (httpSession.equals(sendNewSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				if (jsonResponse.getCode() == 1) {
					buttonCountDown3.start(120);
				}
			} else if (httpSession.equals(changeSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				if (jsonResponse.getCode() == 1) {
					// On success the page manager returns to the previous page.
					getPageManager().backward();
				}
			} else if (httpSession.equals(checkCodeSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				// Unlike the send replies, a successful check shows no message and just moves to
				// step three; only a failure shows the server's text.
				if (jsonResponse.getCode() == 1) {
					setState(3);
				} else {
					Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
