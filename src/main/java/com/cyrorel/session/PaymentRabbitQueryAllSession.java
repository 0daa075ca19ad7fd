/*
 * Fetches every currency configuration from the business host and parses it into a list. The
 * constructor sends fixed type and gameId values, so the request does not depend on the current
 * account. Response walks the data array and hands each element, read as a string, to Data. Data
 * pulls out the currency id, an sms flag and a set of game ids.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.response.AbstractBaseResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询所有货币配置
 */
public class PaymentRabbitQueryAllSession extends BillingDataInfoHttpSession{
    public PaymentRabbitQueryAllSession(){
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/fbi/passport/queryAllCurrencyConf.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // Both values are constants, unlike PaymentRabbitQueryAmountSession, which takes its
        // gameId from DataCache.
        addBillingPair("type", "5");
        addBillingPair("gameId", "36");
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        DataCache dataCache = DataCache.getInstance();
        BillingSecurity security;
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
            // The list is created before parsing, so getList returns an empty list rather than
            // null when the code is not 1 or parsing fails.
            list = new ArrayList<Data>();
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    // getJSONArray throws when data is missing or is not an array, and the catch
                    // then leaves the list empty.
                    JSONArray array = json.getJSONArray("data");
                    list.clear();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element goes to Data as a string. Data catches its own parse
                        // errors, so an element that fails there is still added with whatever
                        // fields it reached.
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
            private String currencyId;
            private boolean sms;
            private Set<String> games;

            public Data(String dataJson){
                // Starts empty, so getGames never returns null when games is absent.
                games = new HashSet<String>();
                try {
                    JSONObject json = new JSONObject(dataJson);
                    if(json.has("currencyId")){
                        currencyId = json.getString("currencyId");
                    }
                    if (json.has("sms")){
                        // True only for the string "1". A missing key or any other value leaves it
                        // false.
                        sms = json.getString("sms").equals("1");
                    }
                    if(json.has("games")) {
                        games = new HashSet<String>();
                        // Splits on commas. For example, "3,5,3" gives the set {3, 5} because
                        // duplicates collapse, and an empty string gives a set holding one empty
                        // string.
                        String[] gamelist = json.getString("games").split(",");
                        for(String game : gamelist){
                            games.add(game);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public String getCurrencyId() {
                return currencyId;
            }

            public boolean isSms() {
                return sms;
            }

            public Set<String> getGames() {
                return games;
            }
        }
    }
}
