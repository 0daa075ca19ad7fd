/* Stand-in for the Facebook SDK entry (not the real library). */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
