/*
 * Builds the request to the imprest host that creates an order number for one user, partner and
 * server. The three ids are added as given, with no enCode. Unlike the other sessions here,
 * sandbox mode uses securitySandbox3.
 */
package com.cyrorel.session;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSecurity;
import com.cyrorel.net.BillingTreeArrayHttpSession;

/**
 * 创建厂商订单: the order of a partner's game for one user on one server. The reply carries the
 * order number like CreateOrderSession's.
 */
public class CreateImprestOrderSession extends BillingTreeArrayHttpSession {
    public CreateImprestOrderSession(String aid, String partnerId, String serverId) {
        DataCache dataCache = DataCache.getInstance();
        String url = String.format("http://%s/api/imprest/orderno/create", dataCache.hostParams.hostImprest);
        setAddress(url);

        addBillingPair("aid", aid);
        addBillingPair("partnerid", partnerId);
        addBillingPair("serverid", serverId);
        buildParamPair();
    }

    @Override
    public BillingSecurity getSecurity() {
        if (DataCache.getInstance().isSandbox) {
            return BillingSecurity.securitySandbox3;
        }
        return BillingSecurity.security;
    }

    /**
     * Response adds no parsing of its own; it passes the JSON to CreateOrderSession.Response, so
     * both replies are read the same way.
     */
    public static class Response extends CreateOrderSession.Response {
        public Response(String responseJson) {
            super(responseJson);
        }
    }
}
