/*
 * Part of the stand-in server (see StubServer): the routes of one area of the SDK.
 * Abroad payment: the channel list per billing version, orders, and each store's save and consume,
 * keyed by the order number. An order goes created -> saved -> consumed; saving it again answers
 * 7003 (already saved), consuming an order that was not saved answers 7002.
 */
package com.cyrorel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes added by register() read request fields through StubServer.need and answer JSON built by
 * StubServer.ok or StubServer.fail. Orders live in the static map, which every request shares.
 * Each order is filed under "A" followed by 10000000 plus a counter, so the first is A10000001. An
 * order is found only when the request's aid matches the aid that created it; any other aid gets
 * the same 7001 as an unknown number. MyCard consumes only after myCardAuth has set an auth code,
 * and GoodGame consumes without a save.
 */
final class AbroadPaymentRoutes {

    /** An abroad order: who ordered what, through which channel, and how far it went. */
    static final class Order {
        String aid;
        String paymentId;
        String productId;
        String state = "created";
        String receipt;
        String authCode;
    }

    static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private static int nextOrder = 1;

    private static final String[][] CHANNELS = {
        {"100", "Google Play"}, {"101", "Amazon"}, {"102", "Yandex"}, {"103", "Naver"}, {"104", "ONE store"},
        {"200", "MOL Wallet"}, {"201", "MOL PIN"}, {"202", "MOL Easy2Pay"}, {"203", "GoodGame"},
        {"204", "MyCard"}, {"205", "Easy2Pay"},
    };

    private AbroadPaymentRoutes() {
    }

    static void register() {
        StubServer.route("/json/payment/platform/list.post", AbroadPaymentRoutes::channels);
        StubServer.route("/json/payment/points/order/card/create.post", AbroadPaymentRoutes::createOrder);
        StubServer.route("/actionimp.json", p -> StubServer.ok());
        for (String store : new String[] {"google", "yandex", "amazon", "naver", "onestore"}) {
            StubServer.route("/json/payment/" + store + "/save.post", p -> save(p, store));
            StubServer.route("/json/payment/" + store + "/consume.post", p -> consume(p, store));
        }
        StubServer.route("/json/payment/mycard/auth.post", AbroadPaymentRoutes::myCardAuth);
        StubServer.route("/json/payment/mycard/consume.post", p -> consume(p, "mycard"));
        StubServer.route("/json/payment/goodgame/consume.post", p -> consume(p, "goodgame"));
    }

    /** The channels a billing version pays with, as BillingFunction.hasPaymentId allows them. */
    static List<String> channelsOf(String version) {
        switch (version) {
        case "BUTTERFLY_MORE_PAYMENT":
            return Arrays.asList("100", "200", "201", "202", "203", "204", "205");
        case "BUTTERFLY_GOOGLE": case "BUTTERFLY_GOOGLE_JAPAN": case "GOOGLE": case "GOOGLE_RUSSIA": case "GOOGLE_KOREA":
            return Arrays.asList("100");
        case "AMAZON":
            return Arrays.asList("101");
        case "YANDEX":
            return Arrays.asList("102");
        case "NAVER":
            return Arrays.asList("103");
        case "ONE_STORE":
            return Arrays.asList("104");
        default:
            return Arrays.asList();
        }
    }

    private static JSONObject channels(Map<String, String> p) throws Exception {
        List<String> ids = channelsOf(StubServer.need(p, "version"));
        JSONArray indexs = new JSONArray();
        JSONObject platforms = new JSONObject();
        for (String[] channel : CHANNELS) {
            if (ids.contains(channel[0])) {
                indexs.put(channel[0]);
                platforms.put(channel[0], new JSONObject().put("platformId", channel[0]).put("name", channel[1]));
            }
        }
        return StubServer.ok().put("indexs", indexs).put("platforms", platforms);
    }

    private static JSONObject createOrder(Map<String, String> p) throws Exception {
        Order order = new Order();
        order.aid = StubServer.need(p, "aid");
        order.paymentId = StubServer.need(p, "paymentId");
        order.productId = StubServer.need(p, "cardCode");
        String orderNo;
        synchronized (AbroadPaymentRoutes.class) {
            orderNo = "A" + (10000000 + nextOrder++);
        }
        orders.put(orderNo, order);
        return StubServer.ok().put("data", new JSONObject().put("orderNo", orderNo));
    }

    /** The order a store request names: by developerPayload (Google, Yandex) or orderNo. */
    private static String orderNo(Map<String, String> p, String store) {
        return StubServer.need(p, store.equals("google") || store.equals("yandex") ? "developerPayload" : "orderNo");
    }

    private static Order order(Map<String, String> p, String orderNo) {
        Order order = orders.get(orderNo);
        return order != null && order.aid.equals(StubServer.need(p, "aid")) ? order : null;
    }

    private static JSONObject save(Map<String, String> p, String store) throws Exception {
        String orderNo = orderNo(p, store);
        String receipt = StubServer.need(p, store.equals("amazon") ? "receiptId"
                : store.equals("naver") ? "paymentId" : store.equals("onestore") ? "txid" : "purchaseToken");
        Order order = order(p, orderNo);
        if (order == null) {
            return StubServer.fail(7001, "unknown order " + orderNo);
        }
        synchronized (order) {
            if (!order.state.equals("created")) {
                return StubServer.fail(7003, "order " + orderNo + " is already saved");
            }
            order.state = "saved";
            order.receipt = receipt;
        }
        return StubServer.ok();
    }

    private static JSONObject consume(Map<String, String> p, String store) throws Exception {
        String orderNo = orderNo(p, store);
        if (store.equals("yandex")) {
            StubServer.need(p, "access_token");
        } else if (store.equals("goodgame")) {
            StubServer.need(p, "transactionId");
        }
        Order order = order(p, orderNo);
        if (order == null) {
            return StubServer.fail(7001, "unknown order " + orderNo);
        }
        synchronized (order) {
            boolean ready = store.equals("mycard") ? order.authCode != null
                    : store.equals("goodgame") || order.state.equals("saved");
            if (order.state.equals("consumed") || !ready) {
                return StubServer.fail(7002, "order " + orderNo + " cannot be consumed");
            }
            order.state = "consumed";
        }
        return StubServer.ok();
    }

    private static JSONObject myCardAuth(Map<String, String> p) throws Exception {
        String orderNo = StubServer.need(p, "orderNo");
        Order order = order(p, orderNo);
        if (order == null) {
            return StubServer.fail(7001, "unknown order " + orderNo);
        }
        order.authCode = "AUTH-" + orderNo;
        return StubServer.ok().put("data", new JSONObject().put("authCode", order.authCode));
    }
}
