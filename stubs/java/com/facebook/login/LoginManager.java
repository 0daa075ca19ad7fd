/*
 * Stand-in for the Facebook SDK's LoginManager (not the real library). It signs nobody in until
 * a test calls signIn: a login then makes that user's token current and reports it to the
 * registered callback on the main thread; with no user it reports a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    /** The Facebook user a test signed in, or null. */
    public static String userId;
    public static String userName;
    static String token;

    private FacebookCallback<LoginResult> callback;

    /** Stand-in only: the user who signs in when asked; null ids sign nobody in. */
    public static void signIn(String userId, String userName, String token) {
        LoginManager.userId = userId;
        LoginManager.userName = userName;
        LoginManager.token = token;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (userId == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }
}
