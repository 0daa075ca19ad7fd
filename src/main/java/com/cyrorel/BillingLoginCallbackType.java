package com.cyrorel;

/** 登录回调中密码的形式: NORMAL 明文, PWD_MD5 密码的MD5 **/
public enum BillingLoginCallbackType {
    NORMAL, PWD_MD5
}
