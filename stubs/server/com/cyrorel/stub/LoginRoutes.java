/*
 * Part of the stand-in server (see StubServer): the abroad registration and forgot-password
 * routes, and the abroad account binding. A plain stand-in, not the real service. Abroad
 * sessions send passwords as MD5; they are kept as they arrive (the login route matches a
 * password in either form). The random registration answers a suggested free name for isreg 0
 * and registers it with a random password for isreg 1.
 */
package com.cyrorel.stub;

import com.cyrorel.stub.StubServer.User;

import org.json.JSONObject;

import java.util.Random;

final class LoginRoutes {

    private static final Random random = new Random();
    private static int sequence = 5000;

    private LoginRoutes() {
    }

    static void register() {
        StubServer.route("/v2/json/passport/register.post", p -> {
            String account = StubServer.need(p, "account");
            if (StubServer.users.containsKey(account)) {
                return StubServer.fail(5, "账号已存在");
            }
            User user = StubServer.addUser(account, StubServer.need(p, "password"));
            user.extra.put("regionId", p.getOrDefault("regionId", ""));
            return StubServer.ok().put("aid", user.aid);
        });
        StubServer.route("/v2/json/passport/register/random.post", p -> {
            String account = freeName();
            if (!"1".equals(StubServer.need(p, "isreg"))) {
                return StubServer.ok().put("account", account);
            }
            int length = Integer.parseInt(p.getOrDefault("passwdLength", "8"));
            StringBuilder pwd = new StringBuilder();
            while (pwd.length() < length) {
                pwd.append(random.nextInt(10));
            }
            User user = StubServer.addUser(account, pwd.toString());
            return StubServer.ok().put("account", account).put("password", user.pwd).put("aid", user.aid);
        });
        StubServer.route("/json/passport/registerFrom.post", p -> {
            User user = StubServer.userByAid(StubServer.need(p, "aid"));
            if (user == null) {
                return StubServer.fail(2, "账号不存在");
            }
            user.extra.put("registerFrom", StubServer.need(p, "gameId"));
            return StubServer.ok();
        });

        // ---- forgot password by email
        StubServer.route("/json/passport/password/email/query.post", p -> {
            User user = StubServer.users.get(StubServer.need(p, "account"));
            if (user == null) {
                return StubServer.fail(2, "账号不存在");
            }
            return StubServer.ok().put("bind", user.email.length() > 0 ? "1" : "0").put("email", user.email);
        });
        StubServer.route("/json/passport/password/email/send.post", p -> {
            User user = StubServer.users.get(StubServer.need(p, "account"));
            if (user == null || user.email.length() == 0) {
                return StubServer.fail(6, "账号未绑定邮箱");
            }
            StubServer.issueCode(user.email);
            return StubServer.ok();
        });
        StubServer.route("/json/passport/password/email/reset.post", p -> {
            User user = StubServer.users.get(StubServer.need(p, "account"));
            if (user == null || !StubServer.takeCode(user.email, p.get("code"))) {
                return StubServer.fail(4, "验证码错误");
            }
            user.pwd = StubServer.need(p, "password");
            return StubServer.ok();
        });

        // ---- a trial account takes a name and password, in a session
        StubServer.route("/json/passport/bindAccount.post", p -> {
            User user = AccountRoutes.sessionUser(p.get("sessionId"));
            if (user == null || !user.aid.equals(p.get("aid"))) {
                return StubServer.fail(211002, "会话已失效，请重新登录");
            }
            String account = StubServer.need(p, "account");
            JSONObject answer = StubServer.fail(5, "账号已存在");
            if (!StubServer.users.containsKey(account)) {
                StubServer.users.remove(user.account);
                user.account = account;
                user.pwd = StubServer.need(p, "password");
                StubServer.users.put(account, user);
                answer = StubServer.ok();
            }
            return answer.put("sessionId", p.get("sessionId"));
        });
    }

    private static synchronized String freeName() {
        String name;
        do {
            name = "gp" + (sequence++);
        } while (StubServer.users.containsKey(name));
        return name;
    }
}
