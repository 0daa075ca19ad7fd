/*
 * Looks up a subscriber by IMSI on the business host. init sets the address, adds the IMSI encoded
 * with the gbk charset name as the only billing pair, and then calls buildParamPair.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

/**
 * 通过 imsi 查询
 */
public class ImsiQuerySession extends BillingDataInfoHttpSession{
    public ImsiQuerySession(String imsi) {
        init(imsi);
    }

    private void init(String imsi){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/mobile/queryImsi.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // The parameter is replaced by its encoded form, so the raw IMSI is never added as a pair.
        imsi = BillingEncode.enCode(imsi, "gbk");
        addBillingPair("imsi", imsi);

        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        if(dataCache.isSandbox){
            // Uses securitySandbox2 in sandbox mode, as the other business-host sessions do.
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
