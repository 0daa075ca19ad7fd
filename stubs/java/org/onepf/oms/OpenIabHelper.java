/*
 * Stand-in for OpenIAB's OpenIabHelper (not the real library or any app store): one store,
 * com.yandex.store, whose inventory is held in memory. Setup succeeds; the purchase screen is
 * cancelled (unpaid) unless a test called setPaying(true). Then the store sells the SKU with the
 * payload the app gave, signed with the store's own key; unless the verify mode is VERIFY_SKIP, the
 * purchase is handed on only if it verifies against the key the app gave for the store, and it is
 * owned until it is consumed. Answers reach the listeners on the main thread.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imitates OpenIAB's helper with static in-memory state instead of a store connection: every
 * answer is posted to the main-thread Handler, and the owned list is shared by all instances.
 */
public class OpenIabHelper {

    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static boolean paying;
    private static int count;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final String STORE = "com.yandex.store";
    private static final int VERIFY_SKIP = 1;
    private static KeyPair storeKey;

    private final Options options;

    public static class Options {
        private int verifyMode;
        private final Map<String, String> storeKeys = new HashMap<String, String>();

        public static class Builder {
            private final Options options = new Options();

            /**
             * The strategy is ignored in this stub; OpenIAB uses it to choose how stores are
             * searched.
             */
            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                options.verifyMode = verifyMode;
                return this;
            }

            public Builder addStoreKeys(Map<String, String> storeKeys) {
                options.storeKeys.putAll(storeKeys);
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }

    public OpenIabHelper(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    /** Test hook: whether the next purchases are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /**
     * Does nothing in this stub; OpenIAB turns its own log output on or off.
     */
    public static void enableDebugLogging(boolean enabled) {
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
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
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (OpenIabHelper.class) {
            purchase = paying ? new Purchase("yandex-order-" + (++count), context.getPackageName(), sku,
                    "yandex-token-" + count, extraData, System.currentTimeMillis()) : null;
        }
        final boolean verified = purchase == null || options.verifyMode == VERIFY_SKIP || verified(purchase);
        if (purchase != null && verified) {
            synchronized (OpenIabHelper.class) {
                owned.add(purchase);
            }
        }
        post(new Runnable() {
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
                } else if (!verified) {
                    listener.onIabPurchaseFinished(new IabResult(-1003,
                            "Signature verification failed for sku " + sku), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                }
            }
        });
    }

    /**
     * Always false here, because the purchase answer is posted directly; OpenIAB returns true for
     * an activity result that belongs to its purchase flow.
     */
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
                        ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(8, "Item not owned"));
            }
        });
    }

    /**
     * Empty in this stub; OpenIAB releases its store connections here.
     */
    public void dispose() {
    }

    /** The store signs what it sells with its own key; the app's key for the store must match. */
    private boolean verified(Purchase purchase) {
        try {
            synchronized (OpenIabHelper.class) {
                if (storeKey == null) {
                    storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                }
            }
            byte[] data = (purchase.getOrderId() + purchase.getSku() + purchase.getToken()).getBytes();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKey.getPrivate());
            signer.update(data);
            byte[] signed = signer.sign();
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(options.storeKeys.get(STORE), Base64.DEFAULT))));
            verifier.update(data);
            return verifier.verify(signed);
        } catch (Exception e) {
            return false;
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
