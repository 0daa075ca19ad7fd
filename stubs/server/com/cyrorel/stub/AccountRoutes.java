/*
 * Part of the stand-in server (see StubServer): the account routes, those of every request
 * BillingInterface sends and of the login that BillingSessionHttpApp makes. A plain stand-in,
 * not the real service. Passwords arrive plain or as MD5 (as each session sends them) and are
 * kept as they arrive; a password matches in either form. A login starts the user's session
 * (extra "sessionId", the latest only); session-bound requests answer 13126 for any other
 * sessionId. Activation codes and cards are issued by whoever runs the
 * stand-in: StubServer.issueCode("active:" + gameId) and StubServer.issueCode("card:" + serverId).
 */
package com.cyrorel.stub;

import com.cyrorel.net.BillingEncode;
import com.cyrorel.stub.StubServer.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Every route except smsCodeSend is registered through on(), which turns a thrown Refused into
 * StubServer.fail with its code and message. Users are found in StubServer.users by account or by
 * aid, or by scanning all users for a mobile number or an extra value. Verification codes are
 * checked with StubServer.takeCode against the email, mobile or key they were issued for. Changing
 * an email or a mobile takes two steps: checking the old one sets an extra flag, which the change
 * requires and then removes.
 */
final class AccountRoutes {

    /** Paths of the hostSecurity requests carry the sandbox access id and type. */
    private static final String API = "/api/YOUR_SANDBOX_ACCESS_ID/1/";
    private static final int RECOMMEND_LIMIT = 10;
    private static final Random random = new Random();
    private static int sequence = 1000;

    private AccountRoutes() {
    }

    /** The user whose current session this is (extra "sessionId", set at login), or null. */
    static User sessionUser(String sessionId) {
        return sessionId == null ? null : byField("sessionId", sessionId);
    }

    static void register() {
        // ---- registration
        on("/ws/register.do?method=sdoRegisterPassport", p -> {
            User user = addNew(gbk(p, "userName"), StubServer.need(p, "pwd"));
            return StubServer.ok().put("aid", user.aid);
        });
        // answers a bare status: 0 bad parameters, 1 sent, 3 number already registered
        StubServer.route("/ws/register.do?method=smsCodeSend", p -> {
            String mobile = p.get("mobileNo");
            if (mobile == null || mobile.length() == 0) {
                return "0";
            }
            if (StubServer.users.containsKey(mobile) || byField("mobile", mobile) != null) {
                return "3";
            }
            StubServer.issueCode(mobile);
            return "1";
        });
        on("/ws/register.do?method=sdoMobileRegisterPassport", p -> {
            String mobile = gbk(p, "userName");
            checkCode(mobile, p.get("smsCode"));
            User user = addNew(mobile, StubServer.need(p, "pwd"));
            user.mobile = mobile;
            return StubServer.ok().put("aid", user.aid);
        });
        on("/fbi/ws/randompassport/register.do", p -> {
            StubServer.need(p, "gid");
            User user = addNew(freeName(), randomPwd());
            return StubServer.ok().put("account", user.account).put("password", user.pwd).put("aid", user.aid);
        });
        on("/fbi/ws/randompassport/queryRandomSquence.do", p -> StubServer.ok().put("account", freeName()));

        // ---- login and the account itself
        on("/passport/login/login.do", p -> login(user(gbk(p, "account")), gbk(p, "pwd")));
        on("/v2/json/passport/login.post", p -> login(user(StubServer.need(p, "account")), StubServer.need(p, "password")));
        on("/passport/update/bindAliaseAndUpdatePasswd.do", p -> {
            User user = user(gbk(p, "account"));
            checkPwd(user, gbk(p, "oldPasswd"));
            String aliase = gbk(p, "aliase");
            String newPwd = gbk(p, "newPasswd");
            if (StubServer.users.containsKey(aliase)) {
                throw new Refused(5, "帐号已存在");
            }
            StubServer.users.remove(user.account);
            user.account = aliase;
            user.pwd = newPwd;
            StubServer.users.put(aliase, user);
            return StubServer.ok().put("aid", user.aid);
        });
        on("/passport/login/updatePwd.do", p -> {
            User user = session(p);
            checkPwd(user, gbk(p, "oldpwd"));
            user.pwd = gbk(p, "newpwd");
            return withSession(p);
        });
        on("/passport/validateInfo.do", p -> {
            User user = byAid(p);
            return StubServer.ok().put("account", user.account).put("aid", user.aid)
                    .put("email", user.email).put("mobile", user.mobile);
        });

        // ---- bind email and mobile, in a session
        for (String kind : new String[] {"Email", "Mobile"}) {
            String field = kind.toLowerCase();
            on("/passport/login/sendBind" + kind + ".do", p -> {
                session(p);
                StubServer.issueCode(StubServer.need(p, field));
                return withSession(p);
            });
            on("/passport/login/bind" + kind + ".do", p -> {
                User user = session(p);
                String target = StubServer.need(p, field);
                checkCode(target, p.get("code"));
                if (field.equals("email")) {
                    user.email = target;
                } else {
                    user.mobile = target;
                }
                return withSession(p);
            });
        }

        // ---- change email: by account; change mobile: by the old number, then aid
        on(API + "sendoldemailtoken", p -> {
            StubServer.issueCode(bound(user(StubServer.need(p, "account")).email));
            return StubServer.ok();
        });
        on(API + "checkoldemailtoken", p -> {
            User user = user(StubServer.need(p, "account"));
            checkCode(bound(user.email), p.get("emailtoken"));
            user.extra.put("emailChecked", "1");
            return StubServer.ok();
        });
        on(API + "sendnewemailtoken", p -> {
            checked(user(StubServer.need(p, "account")), "emailChecked");
            StubServer.issueCode(StubServer.need(p, "email"));
            return StubServer.ok();
        });
        on(API + "changeemail", p -> {
            User user = user(StubServer.need(p, "account"));
            checked(user, "emailChecked");
            String email = StubServer.need(p, "email");
            checkCode(email, p.get("emailtoken"));
            user.email = email;
            user.extra.remove("emailChecked");
            return StubServer.ok();
        });
        on(API + "sendoldsmscode", p -> {
            StubServer.issueCode(byMobile(p).mobile);
            return StubServer.ok();
        });
        on(API + "checkoldsmscode", p -> {
            User user = byMobile(p);
            checkCode(user.mobile, p.get("smscode"));
            user.extra.put("mobileChecked", "1");
            return StubServer.ok();
        });
        on(API + "sendnewsmscode", p -> {
            StubServer.issueCode(StubServer.need(p, "mobile"));
            return StubServer.ok();
        });
        on(API + "changemobile", p -> {
            User user = byAid(p);
            checked(user, "mobileChecked");
            String mobile = StubServer.need(p, "mobile");
            checkCode(mobile, p.get("smscode"));
            user.mobile = mobile;
            user.extra.remove("mobileChecked");
            return StubServer.ok();
        });

        // ---- forgot password
        on(API + "querypassportemail", p -> {
            User user = user(StubServer.need(p, "account"));
            return StubServer.ok().put("bind", user.email.length() > 0 ? "1" : "0").put("email", user.email);
        });
        on(API + "querypassportmobile", p -> {
            User user = user(StubServer.need(p, "account"));
            return StubServer.ok().put("bind", user.mobile.length() > 0 ? "1" : "0").put("mobile", user.mobile);
        });
        on(API + "sendemailtoken", p -> {
            StubServer.issueCode(bound(user(StubServer.need(p, "account")).email));
            return StubServer.ok();
        });
        on(API + "sendsmscode", p -> {
            StubServer.issueCode(bound(user(StubServer.need(p, "account")).mobile));
            return StubServer.ok();
        });
        on(API + "resetpwdbyemail", p -> {
            User user = user(StubServer.need(p, "account"));
            checkCode(user.email, p.get("emailtoken"));
            user.pwd = decode(p, "newPassword", "UTF-8");
            return StubServer.ok();
        });
        on(API + "resetpassword", p -> {
            User user = user(StubServer.need(p, "account"));
            checkCode(user.mobile, p.get("smscode"));
            user.pwd = decode(p, "newPassword", "UTF-8");
            return StubServer.ok();
        });

        // ---- activation, real name, referrals, cards
        on("/fbi/passport/active/query.do", p -> {
            if (byAid(p).extra.containsKey("active:" + StubServer.need(p, "serverId"))) {
                return StubServer.ok();
            }
            return StubServer.fail(19029, "帐号未激活");
        });
        on("/fbi/passport/active/use.do", p -> {
            User user = byAid(p);
            String serverId = StubServer.need(p, "serverId");
            if (!StubServer.takeCode("active:" + StubServer.need(p, "gameId"), p.get("activeCode"))) {
                throw new Refused(4, "激活码无效");
            }
            user.extra.put("active:" + serverId, "1");
            return StubServer.ok();
        });
        on("/fbi/passport/queryUserEps.do", p -> {
            // "1": no real name on file yet, as UserCenterPage reads it (未认证, and EpsPage opens)
            User user = user(gbk(p, "userName"));
            return StubServer.ok().put("eps", user.extra.containsKey("identity") ? "0" : "1");
        });
        on("/passport/updateEps.do", p -> {
            User user = user(gbk(p, "userName"));
            user.extra.put("realname", gbk(p, "realname"));
            user.extra.put("identity", StubServer.need(p, "identity"));
            return StubServer.ok();
        });
        on("/fbi/ws/passport/recommend/query.do", p -> {
            List<String> phones = recommended(byAid(p));
            String only = p.get("recommended");
            JSONArray list = new JSONArray();
            for (String phone : phones) {
                if (only == null || only.length() == 0 || only.equals(phone)) {
                    list.put(new JSONObject().put("S_RECOMMENDED", phone).put("S_STATE", "0"));
                }
            }
            return StubServer.ok().put("recommentedMobile", list)
                    .put("current_total", String.valueOf(RECOMMEND_LIMIT)).put("current_number", phones.size());
        });
        on("/fbi/ws/passport/recommend/put.do", p -> {
            User user = byAid(p);
            List<String> phones = recommended(user);
            JSONArray failed = new JSONArray();
            for (String phone : StubServer.need(p, "recommended").split(",")) {
                if (phones.size() >= RECOMMEND_LIMIT || recommendedByAnyone(phone)) {
                    failed.put(phone);
                } else {
                    phones.add(phone);
                }
            }
            user.extra.put("recommended", String.join(",", phones));
            return StubServer.ok().put("failPutIn", failed);
        });
        on("/ws/propcard.do?method=useCard", p -> {
            User user = byAid(p);
            String card = StubServer.need(p, "propCardNo");
            if (!StubServer.takeCode("card:" + StubServer.need(p, "typeRelateId"), card)) {
                throw new Refused(8, "卡号无效");
            }
            user.extra.put("cards", user.extra.getOrDefault("cards", "") + card + ",");
            return StubServer.ok();
        });

        // ---- one-key login: the operator token and IMSI name the phone
        on("/fbi/passport/mobile/queryImsi.do", p -> {
            User user = byField("imsi", decode(p, "imsi", "GBK"));
            if (user == null) {
                throw new Refused(2, "帐号不存在");
            }
            return StubServer.ok().put("account", user.account).put("aid", user.aid);
        });
        on("/fbi/passport/oneKeyToLogin/loginb.do", p -> {
            StubServer.need(p, "extendValue");
            String imsi = decode(p, "imsi", "GBK");
            User user = byField("imsi", imsi);
            JSONObject answer = StubServer.ok();
            if (user == null) {
                user = addNew(freeName(), randomPwd());
                user.extra.put("imsi", imsi);
                answer.put("password", user.pwd);
            }
            return answer.put("account", user.account).put("aid", user.aid).put("sessionId", newSession(user));
        });
        on("/passport/update/bindMobileAndAliaseAndUpdatePasswd.do", p -> {
            User user = user(gbk(p, "account"));
            checkPwd(user, gbk(p, "oldPasswd"));
            String mobile = StubServer.need(p, "mobile");
            checkCode(mobile, p.get("smsCode"));
            user.mobile = mobile;
            user.pwd = gbk(p, "newPasswd");
            return StubServer.ok();
        });
    }

    /** Registers a route whose refusals answer their code and message. */
    private static void on(String path, StubServer.Route route) {
        StubServer.route(path, p -> {
            try {
                return route.answer(p);
            } catch (Refused e) {
                return StubServer.fail(e.code, e.getMessage());
            }
        });
    }

    private static JSONObject login(User user, String pwd) throws Exception {
        checkPwd(user, pwd);
        return StubServer.ok().put("sessionId", newSession(user)).put("aid", user.aid).put("account", user.account);
    }

    private static String newSession(User user) {
        String sessionId = UUID.randomUUID().toString();
        user.extra.put("sessionId", sessionId);
        return sessionId;
    }

    private static User session(Map<String, String> p) throws Exception {
        String sessionId = p.get("sessionId");
        User user = sessionUser(sessionId == null ? null : URLDecoder.decode(sessionId, "GBK"));
        if (user == null) {
            throw new Refused(13126, "会话已失效，请重新登录");
        }
        return user;
    }

    /** Session-bound answers give the session back, as BillingSessionHttpApp keeps it. */
    private static JSONObject withSession(Map<String, String> p) throws Exception {
        return StubServer.ok().put("sessionId", URLDecoder.decode(p.get("sessionId"), "GBK"));
    }

    private static User addNew(String account, String pwd) {
        if (StubServer.users.containsKey(account)) {
            throw new Refused(5, "帐号已存在");
        }
        return StubServer.addUser(account, pwd);
    }

    private static User user(String account) {
        User user = StubServer.users.get(account);
        if (user == null) {
            throw new Refused(2, "帐号不存在");
        }
        return user;
    }

    private static User byAid(Map<String, String> p) {
        User user = StubServer.userByAid(StubServer.need(p, "aid"));
        if (user == null) {
            throw new Refused(2, "帐号不存在");
        }
        return user;
    }

    private static User byMobile(Map<String, String> p) {
        User user = byField("mobile", StubServer.need(p, "mobile"));
        if (user == null) {
            throw new Refused(6, "该手机未绑定帐号");
        }
        return user;
    }

    /** The user whose mobile, or extra value of that name, is the value. */
    private static User byField(String name, String value) {
        for (User user : StubServer.users.values()) {
            String own = name.equals("mobile") ? user.mobile : user.extra.get(name);
            if (value.equals(own)) {
                return user;
            }
        }
        return null;
    }

    private static void checkPwd(User user, String pwd) {
        if (!pwd.equals(user.pwd) && !pwd.equalsIgnoreCase(BillingEncode.MD5(user.pwd))) {
            throw new Refused(3, "密码错误");
        }
    }

    private static void checkCode(String target, String code) {
        if (!StubServer.takeCode(target, code)) {
            throw new Refused(4, "验证码错误");
        }
    }

    private static void checked(User user, String step) {
        if (!user.extra.containsKey(step)) {
            throw new Refused(7, "请先验证原绑定");
        }
    }

    private static String bound(String target) {
        if (target.length() == 0) {
            throw new Refused(6, "未绑定");
        }
        return target;
    }

    private static List<String> recommended(User user) {
        List<String> phones = new ArrayList<String>();
        for (String phone : user.extra.getOrDefault("recommended", "").split(",")) {
            if (phone.length() > 0) {
                phones.add(phone);
            }
        }
        return phones;
    }

    private static boolean recommendedByAnyone(String phone) {
        for (User user : StubServer.users.values()) {
            if (recommended(user).contains(phone)) {
                return true;
            }
        }
        return false;
    }

    /** A field the session URL-encoded once more with GBK. */
    private static String gbk(Map<String, String> p, String name) throws Exception {
        return decode(p, name, "GBK");
    }

    private static String decode(Map<String, String> p, String name, String charset) throws Exception {
        return URLDecoder.decode(StubServer.need(p, name), charset);
    }

    private static synchronized String freeName() {
        String name;
        do {
            name = "sj" + (sequence++);
        } while (StubServer.users.containsKey(name));
        return name;
    }

    private static String randomPwd() {
        return String.valueOf(10000000 + random.nextInt(90000000));
    }

    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
