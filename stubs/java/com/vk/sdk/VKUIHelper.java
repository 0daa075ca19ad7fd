/* Stand-in for the old VK SDK's VKUIHelper (not the real library): no UI to track. */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public final class VKUIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
