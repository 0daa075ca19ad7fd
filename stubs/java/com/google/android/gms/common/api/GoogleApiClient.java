/*
 * Stand-in for Google Play services' GoogleApiClient (not the real library): only the members
 * the SDK calls. It signs nobody in until a test calls signIn; then connect() reports that user
 * through the registered callbacks on the main thread, until clearDefaultAccount asks for the
 * account picker again.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The signed-in device account a test set, or null. */
    public static String accountName;
    public static String userId;
    public static String token;
    /** True after clearDefaultAccount, until the account picker chooses again. */
    public static boolean defaultCleared;

    /** Stand-in only: the device has this Google account signed in. */
    public static void signIn(String accountName, String userId, String token) {
        GoogleApiClient.accountName = accountName;
        GoogleApiClient.userId = userId;
        GoogleApiClient.token = token;
        defaultCleared = false;
    }

    /** Stand-in only: no Google account on the device. */
    public static void signOut() {
        accountName = null;
        userId = null;
        token = null;
        defaultCleared = false;
    }

    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private boolean connected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountName != null && !defaultCleared) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(4));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
