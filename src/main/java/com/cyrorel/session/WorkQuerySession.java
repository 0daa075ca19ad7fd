package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询工单(客服提问)，最新的在前
 */
public class WorkQuerySession extends BillingDataInfoHttpSession {

    /**
     * @param start 从第几条开始
     * @param limit 最多返回几条
     */
    public WorkQuerySession(int start, int limit) {
        DataCache dataCache = DataCache.getInstance();
        String account = AccountManager.getCurrentAccount().getAccount();
        String url = String.format("http://%s/fbi/passport/workform/query.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("start", String.valueOf(start));
        addBillingPair("limit", String.valueOf(limit));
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

    public static class JsonData extends AbstractBaseResponse {
        private int total;
        private List<Problem> problems = new ArrayList<Problem>();

        public JsonData(String responseJson) {
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    if(json.has("total")){
                        total = Integer.parseInt(json.getString("total"));
                    }
                    if(json.has("list")){
                        JSONArray array = json.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            Problem problem = new Problem();
                            problem.setId(item.optString("id"));
                            problem.setState(item.optString("state"));
                            problem.setContent(item.optString("content"));
                            problems.add(problem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** 工单总数 */
        public int getTotal() {
            return total;
        }

        public List<Problem> getProblems() {
            return problems;
        }

        public static class Problem {
            /** 状态: 1-处理中 2-已结束 */
            public static final String STATE_FINISH = "2";

            private String id;
            private String state;
            private String content;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setTitle(String title) {
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCreateDate(String createDate) {
            }

            public boolean getStateIsFinish() {
                return STATE_FINISH.equals(state);
            }
        }
    }
}
