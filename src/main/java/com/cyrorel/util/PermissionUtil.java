/*
 * Runtime permission calls that work below Android 6.0, where permissions are granted at install:
 * check reports granted, rationale reports false and request does nothing, so no permission result
 * arrives then.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** 运行时权限; 6.0 以下视为已授权 **/
public class PermissionUtil {

	public static int checkSelfPermission(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return PackageManager.PERMISSION_GRANTED;
		}
		return activity.checkSelfPermission(permission);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		// Short-circuiting keeps the API 23 method from being called on older systems.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, requestCode);
		}
	}
}
