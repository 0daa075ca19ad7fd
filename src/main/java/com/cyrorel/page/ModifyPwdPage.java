/*
 * Lets the user change the password of AccountManager's current account. A tap on the submit
 * button checks old, new and confirmation fields for emptiness, then runs
 * AccountCheck.validatePwd, then rejects a new password equal to the old one; any failure stops
 * there. Only then a request goes through BillingSessionHttpApp, whose listener builds the session
 * that onHttpResult later matches. On success the new password is saved, the page goes back, the
 * user-center callback is told and a toast confirms; otherwise the server's error text is toasted.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.BillingVersion;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.ModifyPwdSession;
import com.cyrorel.session.abroad.ModifyPwdSessionAbroad;
import com.cyrorel.session.response.ModifyPwdResponse;
import com.cyrorel.util.AccountCheck;
import com.cyrorel.util.ResUtil;

public class ModifyPwdPage extends AbstractDialogPage implements
        View.OnClickListener, OnHttpResultListener {

    private View buttonBack;
    private View buttonClose;
    private TextView textAccount;
    private EditText inputOldPwd;
    private EditText inputNewPwd1;
    private EditText inputNewPwd2;
    private View button;
    /**
     * The session last built by the request listener; onHttpResult compares results against it and
     * ignores any other session.
     */
    private HttpSession modifyPwdSession;
    /**
     * Both passwords are kept in fields because the session is built later inside the listener,
     * and pwdString is reused on success.
     */
    private String oldPwd;
    private String pwdString;


    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_modify_pwd_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        textAccount = (TextView) findViewById(ResUtil.getViewId("cyrorel_modify_pwd_text_account"));
        inputOldPwd = (EditText) findViewById(ResUtil.getViewId("cyrorel_modify_pwd_input_old_pwd"));
        inputNewPwd1 = (EditText) findViewById(ResUtil.getViewId("cyrorel_modify_pwd_input_new_pwd1"));
        inputNewPwd2 = (EditText) findViewById(ResUtil.getViewId("cyrorel_modify_pwd_input_new_pwd2"));
        button = findViewById(ResUtil.getViewId("cyrorel_modify_pwd_button"));
        button.setOnClickListener(this);

        // 设置显示当前的账号
        Account current = AccountManager.getCurrentAccount();
        // Reads the current account without a null check, so the page expects one to exist when it
        // opens.
        textAccount.setText(current.getAccount());
    }


    @Override
    public void onClick(View v) {
        if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonClose)) {
            // Closing finishes the activity without any callback.
            getActivity().finish();
        } else if (v.equals(button)) {
            oldPwd = inputOldPwd.getText().toString();
            if (TextUtils.isEmpty(oldPwd)) {
                MyOneDialog.show(getContext(),
                        ResUtil.getString("cyrorel_modify_pwd_input_old_pwd"));
                return;
            }
            // The format check below takes the current account name along with the new password
            // and its confirmation, and returns false to stop the submit.
            pwdString = inputNewPwd1.getText().toString();
            if (TextUtils.isEmpty(pwdString)) {
                MyOneDialog.show(getContext(),
                        ResUtil.getString("cyrorel_modify_pwd_input_new_pwd1"));
                return;
            }
            String pwd2 = inputNewPwd2.getText().toString();
            if (TextUtils.isEmpty(pwd2)) {
                MyOneDialog.show(getContext(),
                        ResUtil.getString("cyrorel_modify_pwd_input_new_pwd2"));
                return;
            }

            // 格式验证
            if (!AccountCheck.validatePwd(getContext(), AccountManager
                    .getCurrentAccount()
                    .getAccount(), pwdString, pwd2)) {
                return;
            }
            // Checked after the format rules: a new password equal to the old one is rejected with
            // cyrorel_pwd_validate6.
            if (pwdString.equals(oldPwd)) {
                MyOneDialog.show(getContext(),
                        ResUtil.getString("cyrorel_pwd_validate6"));
                return;
            }

            // 修改密码的请求
            requestModifyPwd();
        }
    }

    private void requestModifyPwd() {
        BillingSessionHttpApp billingHttpApp = new BillingSessionHttpApp(
                getContext(), new BillingSessionHttpApp.RequestHttpSesssionListener() {
            @Override
            public HttpSession getRequestHttpSesssion() {
                // The SNAIL billing version uses ModifyPwdSession; every other version uses the
                // abroad session, both built from the same two passwords.
                if (DataCache.getInstance().billingVersion == BillingVersion.SNAIL) {
                    modifyPwdSession = new ModifyPwdSession(oldPwd, pwdString);
                }else {
                    modifyPwdSession = new ModifyPwdSessionAbroad(oldPwd, pwdString);
                }
                return modifyPwdSession;
            }
        });
        billingHttpApp.setOnHttpResultListener(this);
        billingHttpApp.request();
    }


    @Override
    public void onHttpResult(HttpResult httpResult) {

        // Results that are not successful are dropped without any message.
        if (httpResult.isSuccess()) {
            HttpSession resultSession = httpResult.getHttpSession();

            String responseData = (String) resultSession.getResponseData();

            if (resultSession.equals(modifyPwdSession)) {
                // 处理修改密码的响应
                ModifyPwdResponse response = new ModifyPwdResponse(responseData);
                // Only code 1 counts as success; any other code is shown as an error.
                if (response.getCode() == 1) {
                    // 修改成功时，保存新的密码，返回上一页
                    Account currentAccount = AccountManager.getCurrentAccount();
                    currentAccount.setPwd(pwdString);
                    // Saving the updated account keeps the stored password in line with the
                    // server.
                    AccountManager.setAccount(currentAccount);
                    getPageManager().backward();
                    // 回调告知计费修改密码的结果
                    String action = "action.modify.pwd";
                    // The callback receives the plain new password for NORMAL, its
                    // BillingEncode.MD5 hash for PWD_MD5, and nothing is reported for any other
                    // callback type.
                    if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
                        DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[]{pwdString});
                    } else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
                        DataCache.getInstance().userCenterParams.billingCallback.onCallback(1, action, new String[]{BillingEncode.MD5(pwdString)});
                    }

                    // 提示用户修改密码成功
                    Toast.makeText(getContext(), ResUtil.getString("cyrorel_modify_pwd_ok"), Toast.LENGTH_SHORT).show();
                } else {
                    // 错误时，根据message内容来显示
                    if (!TextUtils.isEmpty(response.getErrorMsg())) {
                        // The error field is preferred; the general message is shown only when the
                        // error field is empty.
                        Toast.makeText(getContext(), response.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
