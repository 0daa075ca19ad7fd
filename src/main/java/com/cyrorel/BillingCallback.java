/*
 * Maps action names to result listeners and delivers results for those actions on the main thread.
 * Callers register one listener per action with addAction, and a later add for the same action
 * replaces the earlier one. onCallback looks up the action and posts the listener call to the main
 * Looper, logging any exception the listener throws. Results for actions with no listener are
 * dropped silently.
 */
package com.cyrorel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BillingCallback {

    private static final String TAG = "@CyroRel." + BillingCallback.class.getSimpleName();

    /** Action: login 登陆*/
    public static final String ACTION_LOGIN = "action.login";

    /** Action: bind account 绑定账号*/
    public static final String ACTION_BIND_ACCOUNT = "action.bind.account";

    /** Action: bind Mobile 绑定手机*/
    public static final String ACTION_BIND_MOBILE = "action.bind.mobile";

    /** Action: bind Email 绑定邮箱*/
    public static final String ACTION_BIND_EMAIL = "action.bind.email";

    /** Action: eps 实名认证*/
    public static final String ACTION_BIND_EPS = "action.bind.eps";

    /** Action: active 激活码*/
    public static final String ACTION_ACTIVE = "action.active";

    /** Action: modifyPwd 修改密码*/
    public static final String ACTION_MODIFY_PWD = "action.modify.pwd";

    /** Action: create order 创建订单*/
    public static final String ACTION_CREATE_ORDER = "action.create.order";

    /** Action: billing UI 充值界面*/
    public static final String ACTION_SELECT_PAYMENT_STATE = "action.select.payment";

    /** Action: payment 第三方支付成功*/
    public static final String ACTION_PAYMENT = "action.payment";

    /**
     * The map has no synchronization; its keys are normally the ACTION_ constants, but any string
     * is accepted.
     */
    private Map<String, BillingCallbackResult> map = new HashMap<String, BillingCallbackResult>();

    /** 添加 */
    public void addAction(String action, BillingCallbackResult callback){
        this.map.put(action, callback);
    }

    /** 返回Action列表 */
    public Set<String> getActions(){
        // The returned set is a live view of the map's keys, not a copy.
        return this.map.keySet();
    }

    /**
     * 返回回调
     */
    public  void onCallback(final int resultCode, final String action, final String[] args) {
        if(map.containsKey(action)){
            // Posting makes the listener run later on the UI thread even when onCallback is called
            // from a worker thread; map.get runs inside run, so it sees the map as it is at that
            // time.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{
                        map.get(action).onResult(resultCode, action,args);
                    }
                    catch (Exception e){
                        // The exception is logged with an empty message so that a failing listener
                        // does not crash the main thread.
                        Log.e(TAG, "", e);
                    }

                }
            });
        }
    }
}
