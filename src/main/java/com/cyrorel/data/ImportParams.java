/*
 * A plain holder of one order's product data, extra values and the callback to report to; only
 * adId has a non-null default.
 */
package com.cyrorel.data;

import android.os.Bundle;

import com.cyrorel.BillingCallback;

public class ImportParams
{
    public String adId = "";

    public String order;
    public String productId;
    public String productName;
    public String productPrice;
    public String productPoint;
    public String productCurrency;

    public Bundle extra;

    public BillingCallback billingCallback;
}
