/*
 * Stand-in for the ONE store IAP plugin (not the real library or store). A payment request fails
 * with a cancel error (unpaid) unless a test called setPaying(true); then it answers code "0000"
 * with a transaction id and receipt, and the product counts as bought until an item_use command
 * uses it. Answers reach the callback on a worker thread, as the plugin's do.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class IapPlugin {

    private static final Set<String> bought = new HashSet<String>();
    private static boolean paying;
    private static int count;

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Test hook: whether the next payments are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The parameters are key=value pairs joined by '&' (appid, tid, product_id, ...). */
    public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
        final String reqid = nextId();
        String tid = null;
        String productId = null;
        for (String pair : params.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals("tid")) {
                tid = kv.length > 1 ? kv[1] : "";
            } else if (kv[0].equals("product_id")) {
                productId = kv.length > 1 ? kv[1] : "";
            }
        }
        String answer = null;
        synchronized (IapPlugin.class) {
            if (paying && productId != null) {
                bought.add(productId);
                answer = result("purchase", "TX" + reqid, "receipt-" + tid + "-" + productId);
            }
        }
        answer(reqid, answer, "9100", "Payment canceled by the user", callback);
        return request(reqid);
    }

    /** Runs an item_use command: each product must have been bought and not used yet. */
    public Bundle sendCommandRequest(String command, final RequestCallback callback) {
        final String reqid = nextId();
        String answer = null;
        try {
            JSONObject json = new JSONObject(command);
            JSONArray products = json.getJSONObject("param").getJSONArray("product_id");
            synchronized (IapPlugin.class) {
                boolean owned = json.getString("method").equals("item_use") && products.length() > 0;
                for (int i = 0; i < products.length(); i++) {
                    owned &= bought.contains(products.getString(i));
                }
                if (owned) {
                    for (int i = 0; i < products.length(); i++) {
                        bought.remove(products.getString(i));
                    }
                    answer = result("item_use", null, null);
                }
            }
        } catch (Exception e) {
            answer = null;
        }
        answer(reqid, answer, "9200", "The item is not owned", callback);
        return request(reqid);
    }

    public void exit() {
    }

    private static synchronized String nextId() {
        return String.valueOf(++count);
    }

    private static String result(String method, String txid, String receipt) {
        try {
            JSONObject result = new JSONObject().put("code", "0000").put("message", "success");
            if (txid != null) {
                result.put("txid", txid).put("receipt", receipt);
            }
            return new JSONObject().put("method", method).put("result", result).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(final String reqid, final String content, final String errcode, final String errmsg,
            final RequestCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                if (content == null) {
                    callback.onError(reqid, errcode, errmsg);
                } else {
                    callback.onResponse(new IapResponse(content));
                }
            }
        }).start();
    }

    private static Bundle request(String reqid) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqid);
        return bundle;
    }
}
