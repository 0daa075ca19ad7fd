/*
 * Logs in by device and phone number in one http call to the business host. init adds extendValue,
 * gameId and version as given, and uuid and imsi encoded with gbk. The mobile number is added as
 * an MD5 hash that is then gbk-encoded, and buildParamPair runs last.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

/**
 * 一键登录
 */
public class OneKeyToLoginSession extends BillingDataInfoHttpSession{
    public OneKeyToLoginSession(String extendValue, String gameId, String uuid, String imsi, String mobileNo, String version) {
        init(extendValue, gameId, uuid, imsi, mobileNo, version);
    }

    private void init(String extendValue, String gameId, String uuid, String imsi, String mobileNo, String version){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/oneKeyToLogin/loginb.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("extendValue", extendValue);
        addBillingPair("gameId", gameId);
        addBillingPair("uuid", BillingEncode.enCode(uuid, "gbk"));
        addBillingPair("imsi", BillingEncode.enCode(imsi, "gbk"));
        // 传递的是 md5 值
        mobileNo = BillingEncode.MD5(mobileNo);
        // Encoding runs on the hash string, not on the raw number, so the raw number never appears
        // in the request.
        addBillingPair("mobileNo", BillingEncode.enCode(mobileNo, "gbk"));
        addBillingPair("version", version);
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        // Sandbox mode selects securitySandbox2, and the production set is used otherwise.
        if(dataCache.isSandbox){
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }
}
