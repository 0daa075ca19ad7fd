/*
 * Stand-in for the old VK SDK's VKSdk (not the real library). It signs nobody in until a test
 * calls signIn: authorize then hands that user's new token to the listener given to initialize,
 * on the main thread; with no user the listener hears access denied.
 */
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

public final class VKSdk {
    /** The VK user a test signed in, or null; the name answers users.get. */
    public static VKAccessToken user;
    public static String firstName;
    public static String lastName;

    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    /** Stand-in only: the user who signs in when asked; a null id signs nobody in. */
    public static void signIn(String userId, String firstName, String lastName, String token, String secret) {
        if (userId == null) {
            user = null;
            return;
        }
        user = new VKAccessToken();
        user.userId = userId;
        user.accessToken = token;
        user.secret = secret;
        VKSdk.firstName = firstName;
        VKSdk.lastName = lastName;
    }

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(VKAccessToken token, boolean renew) {
        accessToken = token;
    }

    public static void authorize(String[] scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        final VKSdkListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (user == null) {
                    target.onAccessDenied(new VKError("access denied"));
                    return;
                }
                VKAccessToken token = new VKAccessToken();
                token.userId = user.userId;
                token.accessToken = user.accessToken;
                token.secret = user.secret;
                target.onReceiveNewToken(token);
            }
        });
    }
}
