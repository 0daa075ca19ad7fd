/*
 * Collects a real name and an identity card number, checks both locally, and sends them for
 * verification through one HttpApp. IDCardUtil.IDCardValidate returns "YES" for an accepted number
 * and otherwise a message that is shown as is. A reply with code 1 leaves the page, any other code
 * shows the server's message, and failed requests give no feedback.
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
import com.cyrorel.session.EpsAuthSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.IDCardUtil;
import com.cyrorel.util.ResUtil;

public class EpsPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

	private View buttonBack;
	private View buttonClose;
	
	private EditText inputRealName;
	private EditText inputIdentity;
	private View button;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_eps_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		inputRealName = (EditText) findViewById(ResUtil.getViewId("cyrorel_eps_input_real_name"));
		inputIdentity = (EditText) findViewById(ResUtil.getViewId("cyrorel_eps_input_identity"));
		button = findViewById(ResUtil.getViewId("cyrorel_eps_button"));
		button.setOnClickListener(this);
		
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
	}

	private HttpApp httpApp;
	private EpsAuthSession epsAuthSession;
	private String realName;
	private String identity;
	
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			getActivity().finish();
		} else if (v.equals(button)) {
			// Checks run in order: name, then identity, then the identity format. The first
			// failure shows a dialog and ends the click without sending anything.
			realName = inputRealName.getText().toString();
			if (TextUtils.isEmpty(realName)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_eps_input_real_name"));
				return;
			}
			
			identity = inputIdentity.getText().toString();
			if (TextUtils.isEmpty(identity)) {
				MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_eps_input_identity"));
				return;
			}
			
			String identityResult = IDCardUtil.IDCardValidate(identity);
			// Any result other than exactly "YES" is treated as the error text to display.
			if (!identityResult.equals("YES")) {
				MyOneDialog.show(getContext(), identityResult);
				return;
			}
			
			epsAuthSession = new EpsAuthSession(realName, identity);
			httpApp.request(epsAuthSession);
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseData = (String) httpSession.getResponseData();
			
			// Only the reply for the stored session is handled. Code 1 returns to the previous
			// page, and any other code keeps the page open with the server's message.
			if (httpSession.equals(epsAuthSession)) {
				BaseJsonResponse jsonResponse = new BaseJsonResponse(responseData);
				if (jsonResponse.getCode() == 1) {
					getPageManager().backward();
				} else {
					Toast.makeText(getContext(), jsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
