/*
 * Receives a result code together with an action string and its string arguments.
 */
package com.cyrorel;

/** 游戏实现的回调 **/
public interface BillingCallbackResult {
    void onResult(int resultCode, String action, String[] args);
}
