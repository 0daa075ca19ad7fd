/*
 * Stand-in for Login with Amazon's AmazonAuthorizationManager (not the real library). It signs
 * nobody in until a test calls signIn: authorize then succeeds and the profile and token are that
 * user's; with no user, authorize reports a cancel. Listeners are called on the main thread.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

public class AmazonAuthorizationManager {

    /** The Amazon user a test signed in, or null. */
    static String email;
    static String userId;
    static String token;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean authorized;

    /** Stand-in only: the user who signs in when asked; a null id signs nobody in. */
    public static void signIn(String email, String userId, String token) {
        AmazonAuthorizationManager.email = email;
        AmazonAuthorizationManager.userId = userId;
        AmazonAuthorizationManager.token = token;
    }

    public AmazonAuthorizationManager(Context context, Bundle options) {
    }

    public void authorize(String[] scopes, Bundle options, final AuthorizationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                authorized = userId != null;
                if (authorized) {
                    listener.onSuccess(new Bundle());
                } else {
                    listener.onCancel(new Bundle());
                }
            }
        });
    }

    public void getProfile(final APIListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!authorized) {
                    listener.onError(new AuthError("not authorized"));
                    return;
                }
                Bundle profile = new Bundle();
                profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, email);
                profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, userId);
                Bundle response = new Bundle();
                response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
                listener.onSuccess(response);
            }
        });
    }

    public void getToken(String[] scopes, final APIListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!authorized) {
                    listener.onError(new AuthError("not authorized"));
                    return;
                }
                Bundle response = new Bundle();
                response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, token);
                listener.onSuccess(response);
            }
        });
    }
}
