/*
 * Builds the request that opens a new work form from a first question, and parses the new form's
 * id from the reply. The constructor derives a title from the content and stamps a local creation
 * time. It then sends the GBK-encoded user name, title and content with gameId, serverId and
 * areaId read from DataCache, and calls buildParamPair last. getSecurity chooses the sandbox or
 * normal credentials on each call.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新建工单(第一次提问)，需要先查到区服 areaId
 */
public class WorkSaveSession extends BillingDataInfoHttpSession {

    /** 标题取问题的前几个字 */
    private static final int TITLE_LENGTH = 20;

    private String title;
    private String content;
    private String createDate;

    public WorkSaveSession(String content) {
        this.content = content;
        // content must not be null. A 25-character question gives a title of its first 20
        // characters, and one of 20 or fewer is used whole.
        this.title = content.length() > TITLE_LENGTH ? content.substring(0, TITLE_LENGTH) : content;
        // The time is kept only for getCreateDate and is not added as a pair.
        this.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        DataCache dataCache = DataCache.getInstance();
        String account = AccountManager.getCurrentAccount().getAccount();
        String url = String.format("http://%s/fbi/passport/workform/save.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        addBillingPair("gameId", dataCache.gameId);
        addBillingPair("serverId", dataCache.serverId);
        // The ids are read from DataCache when the session is built, so they must be set there
        // before construction.
        addBillingPair("areaId", dataCache.areaId);
        addBillingPair("title", BillingEncode.enCode(title, "GBK"));
        addBillingPair("content", BillingEncode.enCode(content, "GBK"));
        buildParamPair();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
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
        private String id;

        public JsonData(String responseJson) {
            setResponseJson(responseJson);
            try {
                // id stays null unless the code is 1 and the reply has a "workformId" key.
                if(getCode() == 1){
                    JSONObject json = new JSONObject(responseJson);
                    if(json.has("workformId")){
                        id = json.getString("workformId");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** 新工单的 id */
        public String getId() {
            return id;
        }
    }
}
