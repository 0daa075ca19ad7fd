/*
 * Binds an email address to the account in two steps on one screen: the user enters an address and
 * asks for a code, then enters the code and submits. The captcha field and submit button stay
 * hidden until a code-1 reply to the send request, which also locks the address field and starts
 * the countdown on the captcha button. Both requests go through BillingSessionHttpApp, whose
 * listener builds the SNAIL or Abroad session from the stored email and captcha. onHttpResult
 * matches replies against those stored sessions. A successful bind returns to the previous page
 * and reports the address through the billing callback.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrorel.BillingVersion;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindEmailSendSession;
import com.cyrorel.session.BindEmailSession;
import com.cyrorel.session.abroad.BindEmailSendSessionAbroad;
import com.cyrorel.session.abroad.BindEmailSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class BindEmailPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

    private View buttonBack;
    private View buttonClose;
    private EditText inputEmail;
    private Button buttonCaptcha;
    private EditText inputCaptcha;
    private View button;

    /**
     * Both sessions are assigned inside the BillingSessionHttpApp listeners, and onHttpResult
     * compares results against them.
     */
    private HttpSession bindEmailSendSession;
    private HttpSession bindEmailSession;
    /**
     * email holds the address last read on a captcha click and captcha holds the code last read on
     * submit; the requests use these fields, not the live inputs.
     */
    private String email;
    private String captcha;

    /**
     * button倒计时
     */
    private ButtonCountDown buttonCountDown;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_bind_email_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        inputEmail = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_input"));
        buttonCaptcha = (Button)findViewById(ResUtil.getViewId("cyrorel_bind_email_button_captcha"));
        buttonCaptcha.setOnClickListener(this);
        inputCaptcha = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_input_captcha"));
        button = findViewById(ResUtil.getViewId("cyrorel_bind_email_button"));
        button.setOnClickListener(this);

        // Code entry and submit stay hidden until a send request gets a code-1 reply.
        inputCaptcha.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        buttonCountDown = new ButtonCountDown(buttonCaptcha);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonClose)) {
            getActivity().finish();
        } else if (v.equals(buttonCaptcha)) {
            // The address is stored before the checks run, so a rejected address still overwrites
            // email, though no request goes out.
            email = inputEmail.getText().toString();
            if (TextUtils.isEmpty(email)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_email_input"));
                return;
            } else if (!BillingStringUtil.isValidateEmail(email)) { //监测email合法性
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_error_input_email"));
                return;
            }

            requestBindEmailSend();

        } else if (v.equals(button)) {
            // The address field is disabled after a successful send, so email still matches the
            // address the code went to.
            captcha = inputCaptcha.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
                return;
            }

            requestBindEmail();
        }
    }

    /**
     * Builds a fresh BillingSessionHttpApp on every call with this page as result listener; the
     * session itself is made by the listener.
     */
    private void requestBindEmailSend() {
        BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
            @Override
            public HttpSession getRequestHttpSesssion() {

                // SNAIL uses the plain send session; every other billing version uses the Abroad
                // one.
                if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                    bindEmailSendSession = new BindEmailSendSession(email);
                } else {
                    bindEmailSendSession = new BindEmailSendSessionAbroad(email);
                }

                return bindEmailSendSession;
            }
        });
        billingHttpApp.setOnHttpResultListener(this);
        billingHttpApp.request();
    }

    private void requestBindEmail() {
        BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
            @Override
            public HttpSession getRequestHttpSesssion() {

                // The bind session follows the same version choice as the send session and carries
                // both stored fields.
                if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                    bindEmailSession = new BindEmailSession(email, captcha);
                } else {
                    bindEmailSession = new BindEmailSessionAbroad(email, captcha);
                }

                return bindEmailSession;
            }
        });
        billingHttpApp.setOnHttpResultListener(this);
        billingHttpApp.request();
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Failed requests and unmatched sessions end here with no message.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseData = (String)httpSession.getResponseData();
            if (httpSession.equals(bindEmailSendSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                if (baseJsonResponse.getCode() == 1) {
                    Toast.makeText(getContext(), ResUtil.getString("cyrorel_bind_send_ok"), Toast.LENGTH_SHORT).show();
                    // The address field is locked and the code entry revealed only on this success
                    // path; on failure the field stays editable for another try.
                    inputEmail.setEnabled(false);
                    buttonCountDown.start(60);
                    inputCaptcha.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (httpSession.equals(bindEmailSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                if (baseJsonResponse.getCode() == 1) {
                    // The page goes back before the billing callback fires, and the callback gets
                    // a one-element array holding the bound address.
                    getPageManager().backward();
                    String action = "action.bind.email";
                    DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[]{email});
                } else {
                    Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
