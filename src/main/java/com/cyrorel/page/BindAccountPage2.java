/*
 * Lets the user attach an account name and password to the current account. onCreate wires the
 * title buttons, the two inputs and a protocol line holding one or two tappable links, and onClick
 * checks the input before sending one bind request. The route depends on DataCache's
 * billingVersion: SNAIL uses a plain HttpApp with BindAccountSession, and any other value uses
 * BillingSessionHttpApp with BindAccountSessionAbroad. onHttpResult matches the reply to the
 * stored session. On code 1 it rewrites the current Account, stores it as the bound account,
 * reports old and new credentials through the billing callback and finishes the activity.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.BindAccountSession;
import com.cyrorel.session.abroad.BindAccountSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.TextViewSpan;

public class BindAccountPage2 extends BindAccountPage implements View.OnClickListener{

    private View buttonBack;
    private View buttonClose;
    private EditText inputAccount;
    private EditText inputPwd;
    private TextView buttonProtocol;
    private View button;

    /**
     * Most recent bind request; onHttpResult acts only on a result whose session equals this one.
     */
    private HttpSession bindAccountSession;
    /**
     * Set in onClick and read again in onHttpResult to update the Account and fill the callback,
     * so they hold the values from the latest bind click, not the live field text.
     */
    private String accountString;
    private String pwdString;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_bind_account2_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        inputAccount = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_account_input_account"));
        inputPwd = (EditText)findViewById(ResUtil.getViewId("cyrorel_bind_account_input_pwd"));
        buttonProtocol = (TextView)findViewById(ResUtil.getViewId("cyrorel_bind_button_protocol"));
        // Cleared first so the appends below build the line from empty instead of adding to
        // whatever text the layout set.
        buttonProtocol.setText("");
        buttonProtocol.append(ResUtil.getString("cyrorel_register_protocol_text1"));
        TextViewSpan textViewSpan = new TextViewSpan(ResUtil.getString("cyrorel_register_protocol_text2"));
        textViewSpan.setColor(0xFF048FFB);
        // Tapping the span opens WebViewPage with a title and url both taken from string
        // resources; the second link below does the same with its own resources.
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

        // Only the three BUTTERFLY versions get the second link; every other version, SNAIL
        // included, shows a single link.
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
        }
        // The span click handlers depend on this movement method to receive taps on the text.
        buttonProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        
        button = findViewById(ResUtil.getViewId("cyrorel_bind_account_button"));
        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back returns to the previous page, while close finishes the whole activity.
        if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonClose)) {
            getActivity().finish();
        }  else if (v.equals(button)) {

            // Checks run in order and stop at the first failure: empty account, empty password,
            // then the AccountCheck account rule and password rule. After those two AccountCheck
            // calls return false, this code returns without showing a message of its own.
            accountString = inputAccount.getText().toString();
            if (TextUtils.isEmpty(accountString)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_account"));
                return;
            }

            pwdString = inputPwd.getText().toString();
            if (TextUtils.isEmpty(pwdString)) {
                MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_bind_account_input_pwd"));
                return;
            }

            if (!AccountCheck.validateAccount(getContext(), accountString)) {
                return;
            }

            // The single password field is passed as both the password and its confirmation.
            if (!AccountCheck.validatePwd(getContext(), accountString, pwdString, pwdString)) {
                return;
            }

            // Only SNAIL goes through HttpApp with a session built right away; every other version
            // goes through BillingSessionHttpApp.
            if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                HttpApp httpApp = new HttpApp(getContext());
                httpApp.setOnHttpResultListener(this);
                bindAccountSession = new BindAccountSession(accountString, pwdString);
                httpApp.request(bindAccountSession);
            } else {
                BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
                    @Override
                    public HttpSession getRequestHttpSesssion() {
                        // The session is built inside this listener, so bindAccountSession is
                        // assigned when BillingSessionHttpApp asks for it rather than when the
                        // button is clicked.
                        bindAccountSession = new BindAccountSessionAbroad(accountString, pwdString);
                        return bindAccountSession;
                    }
                });
                billingHttpApp.setOnHttpResultListener(this);
                billingHttpApp.request();
            }
        }
    }

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Failed requests and results for any other session end here with no feedback to the user.
        if (httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseData = (String)httpSession.getResponseData();
            if (httpSession.equals(bindAccountSession)) {
                BaseJsonResponse baseJsonResponse = new BaseJsonResponse(responseData);
                // Code 1 is the only success value; any other code shows the server's message and
                // leaves the page open.
                if (baseJsonResponse.getCode() == 1) {
                    Account account = AccountManager.getCurrentAccount();
                    // Old credentials are read before the setters overwrite them, because the
                    // callback reports both pairs.
                    String oldAccount = account.getAccount();
                    String oldPwd = account.getPwd();
                    account.setAccount(accountString);
                    account.setPwd(pwdString);
                    AccountManager.setBindAccount(account);
                    
                    String action = "action.bind.account";
                    // The array order is new account, new password, old account, old password.
                    // PWD_MD5 sends both passwords through BillingEncode.MD5, and any other
                    // callback type sends nothing, though the activity still finishes.
                    if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
                        DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[]{accountString, pwdString, oldAccount, oldPwd});
                    } else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
                        DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[]{accountString, BillingEncode.MD5(pwdString), oldAccount, BillingEncode.MD5(oldPwd)});
                    }

                    getActivity().finish();

                } else {
                    Toast.makeText(getContext(), baseJsonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
