/*
 * Stand-in for the Naver App Store IAP library (com.naver.android.appstore.iap), with only the
 * members the SDK calls; see NIAPHelper. Not the real library.
 */
package com.naver.android.appstore.iap;

public class Purchase {
    private final String paymentId;
    private final String productCode;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String paymentId, String productCode, String developerPayload, String originalJson,
            String signature) {
        this.paymentId = paymentId;
        this.productCode = productCode;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalPurchaseAsJsonText() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
