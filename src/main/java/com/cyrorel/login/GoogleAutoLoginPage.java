/*
 * Signs a previously stored Google account back in without user input. Once GET_ACCOUNTS is
 * granted, it reconnects the Google API client, reads the Plus account name and person id, and
 * fetches an OAuth token on a background task. The callback set in autoLogin drives the flow, so
 * it must be registered before connect is called. On success the activity is finished, the current
 * account, user id and token go into DataCache's blackDialogAccount, and the billing callback gets
 * code 1 with "action.login". A connection failure clears the stored account and forwards to
 * LoginMainPage, while a token failure either launches the recovery intent or steps back a page.
 */
package com.cyrorel.login;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.GoogleApiService;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.LoginMainPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.PermissionRequest;

public class GoogleAutoLoginPage extends AbstractEmptyDialogPage {

	static final String TAG = "@CyroRel." + GoogleAutoLoginPage.class.getSimpleName();
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Kept as a field because onRequestPermissionsResult must hand the system's answer back to the
	 * same request object that started it.
	 */
	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		permissionRequest = new PermissionRequest(getActivity());
		// Denial finishes the whole activity rather than stepping back a page, so no login page is
		// shown.
		permissionRequest.startRequest(Manifest.permission.GET_ACCOUNTS, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllowed) {
				if (isAllowed) {
					autoLogin();
				} else {
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to the PermissionRequest so it can invoke the callback registered in
		// onCreate.
		permissionRequest.onResponse(requestCode, permissions, grantResults);
	}

	private void autoLogin() {
		mGoogleApiClient = GoogleApiService.getGoogleApiClient();
		// The callback is set before connecting so that onConnected or onConnectionFailed reaches
		// this page.
		GoogleApiService.setCallback(callback);
		// Disconnecting first forces a fresh connection even if the client was already connected,
		// so onConnected fires again for this page.
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	private GoogleApiService.Callback callback = new GoogleApiService.Callback() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// The stored account could not be signed in silently, so it is cleared and the user is
			// sent to the main login page to choose again.
			AccountManager.clearCurrentAccount();
			getPageManager().forward(LoginMainPage.class);
		}

		@Override
		public void onConnected(Bundle arg0) {
			getProfileInformation();
		}

	};

	private void getProfileInformation() {
		try {
			// getCurrentPerson is null when no profile is available; in that case nothing happens
			// and the page stays as it is.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
				final Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				final String userId = person.getId();
				Log.d(TAG, "accountName=" + accountName);
				Log.d(TAG, "userId=" + userId);

				new AsyncTask<Void, Void, String>() {

					Dialog dialog;
					UserRecoverableAuthException userRecoverableAuthException;

					@Override
					protected void onPreExecute() {
						dialog = DialogUtil.createLoadDialog(getContext());
						// Cancelling the loading dialog cancels the task and steps back a page;
						// AsyncTask then skips onPostExecute for the cancelled task.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
								getPageManager().backward();
							}
						});
						dialog.show();
					}

					@Override
					protected String doInBackground(Void... arg0) {
						String token = null;
						try {
							// getToken blocks on the network, which is why it runs in
							// doInBackground; the scope string requests the Plus login scope for
							// accountName.
							token = GoogleAuthUtil.getToken(getContext(), accountName, "oauth2:https://www.googleapis.com/auth/plus.login");
						} catch (UserRecoverableAuthException e) {
							e.printStackTrace();
							// Stored on the task so onPostExecute, which runs on the main thread,
							// can start the consent screen that the exception carries.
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
								// Launches the consent screen with request code 0.
								getActivity().startActivityForResult(intent, 0);
							} else {
								getPageManager().backward();
							}
							return;
						}

						// The activity is finished before the data is written and the billing
						// callback runs, so the callback fires while the login UI is closing.
						getActivity().finish();
						DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
						// The account comes from AccountManager, not a new object, because this
						// flow reuses the account set by an earlier login.
						DataCache.getInstance().blackDialogAccount.account = AccountManager.getCurrentAccount();
						DataCache.getInstance().blackDialogAccount.userId = userId;
						DataCache.getInstance().blackDialogAccount.token = token;
						BlackDialogAccount tempAccount = DataCache.getInstance().blackDialogAccount;
						// The array order is type, account name, user id, token; code 1 is the
						// value sent on success, while GoogleLoginPage sends 0 on failure.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, "action.login", new String[] { tempAccount.account.getType(), tempAccount.account.getAccount(), tempAccount.userId, tempAccount.token });
					}

				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while reading the Plus profile steps back a page instead of leaving
			// the empty page open.
			getPageManager().backward();
		}
	}

}
