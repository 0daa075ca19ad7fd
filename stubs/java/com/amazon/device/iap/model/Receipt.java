/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), with only the members
 * the SDK calls; see PurchasingService. Not the real library.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public class Receipt {
    private final String receiptId;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(String receiptId, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public boolean isCanceled() {
        return false;
    }
}
