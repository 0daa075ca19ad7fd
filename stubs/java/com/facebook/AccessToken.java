/*
 * Stand-in for the Facebook SDK's AccessToken (not the real library). No token is current until
 * a login of the stand-in or a test's own setCurrentAccessToken; each change is told to the
 * tracking AccessTokenTrackers.
 */
package com.facebook;

import java.util.ArrayList;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.tracking)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }
}
