/*
 * Stand-in for the Naver App Store IAP helper (not the real library or store): an in-memory store
 * of owned purchases. A payment is cancelled (unpaid) unless a test called pay(key); then the
 * store sells the product with the payload the app gave, signed (SHA1withRSA) with that key, and
 * keeps it owned until it is consumed. Answers reach the listeners on the main thread.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps owned purchases in one static in-memory list shared by every helper, so no store app or
 * network is reached. requestPayment sells only after pay has set a private key; it signs the
 * purchase JSON with SHA1withRSA and otherwise cancels. getPurchasesAsync fails the whole list
 * when any signature does not verify against the constructor's public key. consumeAsync removes a
 * purchase only if it is the same object, because Purchase keeps Object equality. Every answer is
 * posted to the main looper. handleActivityResult always returns false, and
 * updateOrInstallAppstore does nothing.
 */
public class NIAPHelper {

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static PrivateKey signingKey;
    private static int count;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);

        void onCancel();
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    private final String base64PublicKey;

    public NIAPHelper(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    /** Test hook: the next payments are paid and signed with this key; null: cancelled. */
    public static synchronized void pay(PrivateKey key) {
        signingKey = key;
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        initialized = true;
        handler.post(new Runnable() {
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void terminate() {
        initialized = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void updateOrInstallAppstore(Activity activity) {
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        final List<Purchase> purchases;
        synchronized (NIAPHelper.class) {
            purchases = new ArrayList<Purchase>(owned);
        }
        handler.post(new Runnable() {
            public void run() {
                for (Purchase purchase : purchases) {
                    if (!verified(purchase)) {
                        listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
                        return;
                    }
                }
                listener.onSuccess(purchases);
            }
        });
    }

    /** Owned purchases are handed on only when they verify against the app's public key. */
    private boolean verified(Purchase purchase) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            signature.update(purchase.getOriginalPurchaseAsJsonText().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
            final RequestPaymentListener listener) {
        final Purchase purchase;
        synchronized (NIAPHelper.class) {
            purchase = signingKey == null ? null : sell(productCode, developerPayload);
        }
        handler.post(new Runnable() {
            public void run() {
                if (purchase == null) {
                    listener.onCancel();
                } else {
                    listener.onSuccess(purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final boolean removed;
        synchronized (NIAPHelper.class) {
            removed = owned.remove(purchase);
        }
        handler.post(new Runnable() {
            public void run() {
                if (removed) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }

    private static Purchase sell(String productCode, String developerPayload) {
        try {
            String paymentId = "naver-payment-" + (++count);
            String json = new JSONObject().put("paymentId", paymentId).put("productCode", productCode)
                    .put("developerPayload", developerPayload)
                    .put("paymentTime", System.currentTimeMillis()).toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(json.getBytes());
            Purchase purchase = new Purchase(paymentId, productCode, developerPayload, json,
                    Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            owned.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
