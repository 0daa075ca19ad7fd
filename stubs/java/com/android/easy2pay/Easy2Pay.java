/*
 * Stand-in for the Easy2Pay SMS billing SDK (not the real library or operator). A purchase fails
 * with error 306 (cannot charge: unpaid) unless a test called setPaying(true); then it reports the
 * purchase result with a transaction id and the values the app gave. The listener is called on a
 * worker thread, as the SDK's is.
 */
package com.android.easy2pay;

import android.content.Context;

public class Easy2Pay {

    public enum Language { EN }

    private static boolean paying;
    private static int count;

    private Easy2PayListener listener;

    public Easy2Pay(Context context, String partnerId, String secretKey, int maxPurchaseWaitingTime,
            boolean isFullScreen, String mcc, String mnc, Language language) {
    }

    /** Test hook: whether the next purchases are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public void setEasy2PayListener(Easy2PayListener listener) {
        this.listener = listener;
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void purchase(final String ptxId, final String userId, final String priceId) {
        final boolean paid = paying;
        final String txId = "E2P" + (++count);
        new Thread(new Runnable() {
            public void run() {
                if (paid) {
                    listener.onPurchaseResult(ptxId, userId, txId, priceId, 100, "charged");
                } else {
                    listener.onError(ptxId, userId, txId, 306, "the operator did not charge");
                }
            }
        }).start();
    }
}
