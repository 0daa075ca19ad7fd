/*
 * Stand-in for the QQ wallet open-pay SDK (com.tencent.mobileqq.openpay), with only the members
 * PaymentLogic calls. Not the real SDK: no QQ app is reached. It reports QQ as not installed unless
 * a test's own call to setMobileQQInstalled(true) installs it. In the QQ app's place, execApi
 * answers the way QQ does, with a VIEW intent to the caller's callbackScheme carrying the result,
 * which handleIntent then reads back: unpaid (cancelled by the user) unless a test's own call to
 * setPaid(true) sets the next payment as made.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {

    private static final String EXTRA_API = "openpay.apiName";
    private static final String EXTRA_SERIAL = "openpay.serialNumber";
    private static final String EXTRA_CODE = "openpay.retCode";
    private static final String EXTRA_MESSAGE = "openpay.retMsg";

    private static boolean installed;
    private static boolean paid;

    public static void setMobileQQInstalled(boolean installed) {
        OpenApiFactory.installed = installed;
    }

    /** Sets whether the next payment is made; it holds for one payment only. */
    public static void setPaid(boolean paid) {
        OpenApiFactory.paid = paid;
    }

    public static IOpenApi getInstance(final Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra(EXTRA_API)) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = intent.getStringExtra(EXTRA_API);
                response.serialNumber = intent.getStringExtra(EXTRA_SERIAL);
                response.retCode = intent.getIntExtra(EXTRA_CODE, -1);
                response.retMsg = intent.getStringExtra(EXTRA_MESSAGE);
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean isMobileQQInstalled() {
                return installed;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return installed && "pay".equals(apiName);
            }

            @Override
            public boolean execApi(PayApi api) {
                if (!installed || !api.checkParams()) {
                    return false;
                }
                boolean made = paid;
                paid = false;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
                intent.putExtra(EXTRA_API, "pay");
                intent.putExtra(EXTRA_SERIAL, api.serialNumber);
                intent.putExtra(EXTRA_CODE, made ? 0 : -1);
                intent.putExtra(EXTRA_MESSAGE, made ? "支付成功" : "用户取消支付");
                context.startActivity(intent);
                return true;
            }
        };
    }
}
