/*
 * Stand-in for Amazon In-App Purchasing's PurchasingService (not the real library or the Amazon
 * Appstore): one signed-in Amazon user, and an in-memory list of the receipts that are not yet
 * fulfilled. A purchase fails (unpaid) unless a test called setPaying(true); then it gives a
 * consumable receipt of the SKU the app asked for. Answers reach the registered listener on the
 * main thread, as the real service's do.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingService {

    private static final UserData USER = new UserData("amzn1.account.standin", "US");
    private static final List<Receipt> unfulfilled = new ArrayList<Receipt>();
    private static PurchasingListener listener;
    private static boolean paying;
    private static int count;

    /** Test hook: whether the next purchases are paid. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Test hook: whether a receipt is still waiting for notifyFulfillment. */
    public static synchronized boolean isUnfulfilled(String receiptId) {
        for (Receipt receipt : unfulfilled) {
            if (receipt.getReceiptId().equals(receiptId)) {
                return true;
            }
        }
        return false;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, USER));
            }
        });
    }

    public static void getProductData(final Set<String> skus) {
        post(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                        new HashSet<String>()));
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        final List<Receipt> receipts;
        synchronized (PurchasingService.class) {
            receipts = new ArrayList<Receipt>(unfulfilled);
        }
        post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, receipts, false));
            }
        });
    }

    public static void purchase(String sku) {
        final PurchaseResponse response;
        synchronized (PurchasingService.class) {
            if (paying) {
                Receipt receipt = new Receipt("receipt-" + (++count) + "-" + sku, ProductType.CONSUMABLE, new Date());
                unfulfilled.add(receipt);
                response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt);
            } else {
                response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, USER, null);
            }
        }
        post(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            for (int i = 0; i < unfulfilled.size(); i++) {
                if (unfulfilled.get(i).getReceiptId().equals(receiptId)) {
                    unfulfilled.remove(i);
                    return;
                }
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
