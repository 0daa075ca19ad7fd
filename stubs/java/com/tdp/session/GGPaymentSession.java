/*
 * Stand-in for the GoodGame wallet SDK (com.tdp): keeps the application id and secret that
 * GGWallet pays for. Not the real library.
 */
package com.tdp.session;

public class GGPaymentSession {
    private static String appId;

    public GGPaymentSession(String appId, String secretKey) {
        GGPaymentSession.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }
}
