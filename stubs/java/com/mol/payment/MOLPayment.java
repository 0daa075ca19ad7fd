/*
 * Stand-in for the MOL payment SDK (not the real library or service): wallet and carrier billing.
 * A payment answers "A20001" (cancelled: unpaid) unless a test called setPaying(true); then it
 * answers "A10000" with a payment id and the reference, amount and currency the app gave. The
 * listener is called on the main thread.
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {
    private static boolean paying;
    private static int count;

    public MOLPayment(Context context, String secretKey, String applicationCode) {
    }

    public static void setTestMode(boolean testMode) {
    }

    /** Test hook: whether the next payments are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public void walletPay(Context context, Bundle input, PaymentListener listener) {
        pay(1, input, listener);
    }

    public void carrierBilling(Context context, Bundle input, PaymentListener listener) {
        pay(2, input, listener);
    }

    private static void pay(final int payType, Bundle input, final PaymentListener listener) {
        final Bundle result = new Bundle();
        result.putString("result", paying ? "A10000" : "A20001");
        result.putString("referenceId", input.getString("referenceId"));
        result.putLong("amount", input.getLong("amount"));
        result.putString("currencyCode", input.getString("currencyCode"));
        if (paying) {
            result.putString("paymentId", "MOL" + (++count));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onBack(payType, result);
            }
        });
    }
}
