/*
 * Stand-in for the GoodGame wallet SDK (com.tdp), with only the members the SDK calls; see
 * GGWallet. Not the real library.
 */
package com.tdp.session;

public class GGPaymentSession {
    public GGPaymentSession(String appId, String secretKey) {
    }
}
