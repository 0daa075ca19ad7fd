/*
 * Entry page for signing in: it closes with a cancel report, opens the login or register pages,
 * signs in with a trial account, or runs whichever third-party sign-ins BillingFunction enables.
 * Every successful path stores the account through AccountManager, puts it in
 * DataCache.blackDialogAccount, finishes the activity and starts BlackDialogPage. A stored trial
 * account is reused; otherwise httpApp sends a register session and onHttpResult builds the
 * account from the reply. FacebookLogin and VKLogin are created in onCreate and receive the
 * activity results forwarded from here, and VKLogin also gets the resume and destroy calls.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingFunction;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.AmazonLogin;
import com.cyrorel.login.FacebookLogin;
import com.cyrorel.login.GoogleLoginPage;
import com.cyrorel.login.VKLogin;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.RegisterRandomSession;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;

public class LoginMainPage extends AbstractDialogPage implements
		View.OnClickListener, OnHttpResultListener {

	private static final String TAG = "@CyroRel." + LoginMainPage.class.getSimpleName();
	
	private View buttonClose;
	private View buttonVersion;
	/**
	 * Counts taps on the version label from 0 up to 3 before the alert resets it.
	 */
	private int buttonVersionClickCount;
	private View buttonRandomRegister;
	private View buttonLogin;
	private View buttonRegister;
	
	private HttpApp httpApp;
	/**
	 * The last trial-register request; onHttpResult compares replies against it and ignores other
	 * sessions on httpApp.
	 */
	private HttpSession registerRandomSession;
	
	// 海外相关
	private View buttonGoogle;
	private View buttonFacebook;
	/**
	 * Null unless Facebook sign-in is enabled; every use sits behind the same BillingFunction
	 * check, as does vkLogin below.
	 */
	private FacebookLogin facebookLogin;
	private View buttonVK;
	private VKLogin vkLogin;
	private View buttonAmazon;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_main_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		buttonVersion = findViewById(ResUtil.getViewId("cyrorel_login_main_button_version"));
		buttonVersion.setOnClickListener(this);
		
		buttonRandomRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_random_register"));
		buttonRandomRegister.setOnClickListener(this);
		buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_main_button_login"));
		buttonLogin.setOnClickListener(this);
		buttonRegister = findViewById(ResUtil.getViewId("cyrorel_login_main_button_register"));
		buttonRegister.setOnClickListener(this);

		// 海外: only the sign-ins this version offers get their button and helper
		if (BillingFunction.isLoginGoogle()) {
			// Buttons stay null when their sign-in is off, and onClick tests the same flag before
			// comparing against them.
			buttonGoogle = showButton("cyrorel_login_main_button_google");
		}
		if (BillingFunction.isLoginFacebook()) {
			facebookLogin = new FacebookLogin(getContext());
			buttonFacebook = showButton("cyrorel_login_main_button_facebook");
		}
		if (BillingFunction.isLoginAmazon()) {
			buttonAmazon = showButton("cyrorel_login_main_button_amazon");
		}
		if (BillingFunction.isLoginVK()) {
			vkLogin = new VKLogin(getContext());
			buttonVK = showButton("cyrorel_login_main_button_vk");
		}

		// httpApp delivers replies to onHttpResult and must exist before any trial-register tap.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}
	
	/**
	 * Looks up a button by resource name, makes it visible and routes its clicks to onClick; the
	 * view is returned so onClick can match it.
	 */
	private View showButton(String name) {
		View button = findViewById(ResUtil.getViewId(name));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		return button;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// vkLogin exists only when isLoginVK was true in onCreate, so the same check guards each
		// lifecycle call.
		if (BillingFunction.isLoginVK()) {
			vkLogin.onResume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (BillingFunction.isLoginVK()) {
			vkLogin.onDestroy();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult:" + "requestCode=" + requestCode + ";resultCode=" + resultCode);

		// facebook
		if (BillingFunction.isLoginFacebook()) {
			facebookLogin.onActivityResult(requestCode, resultCode, data);
		}
		// vk
		if (BillingFunction.isLoginVK()) {
			vkLogin.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back acts like the close button: finish, then report code 0 for "action.login" with null
		// data.
		getActivity().finish();
		
		String action = "action.login";
		DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) { // 关闭
			getActivity().finish();

			// Closing reports code 0 for "action.login" with no data, as back does.
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
		} else if (v.equals(buttonVersion)) { // 版本号
			// Taps one to three raise the count to 3; the fourth sees 3, resets it to 0 and shows
			// the version alert, so the alert appears on every fourth tap.
			if (buttonVersionClickCount < 3) {
				buttonVersionClickCount++;
			} else {
				buttonVersionClickCount = 0;
				AlertUtil.show(getContext(), "version: 2016.01.20-L");
			}
			
		} else if (v.equals(buttonRandomRegister)) { // 试玩
			
			// A stored trial account is reused at once; only when none exists is a new one
			// registered over the network.
			Account randomAccount = AccountManager.getRandomAccount();
			if (randomAccount == null) {
				
				// The SNAIL billing version sends RegisterRandomSession directly; any other
				// version waits for GoogleAdId to complete before sending
				// RegisterRandomSessionAbroad.
				if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
					registerRandomSession = new RegisterRandomSession();
					httpApp.request(registerRandomSession);
				} else {
					new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
						
						@Override
						public void onComplete() {
							registerRandomSession = new RegisterRandomSessionAbroad();
							httpApp.request(registerRandomSession);
						}
					});
				}

			} else {
				// The reused trial account goes through setAccount, while the third-party sign-ins
				// below call setCurrentAccount; either way DataCache hands it to BlackDialogPage.
				AccountManager.setAccount(randomAccount);
				
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = randomAccount;
				
				getActivity().finish();
				BillingActivity.startPage(BlackDialogPage.class);
			}

		} else if (v.equals(buttonLogin)) { // 登录
			// Login and register use forward on the page manager, unlike the success paths, which
			// finish the activity.
			getPageManager().forward(LoginPage.class);
		} else if (v.equals(buttonRegister)) { // 注册
			getPageManager().forward(RegisterPage.class);

			// 海外
		} else if (BillingFunction.isLoginFacebook() && v.equals(buttonFacebook)) { // facebook
			facebookLogin.login(new FacebookLogin.OnLoginListener() {

				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token) {
					// On failure nothing happens and the page stays open; on success a new
					// "type.facebook" account named after the user becomes current, and its id and
					// token travel in blackDialogAccount.
					if (isSuccess) {
						Account a = new Account();
						a.setType("type.facebook");
						a.setAccount(userName);

						AccountManager.setCurrentAccount(a);

						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = a;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;

						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					}
				}
			});

		} else if (BillingFunction.isLoginGoogle() && v.equals(buttonGoogle)) { // google
			getPageManager().forward(GoogleLoginPage.class);
		} else if (BillingFunction.isLoginAmazon() && v.equals(buttonAmazon)) { // amazon
			// A new AmazonLogin is made on each tap and kept in no field; unlike the other helpers
			// it receives no lifecycle or result calls here.
			final AmazonLogin amazonLogin = new AmazonLogin(getContext());
			amazonLogin.login(new AmazonLogin.OnLoginListener() {

				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token) {
					if (isSuccess) {
						Account a = new Account();
						a.setType("type.amazon");
						a.setAccount(userName);
						
						AccountManager.setCurrentAccount(a);
						
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = a;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;

						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					}
				}
			});
		} else if (BillingFunction.isLoginVK() && v.equals(buttonVK)) { // vk
			vkLogin.login(new VKLogin.OnLoginListener() {

				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token, String secret) {
					// VK sign-in also returns a secret, which is stored in
					// blackDialogAccount.secret beside the id and token.
					if (isSuccess) {
						Account a = new Account();
						a.setType("type.vk");
						a.setAccount(userName);

						AccountManager.setCurrentAccount(a);

						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = a;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						DataCache.getInstance().blackDialogAccount.secret = secret;

						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					}
				}
			});
		}
	}
	
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed requests and replies to other sessions are dropped without any message; only the
		// trial-register reply is handled.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String data = (String) httpSession.getResponseData();
			if (httpSession.equals(registerRandomSession)) {
				RegisterRandomResponse response = new RegisterRandomResponse(data);
				// Code 1 is the only success path; any other code shows the reply's message in a
				// short toast and leaves the page open.
				if (response.getCode() == 1) {
					String account = response.getAccount();
					String pwd = response.getPwd();
					
					Account randomAccount = new Account();
					// Type "type.random" is one of the two types LoginChangePage prefixes in its
					// list; the account is saved with password and aid through setRandomAccount,
					// so the next trial tap reuses it.
					randomAccount.setType("type.random");
					randomAccount.setAccount(account);
					randomAccount.setPwd(pwd);
					randomAccount.setAid(response.getAid());
					
					AccountManager.setRandomAccount(randomAccount);
					
					DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
					DataCache.getInstance().blackDialogAccount.account = randomAccount;
					// isRegister is set to "1" only on this newly registered path; the reuse path
					// leaves it unset.
					DataCache.getInstance().blackDialogAccount.isRegister = "1";
					
					getActivity().finish();
					BillingActivity.startPage(BlackDialogPage.class);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
