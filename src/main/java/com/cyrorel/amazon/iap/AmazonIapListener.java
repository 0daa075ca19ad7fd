/*
 * Callbacks reporting whether a purchase, then its consumption, succeeded.
 */
package com.cyrorel.amazon.iap;

public interface AmazonIapListener {

    public void onPurchaseFinish(boolean result);

    public void onConsumeFinish(boolean result);
}
