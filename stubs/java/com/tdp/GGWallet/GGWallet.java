/*
 * Stand-in for the GoodGame wallet (not the real library or service). A payment fails (unpaid)
 * unless a test called setPaying(true); then it reports success with JSON whose "data" holds a
 * transaction_id and the amount, user and cbInfo the app gave. The listener is called on the main
 * thread.
 */
package com.tdp.GGWallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tdp.callbackGG.CallbackGGCoinListener;

import org.json.JSONObject;

public class GGWallet {
    private static boolean paying;
    private static int count;

    private CallbackGGCoinListener listener;

    public GGWallet(Context context) {
    }

    /** Test hook: whether the next payments are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public void setCallBackGoodGamesCoin(CallbackGGCoinListener listener) {
        this.listener = listener;
    }

    public void payByGoodGamesCoin(String productName, double amount, String userId, String cbInfo, String extra) {
        String answer = null;
        if (paying) {
            try {
                JSONObject data = new JSONObject().put("transaction_id", "GG" + (++count))
                        .put("amount", amount)
                        .put("user_id", userId).put("cb_info", cbInfo);
                answer = new JSONObject().put("status", "success").put("data", data).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        final String success = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (success != null) {
                    listener.SuccessPaybyGoodGamesCoin(success);
                } else {
                    listener.FailurePaybyGoodGamesCoin("payment cancelled");
                }
            }
        });
    }
}
