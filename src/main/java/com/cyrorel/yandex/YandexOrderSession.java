/*
 * Builds the request that creates a card order on the billing server from the cached host, account
 * id, server id and product id plus the local IP. All of the work happens in the constructor,
 * which ends with buildParamPair after every pair is added.
 */
package com.cyrorel.yandex;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class YandexOrderSession extends BillingAbroadHttpSession {


    public YandexOrderSession() {
        DataCache dataCache = DataCache.getInstance();
		/*
		 * Host
		 */
        String hostAbroad = dataCache.hostParams.hostAbroad;
        String address = String.format("http://%s/json/payment/points/order/card/create.post", hostAbroad);

        //请求地址
        this.setAddress(address);
		/*
		 * 添加表单数据
		 */
        this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        this.addBillingPair("serverId", dataCache.serverId);
        this.addBillingPair("paymentId", "40");
        // The cached product id is sent here as cardCode, the same value that the consume session
        // sends as productId.
        this.addBillingPair("cardCode", dataCache.importParams.productId);
        this.addBillingPair("number", "1");
        this.addBillingPair("clientIp", BillingUtil.getLocalIp());

        this.buildParamPair();
    }


}
