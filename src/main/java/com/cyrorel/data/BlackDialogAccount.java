/*
 * A plain holder for an account and its login data; isRegister defaults to "0".
 */
package com.cyrorel.data;

public class BlackDialogAccount
{
    public Account account;
    public String userId;
    public String isRegister = "0";
    public String token;
    public String secret;
}
