/*
 * Runs an interactive Google sign-in that has the user choose an account instead of reusing the
 * default one. After GET_ACCOUNTS is granted it connects the Google API client; the first
 * successful connection clears the default account and reconnects, so onConnectionFailed can start
 * the resolution UI for picking an account. The isClear flag separates that first pass from the
 * one after the picker returns in onActivityResult. Only once it is set does onConnected read the
 * profile and fetch an OAuth token in the background. A new "type.google" Account is then set as
 * current and stored in DataCache's blackDialogAccount, and the billing callback gets code 1 with
 * type, name, user id and token, or code 0 when no token was obtained.
 */
package com.cyrorel.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.PermissionRequest;

public class GoogleLoginPage extends AbstractEmptyDialogPage {

	static final String TAG = "@CyroRel." + GoogleLoginPage.class.getSimpleName();
	private GoogleApiClient mGoogleApiClient;
	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionRequest = new PermissionRequest(getActivity());
		permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllowed) {
				if (isAllowed) {
					login();
				} else {
					// Unlike the auto-login page, denial steps back a page instead of finishing
					// the activity.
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

	/**
	 * False until the picker returns RESULT_OK. While false, onConnected clears the default
	 * account and onConnectionFailed opens the resolution UI; once set, onConnected fetches the
	 * profile and failures that have a resolution are ignored.
	 */
	private boolean isClear;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult():requestCode=" + requestCode + ";resultCode=" + resultCode);
		// Request code 0 is the one passed to startResolutionForResult, to the error dialog and to
		// the consent screen; any other code, or a cancelled picker, steps back a page.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			isClear = true;
			// Reconnecting with isClear set lets onConnected go on to getProfileInformation, which
			// then reports through the billing callback.
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
			getActivity().finish();
		} else {
			getPageManager().backward();
		}
	}

	public void login() {
		mGoogleApiClient = GoogleApiService.getGoogleApiClient();
		GoogleApiService.setCallback(callback);
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	private GoogleApiService.Callback callback = new GoogleApiService.Callback() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Without a resolution, Play services shows its own error dialog for the error code
			// and the flow stops here.
			if (!result.hasResolution()) {
				GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
				return;
			}

			if (!isClear) {
				try {
					Log.d(TAG, "open Google Login UI");
					// Opens the account picker or sign-in UI; its result returns to
					// onActivityResult with request code 0.
					result.startResolutionForResult(getActivity(), 0);
				} catch (IntentSender.SendIntentException e) {
					Log.e(TAG, "", e);
				}
			}
		}

		@Override
		public void onConnected(Bundle arg0) {
			if (!isClear) {
				Log.d(TAG, "clear default account");
				// Clearing the default account and reconnecting stops the client from silently
				// reusing the last account.
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
				return;
			}

			getProfileInformation();
		}

	};

	private void getProfileInformation() {
		try {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Log.d(TAG, "login google success");

				final String userName = Plus.AccountApi.getAccountName(mGoogleApiClient);
				final Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				final String userId = person.getId();
				Log.d(TAG, "userName=" + userName);
				Log.d(TAG, "userId=" + userId);

				new AsyncTask<Void, Void, String>() {

					Dialog dialog;
					UserRecoverableAuthException userRecoverableAuthException;

					@Override
					protected void onPreExecute() {
						// The activity was finished in onActivityResult before this pass, so the
						// dialog and token call use the MyEngine context instead of the page's.
						dialog = DialogUtil.createLoadDialog(MyEngine.getEngine().getContext());
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling only stops the task; no page navigation or billing
								// callback follows.
								cancel(true);
							}
						});
						dialog.show();
					}

					@Override
					protected String doInBackground(Void... arg0) {
						String token = null;
						try {
							token = GoogleAuthUtil.getToken(MyEngine.getEngine().getContext(), userName, "oauth2:https://www.googleapis.com/auth/plus.login");
						} catch (UserRecoverableAuthException e) {
							e.printStackTrace();
							// Kept so onPostExecute can start the consent screen. Other failures
							// report code 0, as the activity already finished after the picker.
							userRecoverableAuthException = e;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return token;
					}

					@Override
					protected void onPostExecute(String token) {
						dialog.dismiss();

						if (token == null) {
							if (userRecoverableAuthException != null) {
								Intent intent = userRecoverableAuthException.getIntent();
								getActivity().startActivityForResult(intent, 0);
							} else {
								// A null data array with code 0 tells the billing caller the login
								// failed.
								DataCache.getInstance().importParams.billingCallback.onCallback(0, "action.login", null);
							}
							return;
						}

						// A new Account is built from the chosen account name and set as current;
						// LoginLogicPage later sends the "type.google" type to
						// GoogleAutoLoginPage.
						Account account = new Account();
						account.setAccount(userName);
						account.setType("type.google");
						AccountManager.setCurrentAccount(account);
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						DataCache.getInstance().blackDialogAccount.account = account;
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						BlackDialogAccount tempAccount = DataCache.getInstance().blackDialogAccount;
						// Same four-element layout as the auto-login path: type, account name,
						// user id, token.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", new String[] { tempAccount.account.getType(), tempAccount.account.getAccount(), tempAccount.userId, tempAccount.token });
					}
				}.execute();
			}
		} catch (Exception e) {
			// Profile errors are only logged, so no page change or billing callback follows.
			e.printStackTrace();
		}
	}

}
