/*
 * Stand-in for Google+ sign-in of Google Play services (not the real library): the account and
 * person of a connected client are the ones a test set with GoogleApiClient.signIn.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();

    public static final class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            GoogleApiClient.defaultCleared = true;
        }

        public static String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.accountName : null;
        }
    }

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() && GoogleApiClient.userId != null ? new Person(GoogleApiClient.userId) : null;
        }
    }
}
