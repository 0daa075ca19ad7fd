/*
 * Changes the bound email in three steps shown one at a time. State 1 shows the masked old
 * address, state 2 requests a code through BindEmailChangeSendOldSession and checks it, and state
 * 3 requests a code for a typed new address and submits the change. setState keeps the state field
 * and the visibility of the three layouts in step, and the back button walks down one state before
 * leaving the page. One HttpApp carries all four requests, and onHttpResult tells replies apart by
 * comparing the returned session with the one stored for each kind. A code-1 reply to the check
 * moves to state 3, a code-1 reply to either send starts the matching captcha countdown, and a
 * code-1 reply to the change returns to the previous page.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindEmailChangeCheckCodeSession;
import com.cyrorel.session.BindEmailChangeSendNewSession;
import com.cyrorel.session.BindEmailChangeSendOldSession;
import com.cyrorel.session.BindEmailChangeSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

public class BindEmailChangePage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {

    private View buttonBack;
    private View buttonClose;
    private View layout1;
    private TextView textEmail1;
    private View button1;
    private View layout2;
    private TextView textEmail2;
    private Button buttonCaptcha2;
    private EditText inputCaptcha2;
    private View button2;
    private View layout3;
    private EditText inputEmail3;
    private Button buttonCaptcha3;
    private EditText inputCaptcha3;
    private View button3;

    /**
     * One client for all four requests, with this page as listener for every reply.
     */
    private HttpApp httpApp;
    /**
     * Each request field is replaced on its button click; a reply is handled only when its session
     * equals the one currently stored for that kind.
     */
    private BindEmailChangeSendOldSession sendOldSession;
    private BindEmailChangeSendNewSession sendNewSession;
    private BindEmailChangeCheckCodeSession checkCodeSession;
    private BindEmailChangeSession changeSession;
    /**
     * Read from the page argument email and used here only for the masked text on states 1 and 2.
     */
    private String oldEmail;
    private String oldCaptcha;
    /**
     * Set only once a typed address has passed both checks in the captcha3 branch, and reused by
     * the final change request.
     */
    private String newEmail;
    private String newCaptcha;

    /**
     * Each countdown is bound to one captcha button and started with 60 only after a code-1 send
     * reply.
     */
    private ButtonCountDown buttonCountDown2;
    private ButtonCountDown buttonCountDown3;

    /**
     * 状态  1-显示email遮盖信息  2-验证旧email  3-修改新的email
     */
    private int state;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_bind_email_change_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);

        layout1 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_layout1"));
        textEmail1 = (TextView)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_text1"));
        button1 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_button1"));

        layout2 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_layout2"));
        textEmail2 = (TextView)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_text2"));
        buttonCaptcha2 = (Button)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_button_captcha2"));
        inputCaptcha2 = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_input_captcha2"));
        button2 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_button2"));

        layout3 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_layout3"));
        inputEmail3 = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_input"));
        buttonCaptcha3 = (Button)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_button_captcha3"));
        inputCaptcha3 = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_email_change_input_captcha3"));
        button3 = findViewById(ResUtil.getViewId("cyrorel_bind_email_change_button3"));

        button1.setOnClickListener(this);
        buttonCaptcha2.setOnClickListener(this);
        button2.setOnClickListener(this);
        buttonCaptcha3.setOnClickListener(this);
        button3.setOnClickListener(this);

        buttonCountDown2 = new ButtonCountDown(buttonCaptcha2);
        buttonCountDown3 = new ButtonCountDown(buttonCaptcha3);

        oldEmail = getPageArgs().getString("email");
        textEmail1.setText(BillingStringUtil.showEmail(oldEmail));
        textEmail2.setText(BillingStringUtil.showEmail(oldEmail));

        // The page always opens on state 1, the masked old address.
        setState(1);

        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);
    }

    /**
     * Exactly one layout is visible for states 1 to 3; any other value would hide all three.
     */
    private void setState(int state) {
        this.state = state;

        layout1.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        layout2.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        layout3.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (v.equals(buttonBack)) {
            // For example, back in state 3 shows state 2, back in state 2 shows state 1, and only
            // back in state 1 leaves through onBackPressed.
            if (state > 1) {
                setState(state - 1);
            } else {
                onBackPressed();
            }
        } else if (v.equals(buttonClose)) {
            getActivity().finish();
        } else if (v.equals(button1)) {
            // Moving to state 2 needs no request; it only changes which layout shows.
            setState(2);
        } else if (v.equals(buttonCaptcha2)) {
            // The send-old request takes no address from this page.
            sendOldSession = new BindEmailChangeSendOldSession();
            httpApp.request(sendOldSession);
        } else if (v.equals(button2)) {
            oldCaptcha = inputCaptcha2.getText().toString();
            if (TextUtils.isEmpty(oldCaptcha)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
                return;
            }

            // The page moves to state 3 only when the reply to this check has code 1, not when the
            // request is sent.
            checkCodeSession = new BindEmailChangeCheckCodeSession(oldCaptcha);
            httpApp.request(checkCodeSession);
        } else if (v.equals(buttonCaptcha3)) {
            // newEmail is assigned only after both checks pass, so an empty or invalid typed
            // address leaves the earlier value in place.
            String email = inputEmail3.getText().toString();
            if (TextUtils.isEmpty(email)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_email_input"));
                return;
            } else if (!BillingStringUtil.isValidateEmail(email)) { //监测email合法性
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_error_input_email"));
                return;
            }

            newEmail = email;
            sendNewSession = new BindEmailChangeSendNewSession(newEmail);
            httpApp.request(sendNewSession);
        } else if (v.equals(button3)) {
            // The address sent is the checked one the code was requested for, not whatever is
            // typed now; it is empty until a code has been requested.
            if (TextUtils.isEmpty(newEmail)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_email_input"));
                return;
            }

            newCaptcha = inputCaptcha3.getText().toString();
            if (TextUtils.isEmpty(newCaptcha)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_input_captcha"));
                return;
            }

            // The change request pairs the checked address with the code typed in state 3.
            changeSession = new BindEmailChangeSession(newEmail, newCaptcha);
            httpApp.request(changeSession);
        }

    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Failed requests and unmatched sessions are dropped with no feedback.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseData = (String)httpSession.getResponseData();
            if (httpSession.equals(sendOldSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                // Both send replies show the server message whatever the code, while the check
                // reply below shows it only on failure.
                Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (baseJsonResponse.getCode() == 1) {
                    buttonCountDown2.start(60);
                }
            } else if (httpSession.equals(sendNewSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (baseJsonResponse.getCode() == 1) {
                    buttonCountDown3.start(60);
                }
            } else if (httpSession.equals(changeSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (baseJsonResponse.getCode() == 1) {
                    // A successful change leaves this page through the page manager rather than
                    // finishing the activity.
                    getPageManager().backward();
                }
            } else if (httpSession.equals(checkCodeSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                if (baseJsonResponse.getCode() == 1) {
                    // Success here is what unlocks state 3; the old-address code is not sent again
                    // by the later change request.
                    setState(3);
                } else {
                    Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
