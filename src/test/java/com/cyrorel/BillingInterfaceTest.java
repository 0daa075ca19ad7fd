/*
 * Runs each BillingInterface request under Robolectric against StubServer, one job per test, and
 * checks the server's JSON answer, usually its code of 1. Each test starts from a new process
 * state with sandbox mode and game id 36, then host params are rebuilt. Helpers turn the
 * asynchronous Callback into a blocking call: send waits for it, call parses the result as JSON
 * and code reads its code field. Tests read codes the server recorded in StubServer.codes or issue
 * them with issueCode, then follow up with login or query requests to prove the change was kept.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyrorel.BillingInterface.Callback;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.session.BindMobileSendSession;
import com.cyrorel.stub.StubServer;
import com.cyrorel.stub.StubServer.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.function.Consumer;

/** Every request of BillingInterface against the stand-in server, one job a test. */
@RunWith(RobolectricTestRunner.class)
public class BillingInterfaceTest {

    /**
     * Login path; the session tests look it up in StubServer.lastRequests to tell whether a login
     * request was sent.
     */
    private static final String LOGIN = "/passport/login/login.do";
    /**
     * Activity from TestSupport passed as the context of every request.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        TestSupport.newProcess();
        // Sandbox and game id are set before host params are built, matching the "36" passed to
        // the requests.
        BillingService.setSandBox(true);
        BillingService.setGameId("36");
        // what BillingInterface's static initialiser does at its first use in a new process
        BillingService.initHostParams();
    }

    /** Sends one request and waits for its Callback: {result, error}. */
    private static String[] send(Consumer<Callback> request) throws Exception {
        // Slot 2 is a marker so waiting ends even when both result and error are null.
        String[] got = new String[3];
        request.accept((success, result, error) -> {
            got[0] = result;
            got[1] = error;
            got[2] = "called";
        });
        // Blocks until the callback has set the marker.
        TestSupport.await(() -> got[2] != null);
        return got;
    }

    private static JSONObject call(Consumer<Callback> request) throws Exception {
        // Only the result is parsed; the error slot is ignored.
        return new JSONObject(send(request)[0]);
    }

    private static int code(Consumer<Callback> request) throws Exception {
        return call(request).getInt("code");
    }

    private JSONObject login(String account, String pwd) throws Exception {
        // Every test logs in with the same uuid and game id.
        return call(c -> BillingInterface.billingLogin(game, c, account, pwd, "uuid-1", "36"));
    }

    @Test
    public void registerCommonOnceThenLogsIn() throws Exception {
        // Logging in with the same password afterwards proves the account was stored.
        assertEquals(1, code(c -> BillingInterface.registerCommon(game, c, "bi_common", "pw111", "36")));
        assertEquals(1, login("bi_common", "pw111").getInt("code"));
    }

    @Test
    public void registerMobileWithTheSentCode() throws Exception {
        String mobile = "13800000001";
        // The send-code request answers with a plain "1", not JSON, so the raw result is compared.
        assertEquals("1", send(c -> BillingInterface.registerMoblieSend(game, c, mobile))[0]);
        // The code StubServer recorded for this number, used in place of the SMS.
        String sms = StubServer.codes.get(mobile);
        assertEquals(1, code(c -> BillingInterface.registerMoblie(game, c, sms, mobile, "pw2", "36")));
        assertEquals(1, login(mobile, "pw2").getInt("code"));
    }

    @Test
    public void registerRandomGivesAnAccountThatLogsIn() throws Exception {
        // The random account comes with its password and aid; the later login must report the same
        // aid.
        JSONObject random = call(c -> BillingInterface.registerRandom(game, c, "36"));
        JSONObject login = login(random.getString("account"), random.getString("password"));
        assertEquals(1, login.getInt("code"));
        assertEquals(random.getString("aid"), login.getString("aid"));
    }

    @Test
    public void registerSquenceSuggestsAFreeName() throws Exception {
        // A code of 1 when registering the suggested name shows it was free.
        String name = call(c -> BillingInterface.registerSquence(game, c)).getString("account");
        assertEquals(1, code(c -> BillingInterface.registerCommon(game, c, name, "pw3", "36")));
    }

    @Test
    public void loginGivesASession() throws Exception {
        StubServer.addUser("bi_login", "pw1");
        assertTrue(login("bi_login", "pw1").getString("sessionId").length() > 0);
    }

    @Test
    public void bindAccountRenamesATrialAccount() throws Exception {
        StubServer.addUser("bi_trial", "t1");
        // Old name and password, then the new pair; afterwards only the new pair is used to log
        // in.
        assertEquals(1, code(c -> BillingInterface.bindAccount(game, c, "bi_trial", "t1", "bi_bound", "b2")));
        assertEquals(1, login("bi_bound", "b2").getInt("code"));
    }

    @Test
    public void modifyPasswordInASession() throws Exception {
        User user = StubServer.addUser("bi_modify", "old1");
        String sid = login("bi_modify", "old1").getString("sessionId");
        // Needs the session id from a login together with the aid and both passwords.
        assertEquals(1, code(c -> BillingInterface.modifyPwd(game, c, sid, "uuid-1", user.aid, "36", "old1", "new1")));
        assertEquals(1, login("bi_modify", "new1").getInt("code"));
    }

    /** Passwords, reset codes and the real name go over TLS (the stand-in's certificate is checked). */
    @Test
    public void passwordsResetCodesAndRealNameGoOverTls() throws Exception {
        // tlsPaths collects paths StubServer got over TLS; clearing it counts only this test's
        // requests.
        StubServer.tlsPaths.clear();
        assertEquals(1, code(c -> BillingInterface.registerCommon(game, c, "bi_tls", "t1", "36")));
        User user = StubServer.users.get("bi_tls");
        // Email and mobile are set directly on the User so codes can be issued for them without
        // bind requests.
        user.email = "tls@mail.example";
        user.mobile = "13800000006";
        String sid = login("bi_tls", "t1").getString("sessionId");
        assertEquals(1, code(c -> BillingInterface.modifyPwd(game, c, sid, "uuid-1", user.aid, "36", "t1", "t2")));
        // issueCode records a code for the address without any send request.
        String token = StubServer.issueCode(user.email);
        assertEquals(1, code(c -> BillingInterface.forgetPwdResetEmail(game, c, "bi_tls", token, "t3")));
        String sms = StubServer.issueCode(user.mobile);
        assertEquals(1, code(c -> BillingInterface.forgetPwdResetMobile(game, c, "bi_tls", sms, "t4")));
        String bind = StubServer.issueCode("13800000007");
        assertEquals(1, code(c -> BillingInterface.mobileUpdatePass(game, c, "bi_tls", "13800000007", bind, "t4", "t5")));
        assertEquals(1, code(c -> BillingInterface.epsAuth(game, c, "bi_tls", "张三", "110101199003077777")));
        String api = "/api/YOUR_SANDBOX_ACCESS_ID/1/";
        // Set equality means exactly these paths went over TLS, so a request moving to TLS or off
        // it fails the test.
        assertEquals(Set.of("/ws/register.do", LOGIN, "/passport/login/updatePwd.do", api + "resetpwdbyemail",
                api + "resetpassword", "/passport/update/bindMobileAndAliaseAndUpdatePasswd.do", "/passport/updateEps.do"),
                StubServer.tlsPaths);
    }

    @Test
    public void bindEmailWithTheSentCodeShowsInUserInfo() throws Exception {
        User user = StubServer.addUser("bi_email", "e1");
        String sid = login("bi_email", "e1").getString("sessionId");
        String email = "bi@mail.example";
        // Send, then bind with the recorded code, then queryUserInfo must report the address.
        assertEquals(1, code(c -> BillingInterface.bindEmailSend(game, c, sid, "uuid-1", user.aid, "36", email, "bi_email")));
        String sent = StubServer.codes.get(email);
        assertEquals(1, code(c -> BillingInterface.bindEmail(game, c, sid, "uuid-1", user.aid, "36", email, "bi_email", sent)));
        assertEquals(email, call(c -> BillingInterface.queryUserInfo(game, c, user.aid)).getString("email"));
    }

    @Test
    public void bindMobileWithTheSentCodeShowsInUserInfo() throws Exception {
        User user = StubServer.addUser("bi_mobile", "m1");
        String sid = login("bi_mobile", "m1").getString("sessionId");
        String mobile = "13800000002";
        assertEquals(1, code(c -> BillingInterface.bindMobileSend(game, c, sid, "uuid-1", user.aid, "36", mobile)));
        String sms = StubServer.codes.get(mobile);
        assertEquals(1, code(c -> BillingInterface.bindMobile(game, c, sid, "uuid-1", user.aid, "36", mobile, sms)));
        assertEquals(mobile, call(c -> BillingInterface.queryUserInfo(game, c, user.aid)).getString("mobile"));
    }

    @Test
    public void changeEmailInFourSteps() throws Exception {
        // The old email is set directly so the first step has an address to send to.
        StubServer.addUser("bi_chemail", "c1").email = "old@mail.example";
        String next = "new@mail.example";
        // Order matters: code to the old address, check it, code to the new address, then bind the
        // new one.
        assertEquals(1, code(c -> BillingInterface.bindEmailChangeSendOld(game, c, "bi_chemail")));
        String old = StubServer.codes.get("old@mail.example");
        assertEquals(1, code(c -> BillingInterface.bindEmailChangeCheckCode(game, c, "bi_chemail", old)));
        assertEquals(1, code(c -> BillingInterface.bindEmailChangeSendNew(game, c, "bi_chemail", next)));
        String sent = StubServer.codes.get(next);
        assertEquals(1, code(c -> BillingInterface.bindEmailChange(game, c, "bi_chemail", next, sent)));
        // The new address is read back through the forgotten-password query.
        assertEquals(next, call(c -> BillingInterface.forgetPwdQueryEmail(game, c, "bi_chemail")).getString("email"));
    }

    @Test
    public void changeMobileInFourSteps() throws Exception {
        User user = StubServer.addUser("bi_chmobile", "c2");
        user.mobile = "13800000003";
        String next = "13800000004";
        // Mobile change steps are keyed by the old number rather than the account; only the last
        // step takes the aid.
        assertEquals(1, code(c -> BillingInterface.bindMobileChangeSendOld(game, c, "13800000003")));
        String old = StubServer.codes.get("13800000003");
        assertEquals(1, code(c -> BillingInterface.bindMobileChangeCheckCode(game, c, "13800000003", old)));
        assertEquals(1, code(c -> BillingInterface.bindMobileChangeSendNew(game, c, next)));
        String sms = StubServer.codes.get(next);
        assertEquals(1, code(c -> BillingInterface.bindMobileChange(game, c, user.aid, next, sms)));
        assertEquals(next, call(c -> BillingInterface.queryUserInfo(game, c, user.aid)).getString("mobile"));
    }

    @Test
    public void forgotPasswordByEmail() throws Exception {
        StubServer.addUser("bi_forget1", "f1").email = "f1@mail.example";
        JSONObject query = call(c -> BillingInterface.forgetPwdQueryEmail(game, c, "bi_forget1"));
        // With an email on the account, the query answers bind "1".
        assertEquals("1", query.getString("bind"));
        assertEquals(1, code(c -> BillingInterface.forgetPwdSendEmail(game, c, "bi_forget1")));
        String token = StubServer.codes.get("f1@mail.example");
        // A Chinese password checks that non-ASCII text survives the reset and the later login.
        assertEquals(1, code(c -> BillingInterface.forgetPwdResetEmail(game, c, "bi_forget1", token, "新密码")));
        assertEquals(1, login("bi_forget1", "新密码").getInt("code"));
    }

    @Test
    public void forgotPasswordByMobile() throws Exception {
        StubServer.addUser("bi_forget2", "f2").mobile = "13800000005";
        // The query returns the full number, not a masked one.
        assertEquals("13800000005", call(c -> BillingInterface.forgetPwdQueryMobile(game, c, "bi_forget2")).getString("mobile"));
        assertEquals(1, code(c -> BillingInterface.forgetPwdSendMoblie(game, c, "bi_forget2")));
        String sms = StubServer.codes.get("13800000005");
        assertEquals(1, code(c -> BillingInterface.forgetPwdResetMobile(game, c, "bi_forget2", sms, "np2")));
        assertEquals(1, login("bi_forget2", "np2").getInt("code"));
    }

    @Test
    public void activationCodeRedeemedOnce() throws Exception {
        User user = StubServer.addUser("bi_active", "a1");
        // Activation keys are issued under "active:36", tying them to game 36; activeQuery then
        // checks the key was used for server s1.
        String key = StubServer.issueCode("active:36");
        assertEquals(1, code(c -> BillingInterface.active(game, c, key, user.aid, "36", "s1")));
        assertEquals(1, code(c -> BillingInterface.activeQuery(game, c, "s1", user.aid)));
    }

    @Test
    public void epsRealNameSubmittedThenQueried() throws Exception {
        StubServer.addUser("bi_eps", "p1");
        // The test expects eps "1" before a real name is submitted and "0" after.
        assertEquals("1", call(c -> BillingInterface.epsQuery(game, c, "bi_eps")).getString("eps"));
        assertEquals(1, code(c -> BillingInterface.epsAuth(game, c, "bi_eps", "张三", "110101199003077777")));
        assertEquals("0", call(c -> BillingInterface.epsQuery(game, c, "bi_eps")).getString("eps"));
    }

    @Test
    public void recommendFriendsSentOnceThenListed() throws Exception {
        User user = StubServer.addUser("bi_friends", "r1");
        // Two comma-separated numbers; an empty failPutIn means both were accepted.
        JSONObject sent = call(c -> BillingInterface.recommendFriendsSend(game, c, user.aid, "bi_friends",
                "13900000001,13900000002", "s1", "role", ""));
        assertEquals(0, sent.getJSONArray("failPutIn").length());
        JSONObject got = call(c -> BillingInterface.recommendFriendsGet(game, c, user.aid, ""));
        // Both numbers are listed, the second in second place.
        assertEquals(2, got.getInt("current_number"));
        assertEquals("13900000002", got.getJSONArray("recommentedMobile").getJSONObject(1).getString("S_RECOMMENDED"));
    }

    @Test
    public void useCardOnce() throws Exception {
        User user = StubServer.addUser("bi_card", "k1");
        // Card codes are issued under "card:" plus the server id passed to useCard.
        String card = StubServer.issueCode("card:s1");
        assertEquals(1, code(c -> BillingInterface.useCard(game, c, user.aid, card, "", "1", "s1", "0.0.0.0")));
    }

    @Test
    public void oneKeyLoginThenImsiQueryAndMobilePassword() throws Exception {
        String imsi = "460001234567890";
        String mobile = "13900000009";
        // One-key login with an IMSI and number creates an account and returns its name and
        // password.
        JSONObject first = call(c -> BillingInterface.oneKeyToLoginb(game, c, "token", "36", "uuid-1", imsi, mobile, "1.0"));
        String account = first.getString("account");
        // The IMSI alone finds the same account.
        assertEquals(account, call(c -> BillingInterface.imsiQuery(game, c, imsi)).getString("account"));
        // Used only to have StubServer record an SMS code for the number.
        send(c -> BillingInterface.registerMoblieSend(game, c, mobile));
        String sms = StubServer.codes.get(mobile);
        String pwd = first.getString("password");
        // Changes the password with that code; the new password then logs in.
        assertEquals(1, code(c -> BillingInterface.mobileUpdatePass(game, c, account, mobile, sms, pwd, "np9")));
        assertEquals(1, login(account, "np9").getInt("code"));
        JSONObject second = call(c -> BillingInterface.oneKeyToLoginb(game, c, "token", "36", "uuid-1", imsi, mobile, "1.0"));
        // A second one-key login with the same IMSI gives back the same account rather than a new
        // one.
        assertEquals(account, second.getString("account"));
    }

    @Test
    public void noServerGivesTheConnectError() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Nothing listens there, and 127.* goes around the stand-in's proxy.
        DataCache.getInstance().hostParams.hostBusiness = "127.0.0.1:" + closedPort;
        String[] got = send(c -> BillingInterface.billingLogin(game, c, "bi_login", "pw1", "uuid-1", "36"));
        // With no connection the result is null and the error carries the message "无法连接服务器"
        // (cannot connect to server).
        assertNull(got[0]);
        assertEquals("无法连接服务器", got[1]);
    }

    /** BillingSessionHttpApp logs in with the current account first, and again on 13126. */
    @Test
    public void sessionRequestLogsInFirstAndAgainWhenExpired() throws Exception {
        StubServer.addUser("bi_session", "s1");
        // The session app logs in with this current account.
        current("bi_session", "s1");

        // With no session id, a login must come before the request.
        BillingSessionHttpApp.sessionId = null;
        assertEquals(1, new JSONObject(viaSession("13700000001")).getInt("code"));
        assertTrue(StubServer.lastRequests.containsKey(LOGIN));
        // Kept to show that the later relogin produced a different id.
        String first = BillingSessionHttpApp.sessionId;

        // A stale id makes the request fail with 13126, which should trigger a new login and a
        // retry.
        BillingSessionHttpApp.sessionId = "stale";
        assertEquals(1, new JSONObject(viaSession("13700000002")).getInt("code"));
        assertTrue(StubServer.lastRequests.containsKey(LOGIN));
        assertNotEquals("stale", BillingSessionHttpApp.sessionId);
        // The new id must differ from both the stale one and the first.
        assertNotEquals(first, BillingSessionHttpApp.sessionId);
    }

    /** Abroad the login is BillingLoginSessionAbroad; a refused one shows the server's message. */
    @Test
    public void abroadSessionLoginRefusedShowsTheMessage() throws Exception {
        StubServer.addUser("bi_abroad", "a1");
        // The current account holds the wrong password, so the login is refused.
        current("bi_abroad", "wrong");
        DataCache.getInstance().billingVersion = BillingVersion.BUTTERFLY_GOOGLE;
        // Host params are rebuilt after switching the billing version so requests use the abroad
        // hosts.
        BillingService.initHostParams();
        BillingSessionHttpApp.sessionId = null;
        // The request factory must never run, since no login succeeds.
        BillingSessionHttpApp app = new BillingSessionHttpApp(game, () -> {
            throw new AssertionError("sent without a login");
        });
        // Dialogs are turned off so the request runs without a loading dialog.
        app.setDialogUseful(false);
        app.request();
        // Waits for the toast carrying the server's refusal message.
        TestSupport.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves no session id.
        assertNull(BillingSessionHttpApp.sessionId);
    }

    private void current(String name, String pwd) {
        // AccountManager is initialised with the activity before the current account is set.
        AccountManager.initAccountManager(game);
        Account account = new Account();
        account.setAccount(name);
        account.setPwd(pwd);
        AccountManager.setCurrentAccount(account);
    }

    private String viaSession(String mobile) throws Exception {
        // Removing the login entry first lets the caller tell whether this request logged in.
        StubServer.lastRequests.remove(LOGIN);
        String[] got = new String[1];
        BillingSessionHttpApp app = new BillingSessionHttpApp(game, () -> new BindMobileSendSession(mobile));
        app.setDialogUseful(false);
        // Hands back the session's raw response data, which viaSession returns as the server's
        // JSON text.
        app.setOnHttpResultListener(result -> got[0] = (String) result.getHttpSession().getResponseData());
        app.request();
        TestSupport.await(() -> got[0] != null);
        return got[0];
    }
}
