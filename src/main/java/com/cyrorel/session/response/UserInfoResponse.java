/*
 * Parses the user information reply for the mobile and email bindings. All four fields are read
 * only when the code is 1.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息(绑定的手机、邮箱)，UserInfoSession 与 UserInfoSessionAbroad 共用
 */
public class UserInfoResponse extends AbstractBaseResponse {
    private boolean isMobileBound;
    private String mobile;
    private boolean isEmailBound;
    private String email;

    public UserInfoResponse(String responseJson) {
        setResponseJson(responseJson);
        try {
            if (getCode() == 1) {
                JSONObject json = new JSONObject(responseJson);
                // Each flag is true only when its string equals "1". For example,
                // {"mobileBind":"1","emailBind":"0"} gives a bound mobile and an unbound email.
                if (json.has("mobileBind")) {
                    isMobileBound = json.getString("mobileBind").equals("1");
                }
                // The value fields are read apart from their flags, so an address can be present
                // while its flag is false.
                if (json.has("mobile")) {
                    mobile = json.getString("mobile");
                }
                if (json.has("emailBind")) {
                    isEmailBound = json.getString("emailBind").equals("1");
                }
                if (json.has("email")) {
                    email = json.getString("email");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isMobileBound() {
        return isMobileBound;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isEmailBound() {
        return isEmailBound;
    }

    public String getEmail() {
        return email;
    }
}
