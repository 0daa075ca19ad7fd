/*
 * Builds the request that reports a completed store purchase to the billing server. The
 * constructor sets the consume address from the cached host, then adds the account id, the
 * purchase's order id, package, token and payload, the cached product id, the given access token
 * and the local IP. It ends with buildParamPair, so the session is fully set up once constructed.
 */
package com.cyrorel.yandex;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexConsumeSession extends BillingAbroadHttpSession {

    public YandexConsumeSession(Purchase purchase, String access_token) {
        DataCache dataCache = DataCache.getInstance();
		/*
		 * Host
		 */
        String hostAbroad = dataCache.hostParams.hostAbroad;
        String address = String.format("http://%s/json/payment/yandex/consume.post", hostAbroad);

        //请求地址
        this.setAddress(address);

		/*
		 * 添加表单数据
		 */
        this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());

        this.addBillingPair("orderId", purchase.getOrderId());
        this.addBillingPair("packageName", purchase.getPackageName());
        // The product id comes from the cache, not from the purchase, so the cache must already
        // hold the product being consumed.
        this.addBillingPair("productId", dataCache.importParams.productId);
        this.addBillingPair("purchaseToken", purchase.getToken());
        this.addBillingPair("developerPayload", purchase.getDeveloperPayload());
        this.addBillingPair("access_token", access_token);
        this.addBillingPair("clientIp", BillingUtil.getLocalIp());

        this.buildParamPair();
    }
}
