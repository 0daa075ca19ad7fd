/*
 * Stand-in for OpenIAB's OpenIabHelper (not the real library or any app store): one store whose
 * inventory is held in memory. Setup succeeds; the purchase screen is cancelled (unpaid) unless a
 * test called setPaying(true), and then the store owns a purchase of the SKU with the payload the
 * app gave until it is consumed. Answers reach the listeners on the main thread.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenIabHelper {

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean paying;
    private static int count;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class Options {
        public static class Builder {
            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addStoreKeys(Map<String, String> storeKeys) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }

    public OpenIabHelper(Context context, Options options) {
        this.context = context;
    }

    /** Test hook: whether the next purchases are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void enableDebugLogging(boolean enabled) {
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final IabHelper.QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (OpenIabHelper.class) {
            for (Purchase purchase : owned) {
                inventory.addPurchase(purchase);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (OpenIabHelper.class) {
            purchase = paying ? new Purchase("yandex-order-" + (++count), context.getPackageName(), sku,
                    "yandex-token-" + count, extraData, System.currentTimeMillis()) : null;
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        post(new Runnable() {
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "User canceled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        final boolean removed;
        synchronized (OpenIabHelper.class) {
            removed = owned.remove(purchase);
        }
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, removed
                        ? new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    public void dispose() {
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
