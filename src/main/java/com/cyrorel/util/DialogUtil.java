/*
 * Builds, without showing, a loading dialog with no title and a transparent window whose only
 * content is a spinning ProgressBar; the caller shows and dismisses it.
 */
package com.cyrorel.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** 加载中对话框: 未显示, 返回键可取消 **/
public class DialogUtil {

	public static Dialog createLoadDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// requestFeature has to run before setContentView, otherwise Android throws
		// AndroidRuntimeException.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(true);
		// Back cancels the dialog while touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
