/*
 * Routes an automatic login by the type of the current account once READ_EXTERNAL_STORAGE is
 * granted. With no account it opens LoginMainPage. For "type.facebook", "type.amazon" and
 * "type.vk" it runs the matching login helper; on success it fills DataCache's blackDialogAccount
 * with the account, user id and token (plus the secret for VK) and opens BlackDialogPage, and on
 * failure it opens LoginMainPage. Google accounts are forwarded to GoogleAutoLoginPage on the same
 * page stack, and any other type goes straight to BlackDialogPage with only the account set. Every
 * branch except Google finishes the activity before starting the next page.
 */
package com.cyrorel.login;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.page.LoginMainPage;
import com.cyrorel.util.PermissionRequest;

public class LoginLogicPage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + LoginLogicPage.class.getSimpleName();
	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionRequest = new PermissionRequest(getActivity());
		permissionRequest.startRequest(Manifest.permission.READ_EXTERNAL_STORAGE, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllowed) {
				if (isAllowed) {
					login();
				} else {
					getPageManager().backward();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionRequest.onResponse(requestCode, permissions, grantResults);
	}

	public void login() {
		// getCurrentAccount is read only after initialization with this page's context.
		AccountManager.initAccountManager(getContext());
		// Held final so the listener callbacks below, which run later, store this same account
		// object.
		final Account currentAccount = AccountManager.getCurrentAccount();
		// Null means no earlier login, so the user must choose a provider on LoginMainPage.
		if (currentAccount == null) {
			Log.d(TAG, "current account is null");
			getActivity().finish();
			BillingActivity.startPage(LoginMainPage.class);
		} else if (currentAccount.getType().equals("type.facebook")) {
			Log.d(TAG, "current account is facebook");
			FacebookLogin facebookLogin = new FacebookLogin(getContext());
			// One listener handles both outcomes; on success the DataCache fields are written
			// before BlackDialogPage is started.
			facebookLogin.autoLogin(new FacebookLogin.OnLoginListener() {
				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token) {
					Log.d(TAG, "isSuccess=" + isSuccess);
					Log.d(TAG, "userId=" + userId);
					if (isSuccess) {
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = currentAccount;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					} else {
						getActivity().finish();
						BillingActivity.startPage(LoginMainPage.class);
					}
				}
			});
		} else if (currentAccount.getType().equals("type.google")) {
			Log.d(TAG, "current account is google");
			// Google stays inside this activity: GoogleAutoLoginPage is pushed on the page manager
			// and handles its own token fetch and fallback.
			getPageManager().forward(GoogleAutoLoginPage.class);
		} else if (AccountManager.getCurrentAccount().getType().equals("type.amazon")) {
			Log.d(TAG, "current account is amazon");
			// Amazon calls login rather than an autoLogin method, with the same success and
			// failure handling as Facebook.
			AmazonLogin amazonLogin = new AmazonLogin(getContext());
			amazonLogin.login(new AmazonLogin.OnLoginListener() {
				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token) {
					Log.d(TAG, "isSuccess=" + isSuccess);
					Log.d(TAG, "userId=" + userId);
					if (isSuccess) {
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = currentAccount;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					} else {
						getActivity().finish();
						BillingActivity.startPage(LoginMainPage.class);
					}
				}
			});
		} else if (currentAccount.getType().equals("type.vk")) {
			Log.d(TAG, "current account is vk");
			VKLogin vkLogin = new VKLogin(getContext());
			vkLogin.autoLogin(new VKLogin.OnLoginListener() {
				@Override
				public void onLoginResult(boolean isSuccess, String userName, String userId, String token, String secret) {
					Log.d(TAG, "isSuccess=" + isSuccess);
					Log.d(TAG, "userId=" + userId);
					if (isSuccess) {
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = currentAccount;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						// VK is the only provider here that also supplies a secret, stored
						// alongside the token.
						DataCache.getInstance().blackDialogAccount.secret = secret;
						getActivity().finish();
						BillingActivity.startPage(BlackDialogPage.class);
					} else {
						getActivity().finish();
						BillingActivity.startPage(LoginMainPage.class);
					}
				}
			});
			// autoLogin answers at once, so the helper VKLogin registered is released here.
			vkLogin.onDestroy();
		} else {
			// Other account types need no provider step; BlackDialogPage gets the account with
			// userId and token left unset.
			DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
			DataCache.getInstance().blackDialogAccount.account = currentAccount;
			getActivity().finish();
			BillingActivity.startPage(BlackDialogPage.class);
		}
	}

}
