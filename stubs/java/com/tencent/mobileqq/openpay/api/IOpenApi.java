/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay), with only the members
 * PaymentLogic calls; see OpenApiFactory for what it does in place of the QQ app.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);
}
