/*
 * Asks the business host for an account's eps status and turns the reply into a boolean. The
 * account defaults to the current one from AccountManager. init sets the address and a GBK-encoded
 * userName, then calls buildParamPair.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询防沉迷
 */
public class EpsQuerySession extends BillingDataInfoHttpSession{

    public EpsQuerySession(){
        String account = AccountManager.getCurrentAccount().getAccount();
        init(account);
    }

    public EpsQuerySession(String account){
        init(account);
    }

    private void init(String account){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/queryUserEps.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // userName is the only pair sent, and it is encoded the same way as in EpsAuthSession.
        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        // Uses securitySandbox2 in sandbox mode and the production set otherwise.
        if(dataCache.isSandbox){
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }

    public static class Response extends AbstractBaseResponse {
        private boolean isEps;

        public Response(String responseJson) {
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    if(json.has("eps")){
                        // isEps is true only for the string "1". A value such as "0", a missing
                        // key, a code other than 1 or a parse error all leave it false.
                        isEps = json.getString("eps").equals("1");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public boolean isEps() {
            return isEps;
        }
    }
}
