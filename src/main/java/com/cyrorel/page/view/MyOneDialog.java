/*
 * Wraps a dialog with no title and a transparent background that shows one message and one button.
 * A button tap first dismisses the dialog, then forwards to the listener given to
 * setButtonOnClickListener. The static show builds, fills and shows an OK-only dialog in one call.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

public class MyOneDialog {
	
	private Dialog dialog;
	private TextView textMessage;
	private Button button1;
	
	private OnClickListener listener1;
	
	public MyOneDialog(Context context) {
		dialog = new Dialog(context);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		// The back key cancels the dialog, but touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResUtil.getLayoutId("cyrorel_my_one_dialog"));
		
		textMessage = (TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_text_message"));
		button1 = (Button) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_button1"));
		// The listener field's initializer runs before this constructor body, so the value is
		// non-null here.
		button1.setOnClickListener(listener);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public void setMessage(CharSequence message) {
		textMessage.setText(message);
	}
	
	public void setButtonText(CharSequence text) {
		button1.setText(text);
	}
	
	/**
	 * This only stores the listener, which is read at click time, so it may be set before or after
	 * show.
	 */
	public void setButtonOnClickListener(OnClickListener listener) {
		this.listener1 = listener;
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			if (v.equals(button1) && listener1 != null) {
				listener1.onClick(v);
			}
		}
	};
	
	public static void show(Context context, String message) {
		MyOneDialog dialog = new MyOneDialog(context);
		dialog.setMessage(message);
		dialog.setButtonText(ResUtil.getString("cyrorel_http_ok"));
		dialog.show();
	}
}
