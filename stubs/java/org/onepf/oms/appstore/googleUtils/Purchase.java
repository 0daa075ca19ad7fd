/*
 * Stand-in for OpenIAB (org.onepf.oms), with only the members the SDK calls; see OpenIabHelper.
 * Not the real library.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String orderId, String packageName, String sku, String token, String developerPayload,
            long purchaseTime) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always 0 in this stub, whatever the purchase; OpenIAB's Purchase reports the state read from
     * the store's purchase data.
     */
    public int getPurchaseState() {
        return 0;
    }

    @Override
    public String toString() {
        return "Purchase(" + orderId + ", " + sku + ", " + developerPayload + ")";
    }
}
