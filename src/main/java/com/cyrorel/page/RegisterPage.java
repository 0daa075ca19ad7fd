/*
 * Registration dialog page with a mobile mode (state 0: SMS captcha plus password) and a username
 * mode (state 1: account plus password). onCreate wires the views and builds the agreement line
 * from resource strings, with clickable spans that open WebViewPage. It also creates one HttpApp
 * that reports to onHttpResult and picks the starting mode from the billing version. onClick
 * validates input and sends a request session kept in a field, and onHttpResult tells replies
 * apart by comparing their session with those fields. A successful registration saves the account
 * through AccountManager, finishes the activity and opens BlackDialogPage with the new account
 * placed in DataCache.
 */
package com.cyrorel.page;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.RegisterCommonSession;
import com.cyrorel.session.RegisterMoblieSendSession;
import com.cyrorel.session.RegisterMoblieSession;
import com.cyrorel.session.RegisterSquenceSession;
import com.cyrorel.session.abroad.RegisterCommonSessionAbroad;
import com.cyrorel.session.abroad.RegisterSquenceSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.RegisterSquenceResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class RegisterPage extends AbstractDialogPage implements
        View.OnClickListener, OnHttpResultListener {
    private View buttonBack;
    private View buttonClose;
    private View buttonSelectMobile;
    private View buttonSelectUsername;
    private View layoutMobile;
    private View layoutUsername;
    private EditText inputMobileAccount;
    private EditText inputMobileCaptcha;
    private Button buttonMobileCaptcha;
    private EditText inputMobilePwd;
    private EditText inputUsernameAccount;
    private EditText inputUsernamePwd;
    private View buttonDelete;
    private TextView buttonProtocol;
    private View buttonRegister;

    /**
     * One client carries every request on this page, and each result comes back through
     * onHttpResult.
     */
    private HttpApp httpApp;
    /**
     * Each session field holds the latest request of its kind, so onHttpResult can tell which
     * reply arrived by comparing against them.
     */
    private HttpSession registerSquenceSession;
    private HttpSession registerCommonSession;
    private RegisterMoblieSendSession registerMoblieSendSession;
    private RegisterMoblieSession registerMoblieSession;

    /**
     * These are set when Register or the captcha button is pressed and read again in onHttpResult
     * to build the saved Account, so they hold whatever the latest click entered.
     */
    private String accountString;
    private String pwdString;
    /**
     * Server-suggested account name from the sequence request. It is static, so it outlives this
     * page and later visits reuse it instead of asking again. It is cleared only when a
     * registration with exactly this name succeeds.
     */
    private static String userName;

    /**
     * 0 is mobile mode and 1 is username mode; the Register branch reads it to choose which inputs
     * to submit. It starts at 0, so SNAIL builds open in mobile mode.
     */
    private int state;

    private ButtonCountDown buttonCountDown;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_register_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonBack.setOnClickListener(this);
        buttonClose.setOnClickListener(this);

        buttonSelectMobile = findViewById(ResUtil.getViewId("cyrorel_register_button_select_mobile"));
        buttonSelectUsername = findViewById(ResUtil.getViewId("cyrorel_register_button_select_username"));
        layoutMobile = findViewById(ResUtil.getViewId("cyrorel_register_layout_mobile"));
        layoutUsername = findViewById(ResUtil.getViewId("cyrorel_register_layout_username"));
        buttonSelectMobile.setOnClickListener(this);
        buttonSelectUsername.setOnClickListener(this);

        inputMobileAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_mobile_account"));
        inputMobileCaptcha = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_mobile_captcha"));
        buttonMobileCaptcha = (Button) findViewById(ResUtil.getViewId("cyrorel_register_button_captcha"));
        inputMobilePwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_mobile_pwd"));
        // Drives the captcha button once a send succeeds; onHttpResult starts it with 120.
        buttonCountDown = new ButtonCountDown(buttonMobileCaptcha);
        buttonMobileCaptcha.setOnClickListener(this);

        inputUsernameAccount = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_username_account"));
        inputUsernamePwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_register_input_username_pwd"));
        inputUsernamePwd.setTypeface(Typeface.SANS_SERIF);
        buttonDelete = findViewById(ResUtil.getViewId("cyrorel_register_input_username_button_delete"));
        buttonDelete.setOnClickListener(this);

        buttonProtocol = (TextView) findViewById(ResUtil.getViewId("cyrorel_register_button_protocol"));
        // Cleared first because the agreement line is built by appending plain text and clickable
        // spans in order.
        buttonProtocol.setText("");
        buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));
        TextViewSpan textViewSpan = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
        // Opaque ARGB colour for the link text; tapping the span opens WebViewPage with a title
        // and address taken from resource strings.
        textViewSpan.setColor(0xFF048FFB);
        textViewSpan.setOnClick(new TextViewSpan.OnClick() {
            @Override
            public void onTextViewSpanClick() {
                Bundle bundle = new Bundle();
                bundle.putString("title", ResUtil.getString("cyrorel_register_protocol_text2"));
                bundle.putString("url", ResUtil.getString("cyrorel_config_register_protocol"));
                BillingActivity.startPage(WebViewPage.class, bundle);
            }
        });
        buttonProtocol.append(textViewSpan.getSpan());

        // Only these three versions append a second agreement link; every other version shows the
        // single link.
        switch (DataCache.getInstance().billingVersion) {
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_MORE_PAYMENT:
                buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text3"));
                TextViewSpan textViewSpan2 = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text4"));
                textViewSpan2.setColor(0xFF048FFB);
                textViewSpan2.setOnClick(new TextViewSpan.OnClick() {
                    @Override
                    public void onTextViewSpanClick() {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", ResUtil.getString("cyrorel_register_protocol_text4"));
                        bundle.putString("url", ResUtil.getString("cyrorel_config_register_protocol2"));
                        BillingActivity.startPage(WebViewPage.class, bundle);
                    }
                });
                buttonProtocol.append(textViewSpan2.getSpan());
                break;
            default:
                break;
        }

        // Without LinkMovementMethod the TextView does not pass taps to the clickable spans, so
        // neither link would open.
        buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        buttonRegister = findViewById(ResUtil.getViewId("cyrorel_register_button_register"));
        buttonRegister.setOnClickListener(this);

        httpApp = new HttpApp(getContext());
        httpApp.setOnHttpResultListener(this);

        // Only SNAIL shows the mode selectors. Other versions hide them with INVISIBLE, which
        // keeps their layout space, and force username mode.
        if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
            showState(state);
        } else {
            buttonSelectMobile.setVisibility(View.INVISIBLE);
            buttonSelectUsername.setVisibility(View.INVISIBLE);
            showState(1);
        }
    }

    /**
     * Records the mode for the Register branch and toggles the selector highlight and the visible
     * form. Values other than 0 and 1 are stored but change nothing on screen.
     */
    private void showState(int state) {
        this.state = state;
        if (state == 0) {
            buttonSelectMobile.setSelected(true);
            layoutMobile.setVisibility(View.VISIBLE);
            buttonSelectUsername.setSelected(false);
            layoutUsername.setVisibility(View.GONE);
        } else if (state == 1) {
            buttonSelectMobile.setSelected(false);
            layoutMobile.setVisibility(View.GONE);
            buttonSelectUsername.setSelected(true);
            layoutUsername.setVisibility(View.VISIBLE);

            // In username mode the listed versions prefill the account field. The first time, they
            // ask the server for a name, and onHttpResult sets userName from the reply; later they
            // reuse the cached name. Other versions leave the field empty.
            switch (DataCache.getInstance().billingVersion) {
                case SNAIL:
                    if (userName == null) {
                        registerSquenceSession = new RegisterSquenceSession();
                        httpApp.request(registerSquenceSession);
                    } else {
                        inputUsernameAccount.setText(userName);
                    }
                    break;
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    if (userName == null) {
                        registerSquenceSession = new RegisterSquenceSessionAbroad();
                        httpApp.request(registerSquenceSession);
                    } else {
                        inputUsernameAccount.setText(userName);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Closing finishes the activity and reports code 0 with "action.login" and no data through
        // the billing callback held in DataCache.importParams.
        if (v.equals(buttonClose)) {
            getActivity().finish();
            String cmd = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, cmd, null);

        } else if (v.equals(buttonBack)) {
            getPageManager().backward();

        } else if (v.equals(buttonSelectMobile)) {
            showState(0);

        } else if (v.equals(buttonSelectUsername)) {
            showState(1);

        } else if (v.equals(buttonMobileCaptcha)) {
            // The number is validated locally before any request; after a successful send,
            // onHttpResult disables this field.
            accountString = inputMobileAccount.getText().toString();
            if (!BillingStringUtil.isValidateMobile(accountString)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_register_mobile_input_account"));
                return;
            }

            registerMoblieSendSession = new RegisterMoblieSendSession(accountString);
            httpApp.request(registerMoblieSendSession);

        } else if (v.equals(buttonDelete)) {
            inputUsernameAccount.setText("");

        } else if (v.equals(buttonRegister)) {
            if (state == 0) {
                // 手机注册
                accountString = inputMobileAccount.getText().toString();
                // The password is checked for presence first, then by AccountCheck.validatePwd,
                // which gets the same password as both entry and confirmation because this form
                // has no confirmation field.
                pwdString = inputMobilePwd.getText().toString();
                if (TextUtils.isEmpty(pwdString)) {
                    MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_register_mobile_input_pwd"));
                    return;
                }
                if (!AccountCheck.validatePwd(getContext(), accountString, pwdString, pwdString)) {
                    return;
                }
                // The captcha is not checked locally; whatever was typed, including an empty
                // string, goes to the server.
                String captcha = inputMobileCaptcha.getText().toString();
                registerMoblieSession = new RegisterMoblieSession(captcha, accountString, pwdString);
                httpApp.request(registerMoblieSession);

            } else if (state == 1) {
                // 账号序列注册
                accountString = inputUsernameAccount.getText().toString();
                if (TextUtils.isEmpty(accountString)) {
                    MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_register_username_input_account"));
                    return;
                }
                pwdString = inputUsernamePwd.getText().toString();
                if (TextUtils.isEmpty(pwdString)) {
                    MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_register_username_input_pwd"));
                    return;
                }

                // For these versions, format checks are skipped when the account exactly equals
                // the server-suggested userName, and typed names go through
                // AccountCheck.validateAccount. Any other version requires an email address
                // instead.
                switch (DataCache.getInstance().billingVersion) {
                    case SNAIL:
                    case BUTTERFLY_GOOGLE:
                    case BUTTERFLY_GOOGLE_JAPAN:
                    case BUTTERFLY_MORE_PAYMENT:
                        if (!accountString.equals(userName)) {
                            if (!AccountCheck.validateAccount(getContext(), accountString)) {
                                return;
                            }
                        }
                        break;
                    default:
                        if (!BillingStringUtil.isValidateEmail(accountString)) {
                            MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_account_validate_email"));
                            return;
                        }
                        break;
                }

                if (!AccountCheck.validatePwd(getContext(), accountString, pwdString, pwdString)) {
                    return;
                }

                // SNAIL registers at once. Other versions first wait for GoogleAdId to complete,
                // then send the abroad session, whose third argument is true when the account
                // matches userName ignoring case. Because accountString and pwdString are fields,
                // the callback sends the values they hold at completion time.
                if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                    registerCommonSession = new RegisterCommonSession(accountString, pwdString);
                    httpApp.request(registerCommonSession);
                } else {
                    new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            registerCommonSession = new RegisterCommonSessionAbroad(accountString, pwdString, accountString.equalsIgnoreCase(userName));
                            httpApp.request(registerCommonSession);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Only successful results reach the branches below; failed results produce no message
        // here.
        if (httpResult.isSuccess()) {

            HttpSession httpSession = httpResult.getHttpSession();
            // Every reply body is treated as a String, and each branch parses it according to its
            // request type.
            String result = (String) httpSession.getResponseData();
            if (httpSession.equals(registerSquenceSession)) {
                RegisterSquenceResponse response = new RegisterSquenceResponse(result);
                // Code 1 carries a suggested name, which is cached in the static userName and
                // shown, so later visits skip this request.
                if (response.getCode() == 1) {
                    userName = response.getAccount();
                    inputUsernameAccount.setText(userName);
                }

            } else if (httpSession.equals(registerCommonSession)) {
                BaseJsonResponse response = new BaseJsonResponse(result);
                if (response.getCode() == 1) {
                    // 常规/邮箱注册成功
                    if (accountString.equals(userName)) {
                        // Clearing the cache when the suggested name was the one registered makes
                        // the next visit request a fresh name; a name the user typed leaves the
                        // cache in place.
                        userName = null;
                    }

                    // The account is saved before finish(), and the same Account object is placed
                    // in the DataCache entry before BlackDialogPage is started.
                    Account account = new Account();
                    account.setAccount(accountString);
                    account.setPwd(pwdString);
                    account.setType("type.common");
                    AccountManager.setAccount(account);
                    getActivity().finish();

                    DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                    DataCache.getInstance().blackDialogAccount.account = account;
                    DataCache.getInstance().blackDialogAccount.isRegister = "1";

                    BillingActivity.startPage(BlackDialogPage.class);
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else if (httpSession.equals(registerMoblieSendSession)) {
                // The send reply is a bare status string rather than JSON. For example, "1"
                // disables the number field, so the number that received the captcha cannot be
                // edited afterwards, and starts the countdown with 120. "0", "2" and "3" show
                // fixed messages, and anything else is shown after an unknown-error prefix.
                if (result.equals("0")) {
                    Toast.makeText(getContext(), "参数不正确", Toast.LENGTH_SHORT).show();

                } else if (result.equals("1")) {
                    inputMobileAccount.setEnabled(false);
                    buttonCountDown.start(120);
                    Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();

                } else if (result.equals("2")) {
                    Toast.makeText(getContext(), "服务器忙，请稍后再试", Toast.LENGTH_SHORT).show();

                } else if (result.equals("3")) {
                    Toast.makeText(getContext(), "该手机已注册", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getContext(), "未知错误：" + result, Toast.LENGTH_SHORT).show();
                }

            } else if (httpSession.equals(registerMoblieSession)) {
                BaseJsonResponse response = new BaseJsonResponse(result);
                // Same success path as the common branch, but the account is saved with type
                // "type.mobile" and the cached userName is left untouched.
                if (response.getCode() == 1) {
                    // 手机注册成功
                    Account account = new Account();
                    account.setAccount(accountString);
                    account.setPwd(pwdString);
                    account.setType("type.mobile");
                    AccountManager.setAccount(account);
                    getActivity().finish();

                    DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                    DataCache.getInstance().blackDialogAccount.account = account;
                    DataCache.getInstance().blackDialogAccount.isRegister = "1";

                    BillingActivity.startPage(BlackDialogPage.class);
                } else {
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
