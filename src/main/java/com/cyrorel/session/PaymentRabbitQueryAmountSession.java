/*
 * Fetches the current account's balances from the business host, one entry per pay type. The
 * constructor combines the device uuid, the global sessionId and the current account's aid with a
 * fixed queryGameId and the logged-in gameId from DataCache. It also adds fixed payTypeId and
 * areaId values. Response parses the data array into Data items that keep the name, id, amount and
 * date part of endTime, all as strings.
 */
package com.cyrorel.session;

import android.text.TextUtils;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询账户余额
 */
public class PaymentRabbitQueryAmountSession extends BillingDataInfoHttpSession{
    public PaymentRabbitQueryAmountSession(){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/queryAccountBalanceFull.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // uuid and sessionId are GBK-encoded, while aid and the remaining values are sent as
        // given.
        addBillingPair("uuid", BillingEncode.enCode(BillingUtil.getUUID(), "GBK"));
        addBillingPair("sessionId", BillingEncode.enCode(BillingSessionHttpApp.sessionId, "GBK"));
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        // queryGameId is a constant and gameId comes from DataCache, so the two can differ.
        addBillingPair("queryGameId", "36");
        addBillingPair("gameId", dataCache.gameId); //登录的gameId
        addBillingPair("payTypeId", "-1");
        addBillingPair("areaId", "0");
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
        // Chosen on each call from isSandbox: securitySandbox2 in sandbox mode, otherwise the
        // production set.
        if(dataCache.isSandbox){
            security = BillingSecurity.securitySandbox2;
        }else{
            security = BillingSecurity.security;
        }
        return security;
    }

    public static class Response extends AbstractBaseResponse {
        private List<Data> list;

        public Response(String responseJson) {
            // Never null: the list stays empty when the code is not 1, data is missing, or parsing
            // throws.
            list = new ArrayList<Data>();
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    JSONArray array = json.getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // An element whose own parsing fails inside Data is still added, holding
                        // the fields read before the error.
                        list.add(new Data(array.getString(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public List<Data> getList() {
            return list;
        }

        public static class Data{
            private String payTypeName;
            private String payTypeId;
            /**
             * Kept as the server's text, and nothing here converts it to a number.
             */
            private String amount;
            private String endTime;

            public Data(String dataJson){
                try {
                    // Each field stays null when its key is absent or when parsing throws before
                    // reaching it.
                    JSONObject json = new JSONObject(dataJson);
                    if(json.has("payTypeName")){
                        payTypeName = json.getString("payTypeName");
                    }
                    if(json.has("payTypeId")){
                        payTypeId = json.getString("payTypeId");
                    }
                    if(json.has("amount")){
                        amount = json.getString("amount");
                    }
                    if(json.has("endTime")){
                        endTime = json.getString("endTime");
                        // 只保留日期部分
                        if(!TextUtils.isEmpty(endTime)){
                            endTime = endTime.split(" ")[0];
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public String getPayTypeName() {
                return payTypeName;
            }

            public String getPayTypeId() {
                return payTypeId;
            }

            public String getAmount() {
                return amount;
            }

            public String getEndTime() {
                return endTime;
            }
        }
    }
}
