/*
 * Stand-in for the GoodGame wallet SDK (com.tdp), with only the members the SDK calls; see
 * GGWallet. Not the real library.
 */
package com.tdp.callbackGG;

public interface CallbackGGCoinListener {
    void SuccessPaybyGoodGamesCoin(String objReq);

    void FailurePaybyGoodGamesCoin(String msgError);
}
