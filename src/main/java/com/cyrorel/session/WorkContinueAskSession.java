/*
 * Builds the request that adds a follow-up question to an open work form. The constructor stamps
 * operateDate and posts the user name, form id and text to workform/ask.do. getType and
 * getOperateDate describe the question with the TYPE_MINE constant used by WorkRecordLogSession's
 * records.
 */
package com.cyrorel.session;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingDataInfoHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSecurity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 对处理中的工单继续提问
 */
public class WorkContinueAskSession extends BillingDataInfoHttpSession {

    /**
     * Set once in the constructor, before the request is sent, so it records when the session was
     * built rather than when the server replied.
     */
    private String operateDate;

    public WorkContinueAskSession(String workformId, String content) {
        // The pattern always yields 19 characters in the default time zone; Locale.US keeps the
        // digits ASCII.
        this.operateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        DataCache dataCache = DataCache.getInstance();
        String account = AccountManager.getCurrentAccount().getAccount();
        String url = String.format("http://%s/fbi/passport/workform/ask.do", dataCache.hostParams.hostBusiness);
        setAddress(url);

        // The account name and the content are GBK-encoded; workformId goes in as given.
        addBillingPair("userName", BillingEncode.enCode(account, "GBK"));
        addBillingPair("workformId", workformId);
        addBillingPair("content", BillingEncode.enCode(content, "GBK"));
        buildParamPair();
    }

    /** 记录的类型: 玩家提问 */
    public String getType() {
        // Always TYPE_MINE, because this session only ever carries the user's own question.
        return WorkRecordLogSession.JsonData.RecordLog.TYPE_MINE;
    }

    public String getOperateDate() {
        return operateDate;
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
}
