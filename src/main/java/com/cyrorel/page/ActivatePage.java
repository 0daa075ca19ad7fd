/*
 * Activation dialog that reads the input code, sends it as an ActiveSession through HttpApp and
 * reports the outcome to the billing callback held in DataCache. Closing reports 0 and a
 * successful server reply reports 1, both under the action name action.active and both finishing
 * the host Activity.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.ActiveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

public class ActivatePage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener{

	private View buttonClose;
	private EditText inputCode;
	private View button;

	private HttpApp httpApp;
	private String captcha;
	private ActiveSession activeSession;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_active_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		inputCode = (EditText) findViewById(ResUtil.getViewId("cyrorel_active_input_code"));
		
		button = findViewById(ResUtil.getViewId("cyrorel_active_button"));
		button.setOnClickListener(this);
		
		// One HttpApp per page, with this page as its listener, so replies arrive in onHttpResult.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonClose)) {
			getActivity().finish();
			/**
			 * 激活退出
			 */
            String action = "action.active";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
		} else if (v.equals(button)) {
			captcha = inputCode.getText().toString();
			// An empty code shows a dialog and sends nothing.
			if (TextUtils.isEmpty(captcha)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_active_input_captcha"));
				return;
			}
			
			// Each click builds a new session, and onHttpResult compares replies against this
			// latest one with equals.
			activeSession = new ActiveSession(captcha);
			httpApp.request(activeSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed requests are ignored, leaving the dialog open with no message.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();
			if (httpSession.equals(activeSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// Code 1 means activated; any other code shows the server's message in a toast and
				// keeps the page open.
				if (response.getCode() == 1) {
					getActivity().finish();
					/**
					 * 激活成功
					 */
                    String action = "action.active";
                    DataCache.getInstance().importParams.billingCallback.onCallback(1, action, null);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}	
}
