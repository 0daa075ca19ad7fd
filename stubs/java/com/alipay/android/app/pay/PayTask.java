/*
 * Stand-in for the Alipay client SDK's PayTask, with only the members PaymentLogic calls. Not the
 * real SDK: no Alipay app or server is reached. A payment answers unpaid (onPayFailed, cancelled
 * by the user) unless a test's own call to setPaid(true) sets the next payment as made; then
 * onPaySuccess reports it with the order info the code gave.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {

    public interface OnPayListener {
        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private static boolean paid;

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Sets whether the next pay() is made; it holds for one payment only. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public void pay(String orderInfo) {
        boolean made = paid;
        paid = false;
        if (made) {
            listener.onPaySuccess(activity, "9000", "支付成功", orderInfo);
        } else {
            listener.onPayFailed(activity, "6001", "用户取消支付", orderInfo);
        }
    }
}
