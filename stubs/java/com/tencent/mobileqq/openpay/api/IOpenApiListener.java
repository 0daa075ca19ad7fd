/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay): the listener
 * handleIntent reports the QQ app's answer to.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
