/*
 * Part of the stand-in server (see StubServer): the routes of payment at home. It serves the
 * payment platform list, makes orders (a new number each time) and the order replies each platform
 * needs, and keeps the rabbit-coin currencies and each user's balances, which a payment lowers
 * after the SMS code check of the currencies that ask for one.
 */
package com.cyrorel.stub;

import static com.cyrorel.stub.StubServer.fail;
import static com.cyrorel.stub.StubServer.need;
import static com.cyrorel.stub.StubServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PaymentRoutes {

    /** The platforms the list offers, in display order: id and name. */
    public static final String[][] PLATFORMS = {
            {"600", "支付宝"}, {"601", "财付通"}, {"605", "QQ钱包"}, {"10000", "兔兔币"}};

    /**
     * Rabbit-coin currencies by pay type id: name, "1" when paying with it needs an SMS code, the
     * game ids it pays for, its end time. "o" is the coin itself. A user's balance of each is kept
     * in User.extra under "rabbit." + id.
     */
    public static final Map<String, String[]> currencies = new LinkedHashMap<String, String[]>();

    /** Orders by number: the fields they were made and paid with ("paid" is "1" once paid). */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();

    private static final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());

    static {
        currencies.put("o", new String[] {"兔兔币", "0", "36", "2099-12-31 23:59:59"});
        currencies.put("5", new String[] {"兔兔礼券", "1", "36", "2099-12-31 23:59:59"});
    }

    private PaymentRoutes() {
    }

    static void register() {
        StubServer.route("/imprest/mobile3/payment-platform-android-1.0.js", p -> platforms());
        StubServer.route("/api/payment/orderno/create", p -> {
            need(p, "serverid");
            return newOrder(p);
        });
        StubServer.route("/api/imprest/orderno/create", p -> {
            need(p, "aid");
            need(p, "partnerid");
            need(p, "serverid");
            return newOrder(p);
        });
        StubServer.route("/api/payment/json", PaymentRoutes::payment);
        StubServer.route("/fbi/passport/queryCurrencyConf.do", p -> {
            String[] currency = currencies.get(need(p, "currency"));
            if (currency == null) {
                return fail(-2, "未知币种");
            }
            return ok().put("data", new JSONObject().put("sms", currency[1]).put("games", currency[2]));
        });
        StubServer.route("/fbi/passport/queryAllCurrencyConf.do", p -> {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String[]> e : currencies.entrySet()) {
                if (!e.getKey().equals("o")) {
                    data.put(new JSONObject().put("currencyId", e.getKey()).put("sms", e.getValue()[1])
                            .put("games", e.getValue()[2]));
                }
            }
            return ok().put("data", data);
        });
        StubServer.route("/fbi/passport/queryAccountBalanceFull.do", PaymentRoutes::balances);
        StubServer.route("/fbi/passport/sendMobileSmsCode.do", p -> {
            StubServer.User user = StubServer.userByAid(need(p, "aid"));
            if (user == null || !user.mobile.equals(need(p, "mobile"))) {
                return fail(-2, "手机号未绑定");
            }
            StubServer.issueCode(user.mobile);
            return ok();
        });
        StubServer.route("/fbi/passport/payAccountBalance.do", PaymentRoutes::payBalance);
    }

    private static JSONObject platforms() throws Exception {
        JSONArray indexs = new JSONArray();
        JSONObject platforms = new JSONObject();
        for (int i = 0; i < PLATFORMS.length; i++) {
            String index = String.valueOf(i + 1);
            indexs.put(index);
            platforms.put(index, new JSONObject().put("platformId", PLATFORMS[i][0]).put("name", PLATFORMS[i][1]));
        }
        return new JSONObject().put("indexs", indexs).put("platforms", platforms);
    }

    private static JSONObject newOrder(Map<String, String> params) throws Exception {
        String orderNo = "S" + nextOrder.incrementAndGet();
        orders.put(orderNo, new ConcurrentHashMap<String, String>(params));
        return ok().put("data", new JSONObject().put("orderno", orderNo));
    }

    /** The order reply of one platform, as the client that platform launches reads it. */
    private static JSONObject payment(Map<String, String> p) throws Exception {
        String orderNo = need(p, "orderno");
        String platformId = need(p, "platformid");
        String money = need(p, "money");
        need(p, "account");
        orders.computeIfAbsent(orderNo, k -> new ConcurrentHashMap<String, String>()).putAll(p);
        JSONObject params = new JSONObject();
        JSONObject data = new JSONObject().put("paymentParams", params);
        String trade = "out_trade_no=" + orderNo + "&total_fee=" + money;
        switch (platformId) {
        case "600":
            params.put("source", trade);
            break;
        case "601":
            data.put("payUrl", "http://tenpay.example/gateway");
            params.put("orderno", orderNo).put("money", money);
            break;
        case "605":
            params.put("tokenId", "T" + orderNo).put("sigMap", new JSONObject().put("appId", "qqwallet-app")
                    .put("bargainorId", "qqwallet-bargainor").put("nonce", UUID.randomUUID().toString())
                    .put("sig", UUID.randomUUID().toString()));
            break;
        case "479":
            params.put("unionMobilePayImprestSubmit", "tn=" + orderNo + "&" + trade);
            break;
        default:
            break;
        }
        return ok().put("data", data);
    }

    private static JSONObject balances(Map<String, String> p) throws Exception {
        StubServer.User user = sessionUser(p);
        if (user == null) {
            return fail(13126, "会话已过期");
        }
        String sessionId = URLDecoder.decode(p.get("sessionId"), "GBK");
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String[]> e : currencies.entrySet()) {
            data.put(new JSONObject().put("payTypeName", e.getValue()[0]).put("payTypeId", e.getKey())
                    .put("amount", user.extra.getOrDefault("rabbit." + e.getKey(), "0"))
                    .put("endTime", e.getValue()[3]));
        }
        return ok().put("data", data).put("sessionId", sessionId);
    }

    private static JSONObject payBalance(Map<String, String> p) throws Exception {
        StubServer.User user = sessionUser(p);
        if (user == null) {
            return fail(13126, "会话已过期");
        }
        String sessionId = URLDecoder.decode(p.get("sessionId"), "GBK");
        String orderNo = need(p, "orderNo");
        String[] types = need(p, "payTypeId").split(",");
        String[] amounts = need(p, "amount").split(",");
        if (types.length != amounts.length) {
            return fail(-2, "参数错误").put("sessionId", sessionId);
        }
        boolean sms = false;
        for (int i = 0; i < types.length; i++) {
            String[] currency = currencies.get(types[i]);
            if (currency == null) {
                return fail(-2, "未知币种").put("sessionId", sessionId);
            }
            BigDecimal balance = new BigDecimal(user.extra.getOrDefault("rabbit." + types[i], "0"));
            if (balance.compareTo(new BigDecimal(amounts[i])) < 0) {
                return fail(-3, "余额不足").put("sessionId", sessionId);
            }
            sms |= currency[1].equals("1");
        }
        if (sms && !(user.mobile.equals(p.get("mobile")) && StubServer.takeCode(user.mobile, p.get("captcha")))) {
            return fail(-4, "验证码错误").put("sessionId", sessionId);
        }
        for (int i = 0; i < types.length; i++) {
            BigDecimal balance = new BigDecimal(user.extra.getOrDefault("rabbit." + types[i], "0"));
            user.extra.put("rabbit." + types[i], balance.subtract(new BigDecimal(amounts[i])).stripTrailingZeros().toPlainString());
        }
        orders.computeIfAbsent(orderNo, k -> new ConcurrentHashMap<String, String>()).put("paid", "1");
        return ok().put("sessionId", sessionId);
    }

    /** The user of the login session the request carries when it is the aid's, or null. */
    private static StubServer.User sessionUser(Map<String, String> p) throws Exception {
        StubServer.User user = AccountRoutes.sessionUser(URLDecoder.decode(need(p, "sessionId"), "GBK"));
        return user != null && user.aid.equals(need(p, "aid")) ? user : null;
    }
}
