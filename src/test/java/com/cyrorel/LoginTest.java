/*
 * Drives the login, registration, forgot-password, account-switch, bind, agreement and activation
 * screens through the BillingService entry points, with StubServer answering their requests. Other
 * test classes import the static helpers: start resets the settings and the saved accounts and
 * installs a callback that appends each report to heard; view, click, type and text reach widgets
 * by resource name. A typical test saves stub-backed accounts, opens a page, clicks through it,
 * and then uses afterNotice to wait out the BlackDialogPage notice and read the last report. game,
 * callback and heard are static, so each test has to call start before using them.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpConnect;
import com.cyrorel.net.HttpResult;
import com.cyrorel.page.BlackDialogPage;
import com.cyrorel.session.abroad.BillingLoginSessionAbroad;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The login screens, started as BillingService.login and loginChange start them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Counter shared by name() and the mobile numbers, so that names within one run do not repeat.
     */
    private static int serial;

    /** What the game's callback heard: "code action [args]". */
    static final List<String> heard = new ArrayList<String>();
    /**
     * The activity start made; static so the helpers and other test classes can use it.
     */
    static Activity game;

    /**
     * Built fresh by start and passed to login, loginChange and loginActive as the game's
     * callback.
     */
    static BillingCallback callback;

    /** The game's settings through BillingService, no one logged in; then the page, if one is given. */
    static BillingActivity start(BillingVersion version, Class<?> page) throws Exception {
        game = TestSupport.game();
        BillingService.setSandBox(true);
        BillingService.setVersion(version);
        BillingService.setLoginCallbackType(BillingLoginCallbackType.NORMAL);
        BillingService.setGameId("36");
        BillingService.setServerId("3");
        callback = new BillingCallback();
        heard.clear();
        // Only these three actions are recorded; args is printed as a list, or as null when the
        // report has none.
        for (String action : new String[] {"action.login", "action.bind.account", "action.active"}) {
            callback.addAction(action, (code, name, args) ->
                    heard.add(code + " " + name + " " + (args == null ? null : Arrays.asList(args))));
        }
        // A fresh ImportParams holds this test's callback, so reports from earlier tests cannot
        // reach heard.
        DataCache.getInstance().importParams = new ImportParams();
        DataCache.getInstance().importParams.billingCallback = callback;
        // Clears the session id left by an earlier login.
        BillingSessionHttpApp.sessionId = null;
        AccountManager.initAccountManager(game);
        BillingService.logout(game);
        // Iterates a copy because removeAccount changes the list being walked.
        for (Account account : new ArrayList<Account>(AccountManager.getAccountList().getAll())) {
            AccountManager.removeAccount(account);
        }
        // With no page given, start ends with no one logged in and no activity opened.
        if (page == null) {
            return null;
        }
        BillingActivity.startPage(page);
        return TestSupport.opened(game);
    }

    /** The game calls BillingService.login, or loginChange: the activity that it opened. */
    static BillingActivity login(boolean change) {
        if (change) {
            BillingService.loginChange(game, null, callback);
        } else {
            BillingService.login(game, null, callback);
        }
        // The activity that the call started, taken from the game.
        return TestSupport.opened(game);
    }

    static View view(Activity activity, String name) {
        return activity.findViewById(ResUtil.getViewId(name));
    }

    static void click(Activity activity, String name) throws Exception {
        // Finds the view by its resource name.
        view(activity, name).performClick();
        TestSupport.await(() -> true);
    }

    static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    static String dialogText() {
        // Message text of the newest SDK dialog; there has to be one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(
                ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString();
    }

    /** BlackDialogPage reports after its wait: the report it made. */
    static String afterNotice(BillingActivity notice) throws Exception {
        // Advances the main looper 3 seconds, past the notice's wait, so it can report and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.await(() -> !heard.isEmpty());
        assertTrue(notice.isFinishing());
        // The last report, because earlier steps in a test may also have reported.
        return heard.get(heard.size() - 1);
    }

    static Account saved(String name, String pwd, String type) {
        // Reuses the stub user when the name already exists, and then pwd is not stored on the
        // server.
        StubServer.User user = StubServer.users.containsKey(name) ? StubServer.users.get(name) : StubServer.addUser(name, pwd);
        Account account = new Account();
        account.setAccount(name);
        account.setPwd(pwd);
        account.setType(type);
        // The stub's aid is saved locally, and setAccount makes this account current.
        account.setAid(user.aid);
        AccountManager.setAccount(account);
        return account;
    }

    static String name(String prefix) {
        // For example serial 0 and nanoTime ending in 123 give "fb0x123" for prefix "fb".
        return prefix + (serial++) + "x" + System.nanoTime() % 1000;
    }

    @Test
    public void loginOpensTheMainPageThenLogsInFromTheAccountList() throws Exception {
        start(BillingVersion.SNAIL, null);
        // With nothing saved, login finishes the launching activity and opens the main page.
        assertTrue(login(false).isFinishing());
        BillingActivity page = TestSupport.opened(game);
        click(page, "cyrorel_login_main_button_login");
        // An empty account field is refused with a dialog asking for the account, and then for the
        // password.
        click(page, "cyrorel_login_button_login");
        assertEquals(ResUtil.getString("cyrorel_login_input_account"), dialogText());
        type(page, "cyrorel_login_input_account", "someone");
        click(page, "cyrorel_login_button_login");
        assertEquals(ResUtil.getString("cyrorel_login_input_pwd"), dialogText());
        // The first back returns to the main page and the second closes it, which reports a failed
        // login with code 0 and no args.
        page.onBackPressed();
        page.onBackPressed();
        TestSupport.await(() -> !heard.isEmpty());
        assertEquals("[0 action.login null]", heard.toString());
        assertTrue(page.isFinishing());

        // With saved accounts the page offers them, and picking one fills both fields.
        start(BillingVersion.SNAIL, null);
        saved("first1", "pwd111", "type.common");
        saved("second1", "pwd222", "type.mobile");
        BillingActivity.startPage(com.cyrorel.page.LoginMainPage.class);
        page = TestSupport.opened(game);
        click(page, "cyrorel_login_main_button_login");
        // The most recently saved account fills the field.
        assertEquals("second1", text(page, "cyrorel_login_input_account"));
        click(page, "cyrorel_login_button_popup");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
        // The list shows newest first, so row 1 is first1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking a row fills the name and the password.
        assertEquals("pwd111", text(page, "cyrorel_login_input_pwd"));
        click(page, "cyrorel_login_button_login");
        // A login with a saved account reports code 1 and ends with 0, not the 1 of a
        // registration.
        assertEquals("1 action.login [type.common, first1, pwd111, 0]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void setLocaleShowsTheLoginScreenInEnglishWhereTheDefaultIsChinese() throws Exception {
        start(BillingVersion.SNAIL, null);
        login(false);
        // With no locale set, the label is the default Chinese text.
        assertEquals("登录", text(TestSupport.opened(game), "cyrorel_login_main_button_login"));
        BillingService.setLocale(Locale.ENGLISH);
        try {
            login(false);
            assertEquals("Log in", text(TestSupport.opened(game), "cyrorel_login_main_button_login"));
        } finally {
            // Reset in finally so that later tests keep the default locale even if the check
            // fails.
            BillingService.setLocale(null);
        }
    }

    @Test
    public void aStoredAccountResumesThroughTheNoticeWithThePasswordAsConfigured() throws Exception {
        start(BillingVersion.SNAIL, null);
        saved("stored1", "pwd333", "type.common");
        BillingService.setLoginCallbackType(BillingLoginCallbackType.PWD_MD5);
        login(false);
        // With a current account, login skips the pages and opens the notice, which shows the
        // name.
        BillingActivity notice = TestSupport.opened(game);
        assertEquals("stored1", text(notice, "cyrorel_black_dialog_text1"));
        // Under PWD_MD5 the reported password is the MD5 of the stored one.
        assertEquals("1 action.login [type.common, stored1, " + BillingEncode.MD5("pwd333") + ", 0]", afterNotice(notice));
    }

    @Test
    public void registerByNameRegistersTheSuggestedName() throws Exception {
        BillingActivity page = start(BillingVersion.SNAIL, com.cyrorel.page.RegisterPage.class);
        click(page, "cyrorel_register_button_select_username");
        // The suggested name comes from the server; the test waits until it appears in the field.
        TestSupport.await(() -> text(page, "cyrorel_register_input_username_account").length() > 0);
        String suggested = text(page, "cyrorel_register_input_username_account");
        type(page, "cyrorel_register_input_username_pwd", "pwd555");
        click(page, "cyrorel_register_button_register");
        TestSupport.await(page::isFinishing);
        // Under SNAIL the stub stores the plain password; the abroad test below gets an MD5.
        assertEquals("pwd555", StubServer.users.get(suggested).pwd);
        assertEquals(suggested, AccountManager.getCurrentAccount().getAccount());
        // A new registration ends its report with 1.
        assertEquals("1 action.login [type.common, " + suggested + ", pwd555, 1]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void registerByMobileSendsTheCodeThenRegistersTheNumber() throws Exception {
        BillingActivity page = start(BillingVersion.SNAIL, com.cyrorel.page.RegisterPage.class);
        // For example, serial 0 and nanoTime ending in 5 give 139 + 10000005, the 11-digit
        // "13910000005".
        String mobile = "139" + (10000000 + serial++ * 7919 + System.nanoTime() % 1000);
        type(page, "cyrorel_register_input_mobile_account", mobile);
        click(page, "cyrorel_register_button_captcha");
        // Waits until the code has been issued and the captcha button is disabled.
        TestSupport.await(() -> StubServer.codes.containsKey(mobile) && !view(page, "cyrorel_register_button_captcha").isEnabled());
        type(page, "cyrorel_register_input_mobile_captcha", StubServer.codes.get(mobile));
        type(page, "cyrorel_register_input_mobile_pwd", "pwd666");
        click(page, "cyrorel_register_button_register");
        TestSupport.await(page::isFinishing);
        assertEquals(mobile, StubServer.users.get(mobile).mobile);
        // A mobile registration reports type.mobile with the number as the account name.
        assertEquals("1 action.login [type.mobile, " + mobile + ", pwd666, 1]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void aTrialRegistersOnceThenReusesTheSavedTrialAccount() throws Exception {
        BillingActivity page = start(BillingVersion.SNAIL, com.cyrorel.page.LoginMainPage.class);
        click(page, "cyrorel_login_main_button_random_register");
        TestSupport.await(page::isFinishing);
        // The trial account is saved with the aid the stub gave it.
        Account trial = AccountManager.getRandomAccount();
        assertEquals(StubServer.users.get(trial.getAccount()).aid, trial.getAid());
        BillingActivity notice = TestSupport.opened(game);
        assertEquals(ResUtil.getString("cyrorel_black_dialog_update_text1"), text(notice, "cyrorel_black_dialog_text1"));
        // The notice shows the update text instead of a name.
        assertEquals("1 action.login [type.random, " + trial.getAccount() + ", " + trial.getPwd() + ", 1]", afterNotice(notice));

        // A second trial must not register another user on the server.
        int known = StubServer.users.size();
        BillingActivity.startPage(com.cyrorel.page.LoginMainPage.class);
        page = TestSupport.opened(game);
        click(page, "cyrorel_login_main_button_random_register");
        assertEquals(known, StubServer.users.size());
        // The saved trial is logged in again and reported with 0.
        assertEquals("1 action.login [type.random, " + trial.getAccount() + ", " + trial.getPwd() + ", 0]",
                afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void cancellingTheTrialsLoadingDialogRegistersNoTrial() throws Exception {
        BillingActivity page = start(BillingVersion.SNAIL, com.cyrorel.page.LoginMainPage.class);
        // performClick without click(), so the loading dialog is cancelled before its request has
        // run.
        view(page, "cyrorel_login_main_button_random_register").performClick();
        ShadowDialog.getLatestDialog().cancel();
        // the request still ends on its thread; what it posts must not reach the page
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(HttpConnect.class.getName())));
        // Nothing from the finished request reached the page: it is still open and no trial was
        // saved.
        assertFalse(page.isFinishing());
        assertNull(AccountManager.getRandomAccount());
    }

    @Test
    public void abroadRegistrationSuggestsANameAndSendsTheAdvertisingId() throws Exception {
        // The advertising id has to be set before the page opens, since the page reads it while it
        // builds.
        AdvertisingIdClient.adId = "ad-4711";
        BillingActivity page = start(BillingVersion.BUTTERFLY_GOOGLE, com.cyrorel.page.RegisterPage.class);
        // Abroad, the mobile tab is invisible and a name is suggested without a click.
        assertEquals(View.INVISIBLE, view(page, "cyrorel_register_button_select_mobile").getVisibility());
        TestSupport.await(() -> text(page, "cyrorel_register_input_username_account").length() > 0);
        String suggested = text(page, "cyrorel_register_input_username_account");
        type(page, "cyrorel_register_input_username_pwd", "pwd777");
        click(page, "cyrorel_register_button_register");
        TestSupport.await(page::isFinishing);
        // Cleared so that later tests register with no advertising id.
        AdvertisingIdClient.adId = null;
        // Abroad, the server receives the MD5 of the password.
        assertEquals(BillingEncode.MD5("pwd777"), StubServer.users.get(suggested).pwd);
        assertEquals("ad-4711", StubServer.lastRequests.get("/v2/json/passport/register.post").get("adData"));
        // The register request carries the advertising id and noverify "1".
        assertEquals("1", StubServer.lastRequests.get("/v2/json/passport/register.post").get("noverify"));
        assertEquals("1 action.login [type.common, " + suggested + ", pwd777, 1]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void forgotPasswordByMobileResetsItAndTheNewOneLogsIn() throws Exception {
        start(BillingVersion.SNAIL, null);
        String name = name("lost");
        saved(name, "oldpwd1", "type.common");
        // The stub now holds a mobile for this user, so the reset goes by SMS.
        StubServer.users.get(name).mobile = "13700000001";
        // Cleared so the login page does not open filled with this account.
        AccountManager.clearCurrentAccount();
        BillingActivity.startPage(com.cyrorel.page.LoginPage.class);
        BillingActivity page = TestSupport.opened(game);
        click(page, "cyrorel_login_button_forget_pwd");
        type(page, "cyrorel_forget_pwd_input_account", name);
        click(page, "cyrorel_forget_pwd_button_captcha");
        TestSupport.await(() -> view(page, "cyrorel_forget_pwd_layout").getVisibility() == View.VISIBLE);
        // Only the first 3 and last 4 digits of the number are shown, and the email layout stays
        // hidden.
        assertEquals("137****0001", text(page, "cyrorel_forget_pwd_text_mobile"));
        assertEquals(View.GONE, view(page, "cyrorel_forget_pwd_layout_email").getVisibility());
        click(page, "cyrorel_forget_pwd_button");
        TestSupport.await(() -> view(page, "cyrorel_forget_pwd_input_pwd2") != null);
        // The send button stays disabled right after a code has been sent.
        assertFalse(view(page, "cyrorel_forget_pwd_button_send").isEnabled());

        type(page, "cyrorel_forget_pwd_input_captcha", StubServer.codes.get("13700000001"));
        type(page, "cyrorel_forget_pwd_input_pwd", "newpwd1");
        type(page, "cyrorel_forget_pwd_input_pwd2", "newpwd2");
        click(page, "cyrorel_forget_pwd_button");
        // Passwords that differ are refused with a dialog, and nothing is sent.
        assertEquals(ResUtil.getString("cyrorel_pwd_validate5"), dialogText());
        type(page, "cyrorel_forget_pwd_input_pwd2", "newpwd1");
        click(page, "cyrorel_forget_pwd_button");
        // A successful reset returns to the login page, with the new password already filled in.
        TestSupport.await(() -> view(page, "cyrorel_login_input_account") != null);
        assertEquals("newpwd1", StubServer.users.get(name).pwd);
        assertEquals("newpwd1", text(page, "cyrorel_login_input_pwd"));
        click(page, "cyrorel_login_button_login");
        assertEquals("1 action.login [type.common, " + name + ", newpwd1, 0]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void forgotPasswordByEmailAbroadResetsItAndTheNewOneLogsIn() throws Exception {
        start(BillingVersion.BUTTERFLY_GOOGLE, null);
        String name = name("mail");
        // Abroad, the stub stores the MD5 of the password, and the email decides the reset path.
        StubServer.addUser(name, BillingEncode.MD5("oldpwd2")).email = name + "@mail.example";
        BillingActivity.startPage(com.cyrorel.page.ForgetPwdPage.class);
        BillingActivity page = TestSupport.opened(game);
        type(page, "cyrorel_forget_pwd_input_account", name);
        click(page, "cyrorel_forget_pwd_button_captcha");
        TestSupport.await(() -> view(page, "cyrorel_forget_pwd_layout").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(page, "cyrorel_forget_pwd_layout_moblie").getVisibility());
        click(page, "cyrorel_forget_pwd_button");
        TestSupport.await(() -> view(page, "cyrorel_forget_pwd_input_pwd2") != null);
        type(page, "cyrorel_forget_pwd_input_captcha", "000000");
        type(page, "cyrorel_forget_pwd_input_pwd", "newpwd3");
        type(page, "cyrorel_forget_pwd_input_pwd2", "newpwd3");
        click(page, "cyrorel_forget_pwd_button");
        // A wrong code leaves the page open and shows the server's error toast.
        TestSupport.await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The code is looked up by email address, not by account name.
        type(page, "cyrorel_forget_pwd_input_captcha", StubServer.codes.get(name + "@mail.example"));
        click(page, "cyrorel_forget_pwd_button");
        TestSupport.await(page::isFinishing);

        HttpApp login = new HttpApp(game);
        List<HttpResult> results = new ArrayList<HttpResult>();
        login.setOnHttpResultListener(results::add);
        // Logs in with the new password through a direct session, with no page involved.
        login.request(new BillingLoginSessionAbroad(name, "newpwd3"));
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(1, new BaseJsonResponse((String) results.get(0).getHttpSession().getResponseData()).getCode());
    }

    @Test
    public void switchingAccountLogsInAnotherSavedAccountOrGoesToTheMainPage() throws Exception {
        start(BillingVersion.SNAIL, null);
        saved("older1", "pwd888", "type.common");
        saved("newer1", "pwd999", "type.common");
        login(true);
        BillingActivity page = TestSupport.opened(game);
        // Switching accounts shows the newest saved account first.
        assertEquals("newer1", text(page, "cyrorel_login_change_text_account"));
        click(page, "cyrorel_login_change_button_other");
        assertNotNull(view(page, "cyrorel_login_main_button_login"));
        // Back from the main page reports a failed login; heard is cleared before the next step.
        page.onBackPressed();
        TestSupport.await(() -> !heard.isEmpty());
        heard.clear();

        login(true);
        page = TestSupport.opened(game);
        click(page, "cyrorel_login_change_button_popup");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
        // Row 1 is older1, because the list is newest first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(page, "cyrorel_login_change_button");
        assertEquals("older1", AccountManager.getCurrentAccount().getAccount());
        assertEquals("1 action.login [type.common, older1, pwd888, 0]", afterNotice(TestSupport.opened(game)));
    }

    @Test
    public void deletingTheChosenAccountUnselectsItButDeletingAnotherKeepsTheChoice() throws Exception {
        start(BillingVersion.SNAIL, null);
        saved("first2", "pwd121", "type.common");
        saved("second2", "pwd122", "type.common");
        saved("third2", "pwd123", "type.common");
        login(true);
        BillingActivity page = TestSupport.opened(game);
        // Rows are third2, second2, first2; picking second2 and then deleting it leaves no choice,
        // so the login button does nothing.
        pickThenDelete(page, 1, 1);
        assertEquals("", text(page, "cyrorel_login_change_text_account"));
        click(page, "cyrorel_login_change_button");
        assertFalse(page.isFinishing());

        // Now the rows are third2 and first2: picking row 1 (first2) and deleting row 0 (third2)
        // keeps first2 chosen.
        pickThenDelete(page, 1, 0);
        assertEquals("first2", text(page, "cyrorel_login_change_text_account"));
        click(page, "cyrorel_login_change_button");
        assertEquals("1 action.login [type.common, first2, pwd121, 0]", afterNotice(TestSupport.opened(game)));
        // Only first2 is left in the saved list.
        assertEquals(1, AccountManager.getAccountList().length());
    }

    /** Picks a row of the account popup, then deletes a row through its button and the alert. */
    private static void pickThenDelete(BillingActivity page, int picked, int deleted) throws Exception {
        click(page, "cyrorel_login_change_button_popup");
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
        list.performItemClick(list.getAdapter().getView(picked, null, list), picked, picked);
        // Picking a row closes the popup, so it is opened again before deleting.
        click(page, "cyrorel_login_change_button_popup");
        list.getAdapter().getView(deleted, null, list).findViewById(ResUtil.getViewId("cyrorel_login_popup_button")).performClick();
        // button2 confirms the deletion alert.
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("cyrorel_my_dialog_button2")).performClick();
    }

    @Test
    public void closingTheMainPageReportsAFailedLoginOnce() throws Exception {
        start(BillingVersion.SNAIL, null);
        login(false);
        BillingActivity page = TestSupport.opened(game);
        click(page, "cyrorel_title_button_close");
        assertTrue(page.isFinishing());
        // The close button reports a single failed login and finishes the page.
        assertEquals("[0 action.login null]", heard.toString());
    }

    @Test
    public void aTrialAccountBindsANameAndPasswordFromTheNotice() throws Exception {
        start(BillingVersion.SNAIL, null);
        String trial = name("trial");
        // saved makes the trial current; the notice below is given it as its pending account.
        saved(trial, "12345678", "type.random");
        DataCache.getInstance().blackDialogAccount = new com.cyrorel.data.BlackDialogAccount();
        DataCache.getInstance().blackDialogAccount.account = AccountManager.getCurrentAccount();
        BillingActivity.startPage(BlackDialogPage.class);
        BillingActivity notice = TestSupport.opened(game);
        // The notice's button on a trial account closes the notice and opens the bind page.
        click(notice, "cyrorel_black_dialog_button");
        assertTrue(notice.isFinishing());
        BillingActivity page = TestSupport.opened(game);
        String bound = name("bound");
        type(page, "cyrorel_bind_account_input_account", bound);
        type(page, "cyrorel_bind_account_input_pwd", "boundpwd");
        click(page, "cyrorel_bind_account_button");
        TestSupport.await(page::isFinishing);
        TestSupport.await(() -> !heard.isEmpty());
        // The bind report carries the new name and password, then the trial's old name and
        // password.
        assertEquals("1 action.bind.account [" + bound + ", boundpwd, " + trial + ", 12345678]", heard.get(0));
        assertEquals(BillingEncode.MD5("boundpwd"), StubServer.users.get(bound).pwd);
        // The bound account becomes type.common, and the notice opens again showing the bound
        // name.
        assertEquals("type.common", AccountManager.getCurrentAccount().getType());
        assertEquals(bound, text(TestSupport.opened(game), "cyrorel_black_dialog_text1"));
    }

    @Test
    public void anAbroadTrialRegistersWithoutAnAdIdThenBindsInASession() throws Exception {
        AdvertisingIdClient.adId = null;
        BillingActivity page = start(BillingVersion.BUTTERFLY_GOOGLE, com.cyrorel.page.LoginMainPage.class);
        click(page, "cyrorel_login_main_button_random_register");
        TestSupport.await(page::isFinishing);
        Account trial = AccountManager.getRandomAccount();
        String was = trial.getAccount() + ", " + trial.getPwd();
        // With no advertising id, adData is sent as an empty string, and the request goes over
        // TLS.
        assertEquals("", StubServer.lastRequests.get("/v2/json/passport/register/random.post").get("adData"));
        assertTrue(StubServer.tlsPaths.contains("/v2/json/passport/register/random.post"));
        click(TestSupport.opened(game), "cyrorel_black_dialog_button");
        page = TestSupport.opened(game);
        String bound = name("abroad");
        type(page, "cyrorel_bind_account_input_account", bound);
        type(page, "cyrorel_bind_account_input_pwd", "boundpwd2");
        click(page, "cyrorel_bind_account_button");
        TestSupport.await(page::isFinishing);
        TestSupport.await(() -> !heard.isEmpty());
        // was holds the trial's old name and password as the report lists them.
        assertEquals("1 action.bind.account [" + bound + ", boundpwd2, " + was + "]", heard.get(0));
        // The bound name keeps the trial's aid on the server.
        assertEquals(trial.getAid(), StubServer.users.get(bound).aid);
    }

    @Test
    public void theAgreementLinkOpensItsPageInTheWebView() throws Exception {
        BillingActivity page = start(BillingVersion.SNAIL, com.cyrorel.page.RegisterPage.class);
        TextView protocol = (TextView) view(page, "cyrorel_register_button_protocol");
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        BillingActivity web = TestSupport.opened(game);
        assertEquals(ResUtil.getString("cyrorel_register_protocol_text2"), text(web, "cyrorel_title_text"));
        // The web page takes its title and address from the resources.
        assertEquals(ResUtil.getString("cyrorel_config_register_protocol"),
                shadowOf((WebView) view(web, "cyrorel_webview")).getLastLoadedUrl());
        click(web, "cyrorel_title_button_close");
        assertTrue(web.isFinishing());
    }

    @Test
    public void loginActiveAsksForACodeUntilOneIsAcceptedThenReportsAtOnce() throws Exception {
        start(BillingVersion.SNAIL, null);
        saved(name("act"), "pwd000", "type.common");
        BillingService.loginActive(game, null, callback);
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        BillingActivity page = TestSupport.opened(game);
        click(page, "cyrorel_active_button");
        // An empty code is refused with a dialog.
        assertEquals(ResUtil.getString("cyrorel_active_input_captcha"), dialogText());
        // StubServer issues the code for key "active:36"; the 36 matches the gameId set by start.
        type(page, "cyrorel_active_input_code", StubServer.issueCode("active:36"));
        click(page, "cyrorel_active_button");
        TestSupport.await(() -> !heard.isEmpty());
        // An accepted code reports code 1 action.active with no args.
        assertEquals("1 action.active null", heard.get(0));

        heard.clear();
        BillingService.loginActive(game, null, callback);
        TestSupport.await(() -> !heard.isEmpty());
        // Once active, loginActive reports at once and opens no page.
        assertEquals("[1 action.active null]", heard.toString());
        assertNull(shadowOf(game).getNextStartedActivity());

        // With aid "0" the server rejects the account, and only a toast appears.
        AccountManager.getCurrentAccount().setAid("0");
        BillingService.loginActive(game, null, callback);
        TestSupport.await(() -> "帐号不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
