/*
 * Requests a new order number from the payment host and reads it back. The constructor sets the
 * address and adds platformid and serverid. It then calls the overridden buildParamPair, which
 * appends the access id and type from getSecurity, copies every billing pair into the request
 * params and adds a sign built over that same pair list. The nested Response pulls orderno out of
 * the reply when its code is 1.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;
import com.cyrorel.net.HttpPair;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderSession extends BillingTreeArrayHttpSession{
    public CreateOrderSession(){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/payment/orderno/create", dataCache.hostParams.hostImprest);
        setAddress(url);

        // These pairs are added before buildParamPair runs, so they end up both in the sent params
        // and in the list the sign is built from.
        addBillingPair("platformid", "007");
        addBillingPair("serverid", dataCache.serverId);
        buildParamPair();
    }

    @Override
    public void buildParamPair() {
        BillingSecurity security = getSecurity();
        // The credentials are added as billing pairs rather than plain params, so they are also
        // covered by the sign computed below.
        addBillingPair("accessid", security.accessId);
        addBillingPair("accesstype", security.accessType);

        for(HttpPair pair : getBillingPairList()){
            addParam(pair.getName(), pair.getValue());
        }
        // sign is added as a param only, after the loop, so it is not part of the list it is
        // computed from.
        addParam("sign", buildSign(security,getBillingPairList()));
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        if(dataCache.isSandbox){
            // Sandbox mode uses securitySandbox3 here, where every other session in these files
            // uses securitySandbox2.
            security = BillingSecurity.securitySandbox3;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }

    public static class Response extends AbstractBaseResponse {
        private String orderNo;
        public Response(String responseJson) {
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    if(json.has("data")){
                        // The value of data is read as a string and parsed again as its own
                        // object. orderNo stays null when the code is not 1, either key is
                        // missing, or parsing throws, because the exception is only printed.
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        if(dataObj.has("orderno")){
                            orderNo = dataObj.getString("orderno");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getOrderNo() {
            return orderNo;
        }
    }
}
