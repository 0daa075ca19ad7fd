/*
 * Part of the stand-in server (see StubServer): the routes of the user center. User info
 * (domestic and abroad), the abroad email binding and password change, the customer service work
 * orders (tickets and their logs, kept in memory; reply() plays the service staff), the area of
 * a game server, and the single sign-on tickets (CAS REST: a TGT for account and password, then
 * a service ticket for a URL).
 */
package com.cyrorel.stub;

import com.cyrorel.net.BillingEncode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class UserCenterRoutes {

    /** A customer service work order and its log, newest log last. */
    public static class Ticket {
        public String id;
        public String account;
        public String gameId;
        public String areaId;
        public String title;
        public String content;
        public String state = "1";
        public String createDate;
        public final List<String[]> logs = new ArrayList<String[]>();
    }

    /** Work orders by id, in the order they were opened. */
    public static final List<Ticket> tickets = new ArrayList<Ticket>();
    /** Service tickets issued, with the service URL each was issued for. */
    public static final Map<String, String> serviceTickets = new ConcurrentHashMap<String, String>();

    private static int nextTicket = 1;

    private UserCenterRoutes() {
    }

    static void register() {
        StubServer.route("/passport/login/queryUserInfo.do", p -> userInfo(p, 13126));
        StubServer.route("/json/passport/userInfo.post", p -> userInfo(p, 211002));
        StubServer.route("/json/passport/email/bind/send.post", p -> {
            StubServer.User user = sessionUser(p);
            if (user == null) {
                return StubServer.fail(211002, "会话已过期");
            }
            StubServer.issueCode(StubServer.need(p, "email"));
            return withSession(StubServer.ok(), p);
        });
        StubServer.route("/json/passport/email/bind.post", p -> {
            StubServer.User user = sessionUser(p);
            if (user == null) {
                return StubServer.fail(211002, "会话已过期");
            }
            String email = StubServer.need(p, "email");
            if (!StubServer.takeCode(email, StubServer.need(p, "code"))) {
                return withSession(StubServer.fail(2, "验证码错误"), p);
            }
            user.email = email;
            return withSession(StubServer.ok(), p);
        });
        StubServer.route("/json/passport/password/update.post", p -> {
            StubServer.User user = sessionUser(p);
            if (user == null) {
                return StubServer.fail(211002, "会话已过期");
            }
            if (!samePwd(user, StubServer.need(p, "oldPassword"))) {
                return withSession(StubServer.fail(3, "原密码错误"), p);
            }
            user.pwd = StubServer.need(p, "newPassword");
            return withSession(StubServer.ok(), p);
        });

        StubServer.route("/fbi/passport/workform/query.do", UserCenterRoutes::queryTickets);
        StubServer.route("/fbi/passport/workform/log.do", p -> {
            Ticket ticket = ticket(p);
            if (ticket == null) {
                return StubServer.fail(91001, "工单不存在");
            }
            JSONArray list = new JSONArray();
            synchronized (tickets) {
                for (String[] log : ticket.logs) {
                    list.put(new JSONObject().put("content", log[0]).put("type", log[1]).put("operateDate", log[2]));
                }
            }
            return StubServer.ok().put("list", list);
        });
        StubServer.route("/fbi/passport/workform/save.do", p -> {
            String account = gbk(StubServer.need(p, "userName"));
            if (!StubServer.users.containsKey(account)) {
                return StubServer.fail(2, "账号不存在");
            }
            Ticket ticket = new Ticket();
            ticket.account = account;
            ticket.gameId = StubServer.need(p, "gameId");
            ticket.areaId = StubServer.need(p, "areaId");
            ticket.title = gbk(StubServer.need(p, "title"));
            ticket.content = gbk(StubServer.need(p, "content"));
            ticket.createDate = now();
            synchronized (tickets) {
                ticket.id = String.valueOf(nextTicket++);
                tickets.add(ticket);
            }
            return StubServer.ok().put("workformId", ticket.id);
        });
        StubServer.route("/fbi/passport/workform/ask.do", p -> {
            Ticket ticket = ticket(p);
            if (ticket == null) {
                return StubServer.fail(91001, "工单不存在");
            }
            if ("2".equals(ticket.state)) {
                return StubServer.fail(91005, "工单已结束");
            }
            synchronized (tickets) {
                ticket.logs.add(new String[] {gbk(StubServer.need(p, "content")), "1", now()});
            }
            return StubServer.ok();
        });

        // The game's servers: ten to an area.
        for (int server = 1; server <= 20; server++) {
            String areaId = String.valueOf((server + 9) / 10);
            StubServer.route("/m/ajax/query/area/" + server, p ->
                    StubServer.ok().put("areaId", areaId).put("areaName", areaId + "区"));
        }

        // A real CAS server answers this request with 201 Created and the ticket-granting ticket's
        // URL in the Location header, and refuses wrong credentials with HTTP status 401. This
        // stub always answers with status 200 and a JSON content type. It returns the bare TGT id
        // as the body, and it reports wrong credentials only as a JSON body whose code is 401.
        StubServer.route("/cas/v1/tickets", p -> {
            StubServer.User user = StubServer.users.get(StubServer.need(p, "username"));
            if (user == null || !samePwd(user, StubServer.need(p, "password"))) {
                return StubServer.fail(401, "账号或密码错误");
            }
            String tgt = "TGT-" + UUID.randomUUID();
            StubServer.route("/cas/v1/tickets/" + tgt, q -> {
                String st = "ST-" + UUID.randomUUID();
                serviceTickets.put(st, StubServer.need(q, "service"));
                return st;
            });
            return tgt;
        });
    }

    /** What the service staff does: answers a work order, and may close it. */
    public static void reply(String workformId, String content, boolean finish) {
        synchronized (tickets) {
            for (Ticket ticket : tickets) {
                if (ticket.id.equals(workformId)) {
                    ticket.logs.add(new String[] {content, "2", now()});
                    if (finish) {
                        ticket.state = "2";
                    }
                }
            }
        }
    }

    private static JSONObject userInfo(Map<String, String> p, int expired) throws Exception {
        StubServer.User user = sessionUser(p);
        if (user == null) {
            return StubServer.fail(expired, "会话已过期");
        }
        return withSession(StubServer.ok(), p)
                .put("mobileBind", user.mobile.length() > 0 ? "1" : "0").put("mobile", user.mobile)
                .put("emailBind", user.email.length() > 0 ? "1" : "0").put("email", user.email);
    }

    private static JSONObject queryTickets(Map<String, String> p) throws Exception {
        String account = gbk(StubServer.need(p, "userName"));
        if (!StubServer.users.containsKey(account)) {
            return StubServer.fail(2, "账号不存在");
        }
        String gameId = StubServer.need(p, "gameId");
        int start = Integer.parseInt(StubServer.need(p, "start"));
        int limit = Integer.parseInt(StubServer.need(p, "limit"));
        List<Ticket> mine = new ArrayList<Ticket>();
        synchronized (tickets) {
            for (int i = tickets.size() - 1; i >= 0; i--) {
                Ticket ticket = tickets.get(i);
                if (ticket.account.equalsIgnoreCase(account) && ticket.gameId.equals(gameId)) {
                    mine.add(ticket);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < mine.size() && i - start < limit; i++) {
            Ticket ticket = mine.get(i);
            list.put(new JSONObject().put("id", ticket.id).put("state", ticket.state).put("title", ticket.title)
                    .put("content", ticket.content).put("createDate", ticket.createDate));
        }
        return StubServer.ok().put("total", String.valueOf(mine.size())).put("list", list);
    }

    /** The user's own work order named by the request, or null. */
    private static Ticket ticket(Map<String, String> p) throws Exception {
        String account = gbk(StubServer.need(p, "userName"));
        String id = StubServer.need(p, "workformId");
        synchronized (tickets) {
            for (Ticket ticket : tickets) {
                if (ticket.id.equals(id) && ticket.account.equalsIgnoreCase(account)) {
                    return ticket;
                }
            }
        }
        return null;
    }

    /** The user whose login session (see AccountRoutes) the request carries, or null. */
    private static StubServer.User sessionUser(Map<String, String> p) throws Exception {
        StubServer.User user = AccountRoutes.sessionUser(p.get("sessionId"));
        return user != null && user.aid.equals(StubServer.need(p, "aid")) ? user : null;
    }

    /** Session-bound answers give the session back, as BillingSessionHttpApp keeps it. */
    private static JSONObject withSession(JSONObject answer, Map<String, String> p) throws Exception {
        return answer.put("sessionId", p.get("sessionId"));
    }

    /** A password matches as sent plain or as its MD5, whichever way the stand-in keeps it. */
    private static boolean samePwd(StubServer.User user, String pwd) throws Exception {
        return pwd.equals(user.pwd) || pwd.equalsIgnoreCase(BillingEncode.MD5(user.pwd));
    }

    private static String gbk(String value) throws Exception {
        return URLDecoder.decode(value, "GBK");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
