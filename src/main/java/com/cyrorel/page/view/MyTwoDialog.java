/*
 * Wraps a title-less Android dialog with a message line and two buttons, left and right. The
 * constructor inflates the layout and routes both buttons into one shared click handler. Callers
 * set the texts and optional per-button callbacks, then call show. Every button click dismisses
 * the dialog before the matching callback, if any, runs.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

/**
 * 两个按钮的 Dialog.
 */
public class MyTwoDialog {

    private Dialog dialog;
    
    private TextView textMessage;
    private Button button1;
    private Button button2;
    
    public MyTwoDialog(Context context) {
        dialog = new Dialog(context);
        // The window feature must be requested before setContentView below, because Android
        // rejects feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The back key can close the dialog, but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResUtil.getLayoutId("cyrorel_my_two_dialog"));

        textMessage = (TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_text_message"));
        button1 = (Button) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_button1"));
        button2 = (Button) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_button2"));

        // Field initialisers run before this constructor body, so the shared listener is already
        // non-null here even though it is declared further down.
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
    }
    
    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public void setMessage(CharSequence text) {
        textMessage.setText(text);
    }
    
    public void setButtonTextLeft(CharSequence text) {
        button1.setText(text);
    }
    
    public void setButtonTextRight(CharSequence text) {
        button2.setText(text);
    }
    
    private View.OnClickListener listener1;
    private View.OnClickListener listener2;
    
    public void setButtonOnClickListenerLeft(View.OnClickListener listener) {
        this.listener1 = listener;
    }
    
    public void setButtonOnClickListenerRight(View.OnClickListener listener) {
        this.listener2 = listener;
    }

    /**
     * Dismisses first, then picks the callback by which button was clicked. The callbacks are read
     * at click time, so they may be set after construction or even after show.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (v.equals(button1)) {
                if (listener1 != null)
                    listener1.onClick(v);
            }
            else if (v.equals(button2)) {
                if (listener2 != null)
                    listener2.onClick(v);
            }
        }
    };
}
