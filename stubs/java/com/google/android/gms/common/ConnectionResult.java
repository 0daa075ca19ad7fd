/*
 * Stand-in for Google Play services' ConnectionResult (not the real library). A sign-in failure
 * resolves through the account picker: startResolutionForResult starts it for a result, which
 * the caller's onActivityResult gets; when the device has an account, the picker chooses it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == 4;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (GoogleApiClient.accountName != null) {
            GoogleApiClient.defaultCleared = false;
        }
        activity.startActivityForResult(new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), requestCode);
    }
}
