/*
 * Parses a password-change reply for the optional errorMsg.
 */
package com.cyrorel.session.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的响应，ModifyPwdSession 与 ModifyPwdSessionAbroad 共用
 */
public class ModifyPwdResponse extends AbstractBaseResponse {
    private String errorMsg;

    public ModifyPwdResponse(String responseJson) {
        setResponseJson(responseJson);
        try {
            // Read whatever the code is, unlike the other responses. On invalid JSON the code is
            // 0, the exception is printed and errorMsg stays null.
            JSONObject json = new JSONObject(responseJson);
            if (json.has("errorMsg")) {
                errorMsg = json.getString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 错误详情，可为空 */
    public String getErrorMsg() {
        return errorMsg;
    }
}
