/*
 * Stand-in for the Google Play billing service on a device (not the real one): an in-memory store
 * that a test binds in place of the Play Store app. It sells nothing (its purchase screen returns
 * cancelled) until a test calls pay(key); then the screen returns a purchase of the SKU and
 * payload the app gave, signed with that key, which stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;

public class StandInPlayStore extends IInAppBillingService.Stub {

    private final Context context;
    private final ArrayList<String> ownedData = new ArrayList<String>();
    private final ArrayList<String> ownedSignatures = new ArrayList<String>();
    private PrivateKey signingKey;
    private int count;

    public StandInPlayStore(Context context) {
        this.context = context;
    }

    /** From now on the purchase screen pays, signing with the key that matches the app's key. */
    public void pay(PrivateKey key) {
        this.signingKey = key;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * The purchase screen's intent carries what the screen returns: "resultCode" and the result
     * extras RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE");
        if (signingKey == null) {
            screen.putExtra("resultCode", Activity.RESULT_CANCELED);
            screen.putExtra("RESPONSE_CODE", 1);
        } else {
            try {
                count++;
                String data = new JSONObject().put("orderId", "GPA.0000-" + count)
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", "token-" + count + "-" + sku).toString();
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(signingKey);
                signature.update(data.getBytes());
                String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
                ownedData.add(data);
                ownedSignatures.add(signed);
                screen.putExtra("resultCode", Activity.RESULT_OK);
                screen.putExtra("RESPONSE_CODE", 0);
                screen.putExtra("INAPP_PURCHASE_DATA", data);
                screen.putExtra("INAPP_DATA_SIGNATURE", signed);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, count, screen,
                PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
        return bundle;
    }

    /** 0 when the purchase with this token was owned and is now consumed, 8 (not owned) else. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < ownedData.size(); i++) {
            if (ownedData.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                ownedData.remove(i);
                ownedSignatures.remove(i);
                return 0;
            }
        }
        return 8;
    }
}
