/*
 * Runs the second step of password recovery: the user enters the received code and a new password
 * twice, and the page resets the password over the channel chosen on the previous page. The
 * channel (state: 0 mobile, 1 email) and the account come from the page args, and state picks the
 * session types and the resend countdown length. Results come back through onHttpResult and are
 * matched against the session fields. A successful reset hands the account and new password to
 * AccountManager before going back.
 */
package com.cyrorel.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.ForgetPwdResetEmailSession;
import com.cyrorel.session.ForgetPwdResetMobileSession;
import com.cyrorel.session.ForgetPwdSendEmailSession;
import com.cyrorel.session.ForgetPwdSendMobileSession;
import com.cyrorel.session.abroad.ForgetPwdResetEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

/**
 * 找回密码页面2
 * <p>
 */
public class ForgetPwdPage2 extends AbstractDialogPage implements View.OnClickListener,
		OnHttpResultListener {
	private View buttonBack;
	private EditText inputCaptcha;
	private EditText inputPwd;
	private EditText inputPwd2;
	private Button buttonSend;
	private View button;

	private HttpApp httpApp;
	private HttpSession forgetPwdSendMoblieSession;
	private HttpSession forgetPwdSendEmailSession;
	private HttpSession forgetPwdResetMobileSession;
	private HttpSession forgetPwdResetEmailSession;

	/**
	 * A state of 0 selects the mobile sessions and a countdown of 120; any other value gives a
	 * countdown of 60, and sends and resets act only for 0 or 1.
	 */
	private int state;
	private String accountString;
	/**
	 * Password and code are kept from the click, so the result handler saves the values that were
	 * submitted, not whatever the fields hold later.
	 */
	private String pwdString;
	private String captchaString;

	private ButtonCountDown buttonCountDown;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_forget_pwd2_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);

		// These are the values ForgetPwdPage put in its Bundle; a missing state reads as 0 from
		// Bundle.getInt, which selects mobile.
		state = getPageArgs().getInt("state");
		accountString = getPageArgs().getString("account");

		inputCaptcha = (EditText) findViewById(ResUtil.getViewId("cyrorel_forget_pwd_input_captcha"));
		inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_forget_pwd_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		inputPwd2 = (EditText) findViewById(ResUtil.getViewId("cyrorel_forget_pwd_input_pwd2"));
		inputPwd2.setTypeface(Typeface.SANS_SERIF);
		buttonSend = (Button) findViewById(ResUtil.getViewId("cyrorel_forget_pwd_button_send"));
		button = findViewById(ResUtil.getViewId("cyrorel_forget_pwd_button"));

		buttonSend.setOnClickListener(this);
		button.setOnClickListener(this);

		// 剩余发送时间的倒计时
		buttonCountDown = new ButtonCountDown(buttonSend);
		// The previous page has just sent a code, so the resend button starts its countdown at
		// once.
		if (state == 0) {
			buttonCountDown.start(120);
		} else {
			buttonCountDown.start(60);
		}

		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonSend)) {
			// 发送
			if (state == 0) {
				forgetPwdSendMoblieSession = new ForgetPwdSendMobileSession(
						accountString);
				httpApp.request(forgetPwdSendMoblieSession);
			} else if (state == 1) {
				if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
					forgetPwdSendEmailSession = new ForgetPwdSendEmailSession(
							accountString);
				} else {
					forgetPwdSendEmailSession = new ForgetPwdSendEmailSessionAbroad(
							accountString);
				}
				httpApp.request(forgetPwdSendEmailSession);
			}
		} else if (v.equals(button)) {
			// Checks run in order: password, confirmation, code, then AccountCheck.validatePwd;
			// the first failure stops the click without a request.
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_forget_pwd_input_pwd"));
				return;
			}
			String pwd2String = inputPwd2.getText().toString();
			if (TextUtils.isEmpty(pwd2String)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_forget_pwd_input_pwd2"));
				return;
			}
			captchaString = inputCaptcha.getText().toString();
			if (TextUtils.isEmpty(captchaString)) {
				MyOneDialog.show(getContext(),ResUtil.getString("cyrorel_forget_pwd_input_captcha"));
				return;
			}

			// validatePwd receives the account as well as both passwords; a false return ends the
			// click with no request.
			if (!AccountCheck.validatePwd(getContext(), accountString,
					pwdString, pwd2String)) {
				return;
			}

			// Reset sessions are chosen like the send sessions, and each one carries the account,
			// the code and the new password.
			if (state == 0) {
				forgetPwdResetMobileSession = new ForgetPwdResetMobileSession(accountString, captchaString, pwdString);
				httpApp.request(forgetPwdResetMobileSession);
			} else if (state == 1) {
                if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                    forgetPwdResetEmailSession = new ForgetPwdResetEmailSession(accountString, captchaString, pwdString);
                } else {
                    forgetPwdResetEmailSession = new ForgetPwdResetEmailSessionAbroad(accountString, captchaString, pwdString);
                }
				httpApp.request(forgetPwdResetEmailSession);
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Only successful results are handled; failed results produce nothing from this method.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdSendMoblieSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// A successful resend restarts the countdown with the page-start length: 120 for
				// mobile, 60 for email.
				if (response.getCode() == 1) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					buttonCountDown.start(120);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(getContext(), ResUtil.getString("cyrorel_forget_pwd_send_ok"), Toast.LENGTH_SHORT).show();
					buttonCountDown.start(60);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdResetMobileSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// On reset success the account and new password go to AccountManager.setAccount
				// before backward(1) leaves the page; any other code shows the server message and
				// keeps the page.
				if (response.getCode() == 1) {
					Account account = new Account();
					account.setAccount(accountString);
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					getPageManager().backward(1);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdResetEmailSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// Handled the same way as the mobile reset; only the matched session differs.
				if (response.getCode() == 1) {
					Account account = new Account();
					account.setAccount(accountString);
					account.setPwd(pwdString);
					AccountManager.setAccount(account);
					getPageManager().backward(1);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
