/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): a payment request for
 * the QQ app.
 */
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

public class PayApi {
    public String appId;
    public String bargainorId;
    public String callbackScheme;
    public String nonce;
    public String pubAcc;
    public String pubAccHint;
    public String serialNumber;
    public String sig;
    public String sigType;
    public long timeStamp;
    public String tokenId;

    /** True when every field the QQ app needs to pay is set. */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(callbackScheme) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(sig)
                && !TextUtils.isEmpty(tokenId) && timeStamp > 0;
    }
}
