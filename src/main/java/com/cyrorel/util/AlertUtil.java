/*
 * Shows an AlertDialog with an optional title, the message and one OK button whose null listener
 * only closes the dialog.
 */
package com.cyrorel.util;

import android.app.AlertDialog;
import android.content.Context;

/** 给开发者的提示框 **/
public class AlertUtil {

	public static void show(Context context, String message) {
		// The one-argument form passes a null title.
		show(context, null, message);
	}

	public static void show(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
