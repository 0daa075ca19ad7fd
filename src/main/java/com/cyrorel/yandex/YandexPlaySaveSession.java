/*
 * Builds the server request that records a store purchase, with the current account id, the
 * purchase's order id, token and developer payload, and the device's local IP.
 */
package com.cyrorel.yandex;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexPlaySaveSession extends BillingAbroadHttpSession {

    public YandexPlaySaveSession(Purchase purchase) {

        DataCache dc = DataCache.getInstance();
        String host = dc.hostParams.hostAbroad;
        String address = String.format("https://%s/json/payment/yandex/save.post", host);
        setAddress(address);
        
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderId",purchase.getOrderId());
        addBillingPair("purchaseToken", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();

    }

}
