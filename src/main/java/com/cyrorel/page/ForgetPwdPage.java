/*
 * Runs the first step of password recovery: the user types an account, the page queries which
 * recovery channels that account has bound, offers the bound mobile and/or email as choices, and
 * asks the server to send a code over the chosen one. Every network call goes through one HttpApp
 * whose results come back to onHttpResult, which tells them apart by comparing the returned
 * session with the session fields set just before each request. A successful send forwards to
 * ForgetPwdPage2 with the account and the chosen channel.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.ForgetPwdQueryEmailSession;
import com.cyrorel.session.ForgetPwdQueryMobileSession;
import com.cyrorel.session.ForgetPwdSendEmailSession;
import com.cyrorel.session.ForgetPwdSendMobileSession;
import com.cyrorel.session.abroad.ForgetPwdQueryEmailSessionAbroad;
import com.cyrorel.session.abroad.ForgetPwdSendEmailSessionAbroad;
import com.cyrorel.session.data.ForgetPwdQueryData;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.ForgetPwdQueryEmailResponse;
import com.cyrorel.session.response.ForgetPwdQueryMobileResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ResUtil;

/**
 * 找回密码页面1
 * <p>
 */
public class ForgetPwdPage extends AbstractDialogPage implements View.OnClickListener,
		OnHttpResultListener {
	private View buttonBack;
	private EditText inputAccount;
	private View buttonCaptcha;

	/**
	 * Container for the channel choice; it stays invisible until an email query reports at least
	 * one bound channel.
	 */
	private View layout;
	private View layoutMobile;
	private ImageView imageMobile;
	private TextView textMobile;
	private View layoutEmail;
	private ImageView imageEmail;
	private TextView textEmail;
	private View button;

	private HttpApp httpApp;
	private HttpSession forgetPwdQueryMobileSession;
	private HttpSession forgetPwdQueryEmailSession;
	/**
	 * Collects the mobile and email query responses; the bind checks in onHttpResult read from it
	 * after the email response has been stored.
	 */
	private ForgetPwdQueryData queryData = new ForgetPwdQueryData();

	/**
	 * Each session field holds the latest request of its kind, so in onHttpResult only the result
	 * of that instance matches.
	 */
	private HttpSession forgetPwdSendMoblieSession;
	private HttpSession forgetPwdSendEmailSession;

	/**
	 * Selected channel: 0 is mobile, 1 is email. It starts at 0, is set only through showState,
	 * and is passed on to the next page.
	 */
	private int state;
	/**
	 * Account captured when the query starts; the send request and the next page reuse it.
	 */
	private String accountString;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_forget_pwd_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);

		inputAccount = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_input_account"));
		buttonCaptcha = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button_captcha"));

		layout = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_layout"));
		layoutMobile = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_layout_moblie"));
		imageMobile = (ImageView) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_image_mobile"));
		textMobile = (TextView) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_text_mobile"));
		layoutEmail = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_layout_email"));
		imageEmail = (ImageView) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_image_email"));
		textEmail = (TextView) findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_text_email"));
		button = findViewById(ResUtil
				.getViewId("cyrorel_forget_pwd_button"));

		buttonCaptcha.setOnClickListener(this);
		layoutMobile.setOnClickListener(this);
		layoutEmail.setOnClickListener(this);
		button.setOnClickListener(this);

		// INVISIBLE rather than GONE, so the area keeps its space until a query result reveals it.
		layout.setVisibility(View.INVISIBLE);

		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonCaptcha)) {
			accountString = inputAccount.getText().toString();
			// An empty account shows a dialog and sends no request.
			if (TextUtils.isEmpty(accountString)) {
				MyOneDialog.show(getContext(), ResUtil
						.getString("cyrorel_forget_pwd_input_account"));
				return;
			}

			// With the SNAIL billing version the mobile query runs first and the email query is
			// chained from its result; other versions skip the mobile query and query email only,
			// through the abroad session.
			if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
				forgetPwdQueryMobileSession = new ForgetPwdQueryMobileSession(
						accountString);
				// Auto-dismiss is switched off only on this path, where two requests run back to
				// back; the failure branch of the mobile query dismisses the dialog itself.
				httpApp.setDialogAutoDismiss(false);
				httpApp.request(forgetPwdQueryMobileSession);
			} else {
				forgetPwdQueryEmailSession = new ForgetPwdQueryEmailSessionAbroad(
						accountString);
				httpApp.request(forgetPwdQueryEmailSession);
			}

		} else if (v.equals(layoutMobile)) {
			showState(0);
		} else if (v.equals(layoutEmail)) {
			showState(1);
		} else if (v.equals(button)) {
			// 发送
			if (state == 0) {
				// The mobile send uses one session type for every billing version, while email
				// below picks the domestic or abroad session.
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
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Only successful results are handled; a failed result leaves this method without any
		// message.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(forgetPwdQueryMobileSession)) {
				ForgetPwdQueryMobileResponse response = new ForgetPwdQueryMobileResponse(
						responseString);
				// Code 1 stores the mobile response and starts the domestic email query, whose
				// result drives the channel display; any other code dismisses the dialog and shows
				// the server message.
				if (response.getCode() == 1) {
					queryData.setMobileResponse(response);
					forgetPwdQueryEmailSession = new ForgetPwdQueryEmailSession(
							accountString);
					httpApp.request(forgetPwdQueryEmailSession);
				} else {
					httpApp.dialogDismiss();
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdQueryEmailSession)) {
				ForgetPwdQueryEmailResponse response = new ForgetPwdQueryEmailResponse(
						responseString);
				if (response.getCode() == 1) {
					queryData.setEmailResponse(response);

					// Example: with both channels bound, the mobile text is filled and
					// showState(0) selects it, then the email text is filled but, as isSelect is
					// already true, email stays unselected; with only email bound, the mobile row
					// is removed with GONE and showState(1) selects email.
					if (queryData.isBindMoblie() || queryData.isBindEmail()) {
						boolean isSelect = false;

						if (queryData.isBindMoblie()) {
							textMobile.setText(BillingStringUtil
									.showMobile(queryData.getMobile()));
							isSelect = true;
							showState(0);
						} else {
							layoutMobile.setVisibility(View.GONE);
						}

						if (queryData.isBindEmail()) {
							textEmail.setText(BillingStringUtil.showEmail(queryData
									.getEmail()));
							if (!isSelect) {
								isSelect = true;
								showState(1);
							}
						} else {
							layoutEmail.setVisibility(View.GONE);
						}

						// Once the channels are shown, the account is locked and the query button
						// hidden, so later sends and the next page use the queried account.
						inputAccount.setEnabled(false);
						buttonCaptcha.setVisibility(View.INVISIBLE);
						layout.setVisibility(View.VISIBLE);
					} else {
						// Neither channel is bound: only a toast is shown and the choice area
						// stays hidden.
						Toast.makeText(
								getContext(),
								ResUtil.getString("cyrorel_forget_pwd_error_can_not_use"),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendMoblieSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(
							getContext(),
							ResUtil.getString("cyrorel_forget_pwd_send_ok"),
							Toast.LENGTH_SHORT).show();

					// ForgetPwdPage2 reads account and state from its page args to choose its
					// resend and reset sessions and its countdown length.
					Bundle args = new Bundle();
					args.putString("account", accountString);
					args.putInt("state", state);
					getPageManager().forward(ForgetPwdPage2.class, args);
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(forgetPwdSendEmailSession)) {
				// Handled the same way as the mobile send; only the matched session differs.
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					Toast.makeText(
							getContext(),
							ResUtil.getString("cyrorel_forget_pwd_send_ok"),
							Toast.LENGTH_SHORT).show();

					Bundle args = new Bundle();
					args.putString("account", accountString);
					args.putInt("state", state);
					getPageManager().forward(ForgetPwdPage2.class, args);
				} else {
					Toast.makeText(getContext(), response.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Stores the selected channel and swaps the check images, showing the phone or address text
	 * only on the selected row; a value other than 0 or 1 is stored but changes no view.
	 */
	private void showState(int state) {
		this.state = state;

		if (state == 0) {
			imageMobile.setImageResource(ResUtil
					.getDrawableId("cyrorel_check_on"));
			textMobile.setVisibility(View.VISIBLE);

			imageEmail.setImageResource(ResUtil
					.getDrawableId("cyrorel_check_off"));
			textEmail.setVisibility(View.INVISIBLE);
		} else if (state == 1) {
			imageMobile.setImageResource(ResUtil
					.getDrawableId("cyrorel_check_off"));
			textMobile.setVisibility(View.INVISIBLE);

			imageEmail.setImageResource(ResUtil
					.getDrawableId("cyrorel_check_on"));
			textEmail.setVisibility(View.VISIBLE);
		}
	}
}
