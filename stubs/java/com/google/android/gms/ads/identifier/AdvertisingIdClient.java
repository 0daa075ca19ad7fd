/*
 * Stand-in for Google Play services' AdvertisingIdClient (not the real library): no advertising
 * id is available (IOException, as without Play services) until a test sets one.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {
    /** Stand-in only: the id a test set, or null. */
    public static String adId;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (adId == null) {
            throw new IOException("Google Play services not available");
        }
        return new Info(adId);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
