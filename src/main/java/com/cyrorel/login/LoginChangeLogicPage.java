/*
 * Chooses the page for switching accounts. Once READ_EXTERNAL_STORAGE is granted, it initializes
 * AccountManager, finishes the current activity and opens the next page through BillingActivity
 * based on DataCache's billingVersion. Denial steps back a page instead.
 */
package com.cyrorel.login;

import android.Manifest;
import android.os.Bundle;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.LoginChangePage;
import com.cyrorel.page.LoginMainPage;
import com.cyrorel.util.PermissionRequest;

public class LoginChangeLogicPage extends AbstractEmptyDialogPage {

	private PermissionRequest permissionRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionRequest = new PermissionRequest(getActivity());
		permissionRequest.startRequest(Manifest.permission.READ_EXTERNAL_STORAGE, 10000, new PermissionRequest.Callback() {
			@Override
			public void onCallback(boolean isAllowed) {
				if (isAllowed) {
					loginChange();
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

	public void loginChange() {
		// Initialized with this page's context each time, before the next page is opened.
		AccountManager.initAccountManager(getContext());
		// BUTTERFLY_MORE_PAYMENT, SNAIL, BUTTERFLY_GOOGLE and BUTTERFLY_GOOGLE_JAPAN all open
		// LoginChangePage; any other version falls to LoginMainPage.
		switch (DataCache.getInstance().billingVersion) {
		case BUTTERFLY_MORE_PAYMENT:
			// In each branch the current activity is finished before startPage is called.
			getActivity().finish();
			BillingActivity.startPage(LoginChangePage.class);
			break;

		case SNAIL:
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
			getActivity().finish();
			BillingActivity.startPage(LoginChangePage.class);
			break;
		default:
			getActivity().finish();
			BillingActivity.startPage(LoginMainPage.class);
			break;
		}
	}

}
