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
 * 查询一个工单的对话记录
 */
public class WorkRecordLogSession extends BillingDataInfoHttpSession {

    private String workformId;

    public WorkRecordLogSession(String workformId) {
        this.workformId = workformId;
        DataCache dataCache = DataCache.getInstance();
        String account = AccountManager.getCurrentAccount().getAccount();
        String url = String.format("http://%s/fbi/passport/workform/log.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        addBillingPair("workformId", workformId);
        buildParamPair();
    }

    public String getWorkformId() {
        return workformId;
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
        private List<RecordLog> recordLogs = new ArrayList<RecordLog>();

        public JsonData(String responseJson) {
            setResponseJson(responseJson);
            try {
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    if(json.has("list")){
                        JSONArray array = json.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            RecordLog recordLog = new RecordLog();
                            recordLog.setContent(item.optString("content"));
                            recordLog.setType(item.optString("type"));
                            recordLogs.add(recordLog);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public List<RecordLog> getRecordLogs() {
            return recordLogs;
        }

        public static class RecordLog {
            /** 类型: 1-玩家提问 2-客服回复 */
            public static final String TYPE_MINE = "1";

            private String content;
            private String type;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setOperateDate(String operateDate) {
            }

            public boolean getTypeIsMine() {
                return TYPE_MINE.equals(type);
            }
        }
    }
}
