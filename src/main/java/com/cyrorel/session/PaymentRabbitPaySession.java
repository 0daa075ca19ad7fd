package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

import java.util.List;
import java.util.Map;

/**
 * 兔兔币支付: pays the current order from the account's balances. Each entry of the list gives a
 * pay type and the amount taken from it; dataInfo holds flat strings only, so the pay types and the
 * amounts go as two comma lists in the same order. mobile and captcha are sent only when set (the
 * SMS check of pay types that need it).
 */
public class PaymentRabbitPaySession extends BillingDataInfoHttpSession {
    public PaymentRabbitPaySession(String mobile, String captcha, List<Map<String, String>> list) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/payAccountBalance.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        StringBuilder payTypeIds = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        for (Map<String, String> map : list) {
            if (payTypeIds.length() > 0) {
                payTypeIds.append(",");
                amounts.append(",");
            }
            payTypeIds.append(map.get("payTypeId"));
            amounts.append(map.get("amount"));
        }

        addBillingPair("uuid", BillingEncode.enCode(BillingUtil.getUUID(), "GBK"));
        addBillingPair("sessionId", BillingEncode.enCode(BillingSessionHttpApp.sessionId, "GBK"));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("orderNo", dataCache.importParams.order);
        addBillingPair("payTypeId", payTypeIds.toString());
        addBillingPair("amount", amounts.toString());
        addBillingPair("mobile", mobile);
        addBillingPair("captcha", captcha);
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        if (DataCache.getInstance().isSandbox) {
            return BillingSecurity.securitySandbox2;
        }
        return BillingSecurity.security;
    }
}
