/*
 * Stand-in for Google Play services' GoogleAuthUtil (not the real library): gives the token a
 * test set with GoogleApiClient.signIn for that account, and refuses any other account.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        return GoogleApiClient.token;
    }
}
