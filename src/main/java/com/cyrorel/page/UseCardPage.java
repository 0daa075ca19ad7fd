/*
 * Dialog page where the user types a card code and submits it to the server. onCreate wires the
 * back, close and submit buttons and creates one HttpApp for the page. A submit with non-empty
 * text builds a UseCardSession and sends it through that HttpApp, with this page as the listener.
 * onHttpResult checks that the reply belongs to the last session sent. On code 1 it goes back a
 * page; any other code shows a message toast chosen by that code.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.UseCardSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

public class UseCardPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener{

	private View buttonBack;
	private View buttonClose;
	private EditText inputCode;
	private View button;
	
	/**
	 * Holds the text from the last submit; requestUseCard reads it to build the session.
	 */
	private String code;
	private HttpApp httpApp;
	private UseCardSession useCardSession;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_use_card_activity");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		inputCode = (EditText)findViewById(ResUtil.getViewId("cyrorel_use_card_input"));
		
		button = findViewById(ResUtil.getViewId("cyrorel_use_card_button"));
		button.setOnClickListener(this);
		
		httpApp = new HttpApp(getContext());
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonBack)) {
			getPageManager().backward();
		} else if(v.equals(buttonClose)) {
			getActivity().finish();
		} else if(v.equals(button)) {
			code = inputCode.getText().toString();
			// Empty input shows a dialog and sends nothing. Whitespace-only text is not empty, so
			// it is sent.
			if(TextUtils.isEmpty(code)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_user_card_input"));
				return;
			}
			requestUseCard();
		}
	}

	private void requestUseCard() {
		httpApp.setOnHttpResultListener(this);
		// A new session is kept for each submit so that onHttpResult can compare the reply against
		// it.
		useCardSession = new UseCardSession(code);
		httpApp.request(useCardSession);
	}
	
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Unsuccessful results get no handling on this page.
		if(httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String)httpSession.getResponseData();
			// Only a reply whose session equals useCardSession, the last one sent, is handled.
			if(httpSession.equals(useCardSession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				// Code 1 means the card was accepted: the server message is toasted and the page
				// returns to the previous one.
				if(response.getCode() == 1) {
					// 充值卡使用成功
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					getPageManager().backward();
				} else {
					try {
						// Other codes map to a string resource by name; for example, code 3 looks
						// up "cyrorel_convert_error3". If that lookup throws, the server
						// message is shown instead.
						String errorCode = "cyrorel_convert_error" + response.getCode();
						Toast.makeText(getContext(), ResUtil.getString(errorCode), Toast.LENGTH_SHORT).show();
					} catch(Exception e) {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	


}
