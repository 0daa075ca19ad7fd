/*
 * Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap), with only the members
 * the SDK calls; see PurchasingService. Not the real library.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
