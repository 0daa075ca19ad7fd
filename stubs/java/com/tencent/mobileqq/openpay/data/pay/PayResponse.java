/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the QQ app's answer to
 * a payment; retCode 0 is paid.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String apiName;
    public String serialNumber;
    public int retCode;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
