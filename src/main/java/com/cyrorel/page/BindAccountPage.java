/*
 * Dialog for binding a username and password to the current account. onCreate builds the protocol
 * line from string resources, with clickable spans that open WebViewPage, and adds a second link
 * for three billing versions. A submit is validated locally, then sent as BindAccountSession for
 * the SNAIL version or as BindAccountSessionAbroad otherwise. On a code-1 reply the current
 * Account is updated, the callback matching the login type is fired, and the page hands off to
 * BlackDialogPage.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindAccountSession;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class BindAccountPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private View buttonClose;
	private EditText inputAccount;
	private EditText inputPwd;
	private TextView buttonProtocol;
	private View button;

	private String accountString;
	private String pwdString;
	/**
	 * Holds the session last sent, whichever version built it, so onHttpResult can pick out its
	 * reply.
	 */
	private HttpSession bindAccountSession;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_bind_account_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		inputAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_account"));
		inputPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_bind_account_input_pwd"));

		// 协议链接
		buttonProtocol = (TextView) findViewById(ResUtil.getViewId("cyrorel_bind_button_protocol"));
		// Clears any text from the layout before the pieces are appended in order.
		buttonProtocol.setText("");
		buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));

		// Each span opens WebViewPage with the link text as its title and a URL taken from string
		// resources.
		TextViewSpan textViewSpan = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
		textViewSpan.setColor(0xFF048FFB);
		textViewSpan.setOnClick(new TextViewSpan.OnClick() {

			@Override
			public void onTextViewSpanClick() {
				Bundle args = new Bundle();
				args.putString("title", ResUtil.getString("cyrorel_register_protocol_text2"));
				args.putString("url", ResUtil.getString("cyrorel_config_register_protocol"));
				BillingActivity.startPage(WebViewPage.class, args);
			}
		});
		buttonProtocol.append(textViewSpan.getSpan());
		
		//海外多版本版本适用注册协议
		switch (DataCache.getInstance().billingVersion) {
		// These three versions get a second link after text3; every other version shows only the
		// first.
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text3"));
			
			TextViewSpan textViewSpan2 = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text4"));
			textViewSpan2.setColor(0xFF048FFB);
			textViewSpan2.setOnClick(new TextViewSpan.OnClick() {

				@Override
				public void onTextViewSpanClick() {
					Bundle args = new Bundle();
					args.putString("title", ResUtil.getString("cyrorel_register_protocol_text4"));
					args.putString("url", ResUtil.getString("cyrorel_config_register_protocol2"));
					BillingActivity.startPage(WebViewPage.class, args);
				}
			});
			buttonProtocol.append(textViewSpan2.getSpan());
			break;
		default:
			break;
		} 
		// LinkMovementMethod lets taps reach the clickable spans; without it the link text does
		// nothing when tapped.
		buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());

		button = findViewById(ResUtil.getViewId("cyrorel_bind_account_button"));
		button.setOnClickListener(this);
	}

	/**
	 * 关闭按钮不执行回调
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(button)) {
			// 账号
			accountString = inputAccount.getText().toString();
			// Empty fields show a dialog naming the missing input and stop the submit.
			if (TextUtils.isEmpty(accountString)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_account"));
				return;
			}
			// 密码
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_pwd"));
				return;
			}

			if (!AccountCheck.validateAccount(getContext(), accountString)) {
				return;
			}
			// The single password field is passed as both password and confirmation, since the
			// form has no confirm field.
			if (!AccountCheck.validatePwd(getContext(), accountString, pwdString, pwdString)) {
				return;
			}

			//请求绑定账号
			if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
				// SNAIL sends the session directly; every other version goes through
				// BillingSessionHttpApp, which asks the listener for the session to send.
				HttpApp httpApp = new HttpApp(getContext());
				httpApp.setOnHttpResultListener(this);
				bindAccountSession = new BindAccountSession(accountString, pwdString);
				httpApp.request(bindAccountSession);
			} else {
				BillingSessionHttpApp httpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
                    @Override
                    public HttpSession getRequestHttpSesssion() {
                        // bindAccountSession is assigned only when the session is requested, so it
                        // names the most recent one handed out.
                        bindAccountSession = new BindAccountSessionAbroad(accountString, pwdString);
                        return bindAccountSession;
                    }
                });
				httpApp.setOnHttpResultListener(this);
				httpApp.request();
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			// Replies for other sessions, and failed requests, are dropped without any message.
			if (httpSession.equals(bindAccountSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					/**
					 * 绑定账号
					 */
					Account currentAccount = AccountManager.getCurrentAccount();
					// The old name and password are read before the setters overwrite them,
					// because the callback reports both pairs.
					String oldAccountString = currentAccount.getAccount();
					String oldPwdString = currentAccount.getPwd();
					currentAccount.setAccount(accountString);
					currentAccount.setPwd(pwdString);
					AccountManager.setBindAccount(currentAccount);
					//绑定账号回调
                    String action = "action.bind.account";
                    //明文回调
                    if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
                        // Array order is new account, new password, old account, old password;
                        // PWD_MD5 sends both passwords through BillingEncode.MD5, and any other
                        // callback type sends nothing.
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action,
                                new String[]{accountString, pwdString, oldAccountString, oldPwdString});
                    } 
                    //MD5回调
                    else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
                        DataCache.getInstance().importParams.billingCallback.onCallback(1, action,
                                new String[]{accountString, BillingEncode.MD5(pwdString), 
                        		oldAccountString, BillingEncode.MD5(oldPwdString)});
                    }
                    
					// The dialog closes before BlackDialogPage starts, and the updated Account is
					// first placed in a fresh BlackDialogAccount in DataCache.
					getActivity().finish();
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = currentAccount;
					BillingActivity.startPage(BlackDialogPage.class);
				} else {
					// Codes other than 1 keep the form open and toast the server's message.
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
