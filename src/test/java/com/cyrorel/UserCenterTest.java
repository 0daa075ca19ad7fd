/*
 * Tests the user center that BillingService.userCenterButton opens: its rows for each account type
 * and version, binding or changing a mobile number or email with server-sent codes, password
 * change, real-name check (EPS), the service and question pages, and SMS invitations to contacts.
 * Each test gets a SNAIL sandbox game and its own server user. open sets that user as the account
 * and registers callbacks that record "code action args[0]". Most actions reply on another thread,
 * so tests wait with TestSupport.await and read codes the server issued from StubServer.codes. The
 * invitation tests install a fake contacts provider and SMS service, then play the radio's sent
 * reports back through the PendingIntents the page created.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.RecommendFirendsData;
import com.cyrorel.data.WorkDataManager;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.page.RecommendFirendsSendPage;
import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.session.data.ReceiveData;
import com.cyrorel.stub.StubServer;
import com.cyrorel.stub.UserCenterRoutes;
import com.cyrorel.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Counter suffixed to the account name so each setUp registers a new user.
     */
    private static int serial;

    private Activity game;
    private Activity activity;
    private StubServer.User user;
    private final List<String> callbacks = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        game = snailGame();
        user = StubServer.addUser("center" + (serial++), "secret1");
    }

    /** The game under SNAIL in sandbox, set up as a game does, and no session yet. */
    static Activity snailGame() throws Exception {
        Activity game = TestSupport.game();
        BillingService.setSandBox(true);
        // setUp uses SNAIL. The abroad test switches to BUTTERFLY_GOOGLE itself.
        BillingService.setVersion(BillingVersion.SNAIL);
        BillingService.setLoginCallbackType(BillingLoginCallbackType.NORMAL);
        BillingService.setGameId("36");
        BillingService.setServerId("3");
        // Clears the static session id left by earlier tests.
        BillingSessionHttpApp.sessionId = null;
        AccountManager.initAccountManager(game);
        return game;
    }

    /** Opens the user center for the logged-in user, as the game does. */
    private void open(String type) throws Exception {
        Account account = new Account();
        account.setAccount(user.account);
        account.setPwd(user.pwd);
        account.setAid(user.aid);
        account.setType(type);
        // The account type ("type.common" or "type.random") decides which rows the center lists.
        AccountManager.setAccount(account);
        BillingCallback callback = new BillingCallback();
        // The three actions share one recorder. Each line holds the code, the action and the first
        // argument, which is the new number, email or password.
        for (String action : new String[] {"action.bind.mobile", "action.bind.email", "action.modify.pwd"}) {
            callback.addAction(action, (code, name, args) -> callbacks.add(code + " " + name + " " + args[0]));
        }
        BillingService.userCenterButton(game, null, callback);
        // The center is the BillingActivity the game just started.
        activity = TestSupport.opened(game);
    }

    private View view(String id) {
        return activity.findViewById(ResUtil.getViewId(id));
    }

    private void click(String id) {
        view(id).performClick();
        // Idling runs the click's posted work before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private ListView list(String id) {
        return (ListView) view(id);
    }

    /**
     * Joins each row's label with "=value" when the row has a second text, for example
     * "绑定手机=未绑定;". Rows without a value end with just ";".
     */
    private String rows(String id) {
        ListView list = list(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UserCenterAdapter.AdapterData data = (UserCenterAdapter.AdapterData) list.getAdapter().getItem(i);
            sb.append(activity.getString(data.textId)).append(data.text2 == null ? "" : "=" + data.text2).append(";");
        }
        return sb.toString();
    }

    private void row(String id, int position) {
        ListView list = list(id);
        // Builds the row's view and clicks it with id 0, then idles so the next page is shown.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the user info and EPS replies of a common account, then opens a row. */
    private void openRow(int position) throws Exception {
        // Row values arrive with separate replies. Waiting for both mobile and EPS values means
        // the list is complete, with mobile at 0, email 1, EPS 2, password 3 and service 4.
        TestSupport.await(() -> view("cyrorel_user_center_list_view") != null
                && rows("cyrorel_user_center_list_view").contains("绑定手机=")
                && rows("cyrorel_user_center_list_view").contains("实名认证="));
        row("cyrorel_user_center_list_view", position);
    }

    private void awaitUserCenter() throws Exception {
        TestSupport.await(() -> view("cyrorel_user_center_list_view") != null);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String dialogText() {
        // Message of the app's own dialog layout, used for local validation errors.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString();
    }

    @Test
    public void theUserCenterNeedsAGameAndAServer() throws Exception {
        // The server id is checked first. With it missing, the empty game id goes unreported until
        // the second call.
        BillingService.setServerId(null);
        BillingService.userCenterButton(game, null, null);
        assertEquals("serverId param is null", alert());
        BillingService.setGameId("");
        BillingService.userCenterButton(game, null, null);
        assertEquals("gameId param is null", alert());
        // Neither refusal started the user center.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rowsFollowTheAccountTypeAndShowTheUserInfo() throws Exception {
        user.email = "player@example.com";
        open("type.common");
        TestSupport.await(() -> rows("cyrorel_user_center_list_view").contains("绑定邮箱=")
                && rows("cyrorel_user_center_list_view").contains("实名认证="));
        // The bound email keeps the first character of its local part, then three asterisks, then
        // the domain.
        assertEquals("绑定手机=未绑定;绑定邮箱=p***@example.com;实名认证=未认证;修改密码;客服中心;",
                rows("cyrorel_user_center_list_view"));

        // Finishes the first center so the second open starts a new one.
        activity.finish();
        open("type.random");
        TestSupport.await(() -> rows("cyrorel_user_center_list_view").contains("实名认证="));
        // A random account gets a bind-account row instead of the mobile, email and password rows.
        assertEquals("绑定账号;实名认证=未认证;客服中心;", rows("cyrorel_user_center_list_view"));
    }

    @Test
    public void bindMobileSendsACodeThenBindsWithIt() throws Exception {
        open("type.common");
        openRow(0);
        type("cyrorel_bind_mobile_input", "13800138000");
        click("cyrorel_bind_mobile_button_captcha");
        // The code field appears only after the server accepts the number, and the number field is
        // then locked.
        TestSupport.await(() -> view("cyrorel_bind_mobile_input_captcha").getVisibility() == View.VISIBLE);
        assertFalse(view("cyrorel_bind_mobile_input").isEnabled());
        type("cyrorel_bind_mobile_input_captcha", StubServer.codes.get("13800138000"));
        click("cyrorel_bind_mobile_button");
        awaitUserCenter();
        // After binding, the page returns to the center and reports the new number.
        TestSupport.await(() -> callbacks.contains("1 action.bind.mobile 13800138000"));
        assertEquals("13800138000", user.mobile);
        TestSupport.await(() -> rows("cyrorel_user_center_list_view").startsWith("绑定手机=138"));
    }

    @Test
    public void bindEmailSendsACodeThenBindsWithIt() throws Exception {
        open("type.common");
        openRow(1);
        type("cyrorel_bind_email_input", "new@example.com");
        click("cyrorel_bind_email_button_captcha");
        TestSupport.await(() -> view("cyrorel_bind_email_button").getVisibility() == View.VISIBLE);
        // A code the server did not issue. The bind is refused and the email stays empty.
        type("cyrorel_bind_email_input_captcha", "000000");
        click("cyrorel_bind_email_button");
        // Waits for a toast other than "code sent", so the earlier send toast is not taken as the
        // answer.
        TestSupport.await(() -> toast() != null && !toast().equals(ResUtil.getString("cyrorel_bind_send_ok")));
        assertEquals("", user.email);

        type("cyrorel_bind_email_input_captcha", StubServer.codes.get("new@example.com"));
        click("cyrorel_bind_email_button");
        TestSupport.await(() -> callbacks.contains("1 action.bind.email new@example.com"));
        assertEquals("new@example.com", user.email);
    }

    @Test
    public void aBoundEmailChangesInFourSteps() throws Exception {
        user.email = "old@example.com";
        open("type.common");
        openRow(1);
        // The change page shows the bound email masked the same way as the center row.
        assertEquals("o***@example.com", ((TextView) view("cyrorel_bind_email_change_text1")).getText().toString());
        click("cyrorel_bind_email_change_button1");
        // The first code goes to the old address. The new address gets its own code in step three.
        click("cyrorel_bind_email_change_button_captcha2");
        TestSupport.await(() -> StubServer.codes.containsKey("old@example.com"));
        type("cyrorel_bind_email_change_input_captcha2", StubServer.codes.get("old@example.com"));
        click("cyrorel_bind_email_change_button2");
        // The third layout appears only after the old address's code is accepted.
        TestSupport.await(() -> view("cyrorel_bind_email_change_layout3").getVisibility() == View.VISIBLE);
        type("cyrorel_bind_email_change_input", "next@example.com");
        click("cyrorel_bind_email_change_button_captcha3");
        TestSupport.await(() -> StubServer.codes.containsKey("next@example.com"));
        type("cyrorel_bind_email_change_input_captcha3", StubServer.codes.get("next@example.com"));
        click("cyrorel_bind_email_change_button3");
        awaitUserCenter();
        assertEquals("next@example.com", user.email);
    }

    @Test
    public void aBoundMobileChangesInFourSteps() throws Exception {
        user.mobile = "13900139000";
        open("type.common");
        openRow(0);
        // Same four steps as the email change: confirm, code to the old number, new number, code
        // to the new number.
        click("cyrorel_bind_mobile_change_button1");
        click("cyrorel_bind_mobile_change_button_captcha2");
        TestSupport.await(() -> StubServer.codes.containsKey("13900139000"));
        type("cyrorel_bind_mobile_change_input_captcha2", StubServer.codes.get("13900139000"));
        click("cyrorel_bind_mobile_change_button2");
        TestSupport.await(() -> view("cyrorel_bind_mobile_change_layout3").getVisibility() == View.VISIBLE);
        type("cyrorel_bind_mobile_change_input", "13700137000");
        click("cyrorel_bind_mobile_change_button_captcha3");
        TestSupport.await(() -> StubServer.codes.containsKey("13700137000"));
        type("cyrorel_bind_mobile_change_input_captcha3", StubServer.codes.get("13700137000"));
        click("cyrorel_bind_mobile_change_button3");
        awaitUserCenter();
        assertEquals("13700137000", user.mobile);
    }

    @Test
    public void modifyPasswordRefusesAWrongOldOneThenReportsAndSavesTheNewOne() throws Exception {
        user.email = "player@example.com";
        // With PWD_MD5, the modify callback reports the MD5 of the new password instead of the
        // plain text.
        BillingService.setLoginCallbackType(BillingLoginCallbackType.PWD_MD5);
        open("type.common");
        openRow(3);
        type("cyrorel_modify_pwd_input_old_pwd", "wrong12");
        type("cyrorel_modify_pwd_input_new_pwd1", "better34");
        type("cyrorel_modify_pwd_input_new_pwd2", "better34");
        click("cyrorel_modify_pwd_button");
        TestSupport.await(() -> toast() != null);
        // A wrong old password gives a toast, fires no callback and keeps the form open.
        assertTrue(callbacks.isEmpty());
        assertNotNull(view("cyrorel_modify_pwd_button"));

        type("cyrorel_modify_pwd_input_old_pwd", "secret1");
        click("cyrorel_modify_pwd_button");
        TestSupport.await(() -> callbacks.contains("1 action.modify.pwd " + BillingEncode.MD5("better34")));
        assertEquals(ResUtil.getString("cyrorel_modify_pwd_ok"), toast());
        // Reloading the manager from storage shows the new password was saved for both the current
        // account and the account list.
        AccountManager.initAccountManager(game);
        assertEquals("better34", AccountManager.getCurrentAccount().getPwd());
        assertEquals("better34", AccountManager.getAccountList().getAll().get(0).getPwd());
    }

    @Test
    public void epsRefusesABadIdentityNumberAndSubmitsAGoodOne() throws Exception {
        open("type.common");
        openRow(2);
        type("cyrorel_eps_input_real_name", "张三");
        type("cyrorel_eps_input_identity", "110101199003070000");
        click("cyrorel_eps_button");
        // This number fails the identity check locally, so the dialog appears with no server call
        // or wait.
        assertEquals("身份证无效，不是合法的身份证号码。", dialogText());

        type("cyrorel_eps_input_identity", "110101199003070011");
        click("cyrorel_eps_button");
        // After the accepted submission, the center shows the EPS row as certified.
        TestSupport.await(() -> view("cyrorel_user_center_list_view") != null
                && rows("cyrorel_user_center_list_view").contains("实名认证=已认证"));
    }

    @Test
    public void abroadOffersEmailAndPasswordThroughTheAbroadServer() throws Exception {
        BillingService.setVersion(BillingVersion.BUTTERFLY_GOOGLE);
        open("type.common");
        TestSupport.await(() -> rows("cyrorel_user_center_list_view").contains("="));
        // Under this version the center lists only email, password and service, and no EPS reply
        // needs waiting for.
        assertEquals("绑定邮箱=未绑定;修改密码;客服中心;", rows("cyrorel_user_center_list_view"));
        row("cyrorel_user_center_list_view", 0);
        type("cyrorel_bind_email_input", "far@example.com");
        click("cyrorel_bind_email_button_captcha");
        TestSupport.await(() -> StubServer.codes.containsKey("far@example.com"));
        type("cyrorel_bind_email_input_captcha", StubServer.codes.get("far@example.com"));
        click("cyrorel_bind_email_button");
        TestSupport.await(() -> callbacks.contains("1 action.bind.email far@example.com"));

        TestSupport.await(() -> rows("cyrorel_user_center_list_view").contains("绑定邮箱=f***@example.com"));
        row("cyrorel_user_center_list_view", 1);
        type("cyrorel_modify_pwd_input_old_pwd", "secret1");
        type("cyrorel_modify_pwd_input_new_pwd1", "better34");
        type("cyrorel_modify_pwd_input_new_pwd2", "better34");
        click("cyrorel_modify_pwd_button");
        // Here the callback reports the plain password, while the server stores its MD5.
        TestSupport.await(() -> callbacks.contains("1 action.modify.pwd better34"));
        assertEquals(BillingEncode.MD5("better34"), user.pwd);
    }

    @Test
    public void serviceShowsTheNumbersAndTheEmail() throws Exception {
        open("type.common");
        openRow(4);
        // The service page has two rows: the phone number and questions.
        assertEquals("客服电话;问题咨询;", rows("cyrorel_service_state_list_view"));
        row("cyrorel_service_state_list_view", 0);
        assertEquals(ResUtil.getString("cyrorel_service_text_show_number1"),
                ((TextView) view("cyrorel_service_button1")).getText().toString());
        click("cyrorel_service_button1");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is the resource number string itself.
        assertEquals(ResUtil.getString("cyrorel_service_text_number1"), dial.getDataString());
        click("cyrorel_service_button2");
        assertEquals("mailto:service@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aQuestionIsAskedAnsweredAndFollowedUp() throws Exception {
        open("type.common");
        openRow(4);
        row("cyrorel_service_state_list_view", 1);
        TestSupport.await(() -> view("cyrorel_question_list_recode") != null
                && list("cyrorel_question_list_recode").getAdapter() != null);
        click("cyrorel_question_button");
        // Sending with an empty input shows a prompt dialog instead of a request.
        assertEquals(ResUtil.getString("cyrorel_question_input"), dialogText());

        String question = "登录游戏后一直停在加载界面，重启手机也没有用，怎么办";
        type("cyrorel_question_input", question);
        click("cyrorel_question_button");
        // The input is cleared once the question is accepted.
        TestSupport.await(() -> "".equals(((EditText) view("cyrorel_question_input")).getText().toString()));
        assertEquals("1", DataCache.getInstance().areaId);
        // The newest ticket on the server is the one just asked. It carries area "1", the same
        // value DataCache holds.
        UserCenterRoutes.Ticket ticket = UserCenterRoutes.tickets.get(UserCenterRoutes.tickets.size() - 1);
        assertEquals(question, ticket.content);
        assertEquals("1", ticket.areaId);

        // The service staff answers; the next visit of another account's cache loads it anew.
        UserCenterRoutes.reply(ticket.id, "请清除缓存后重试", false);
        click("cyrorel_title_button_back");
        // Switching the work data to another account id makes the next visit load the questions
        // from the server again.
        WorkDataManager.getInstance().init("someone-else");
        row("cyrorel_service_state_list_view", 1);
        TestSupport.await(() -> messages().contains("请清除缓存后重试"));
        // The question is the second item of the list.
        assertEquals(question, messages().get(1));

        type("cyrorel_question_input", "清除了还是不行");
        click("cyrorel_question_button");
        TestSupport.await(() -> messages().contains("清除了还是不行"));
        // The follow-up becomes the ticket's second log entry, whose second field is "1".
        assertEquals("清除了还是不行", ticket.logs.get(1)[0]);
        assertEquals("1", ticket.logs.get(1)[1]);
        // Leaving the page stops its refresh timer.
        click("cyrorel_title_button_back");
    }

    @Test
    public void aRefusedTicketQueryClosesTheLoadingDialog() throws Exception {
        open("type.common");
        openRow(4);
        // The account is gone from the server by the time the questions are asked for.
        StubServer.users.remove(user.account);
        row("cyrorel_service_state_list_view", 1);
        TestSupport.await(() -> "账号不存在".equals(toast()));
        // Even when refused, the loading dialog is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Path where the page reports the numbers it invited.
     */
    private static final String PUT = "/fbi/ws/passport/recommend/put.do";

    /** The phone: contacts (name, number, ...) in its contacts provider, and an SMS service for SmsManager's subscription. */
    private static void phone(final String... contacts) {
        // The provider returns every contact for any query, reading the varargs as name and number
        // pairs. An odd count would index past the end.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (int i = 0; i < contacts.length; i += 2) {
                    cursor.addRow(new Object[] {contacts[i], contacts[i + 1]});
                }
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // SmsManager.getDefault needs an "isms" service, and this one reports subscription 1.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            public int getPreferredSmsSubscription() { return 1; }
            public IBinder asBinder() { return new Binder(); }
        });
    }

    /** Opens the invitation page as the user center's row does, once the contacts are read. */
    private void openRecommend(int contacts) throws Exception {
        open("type.common");
        awaitUserCenter();
        // The selection is static, so entries from an earlier test are cleared first.
        RecommendFirendsData.selectData.clear();
        // Set only around forward so receiver registration is checked for export flags. It is
        // cleared in finally so the setting does not reach other tests.
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // as Android 14 registers receivers
        try {
            ((BillingActivity) activity).forward(RecommendFirendsSendPage.class);
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // The page is ready once it has read one entry per contact.
        TestSupport.await(() -> RecommendFirendsData.myPhoneReceive.size() == contacts);
    }

    /** Picks the friends named on the list page, confirms, and waits for the send page to read the contacts again. */
    private void choose(String... names) throws Exception {
        click("cyrorel_recommend_friends_button_select");
        ListView list = list("cyrorel_recommend_friends_list_view");
        // One list row per contact. Rows whose name is in names get their checkbox clicked on a
        // freshly built row view.
        int contacts = list.getAdapter().getCount();
        for (int i = 0; i < contacts; i++) {
            if (Arrays.asList(names).contains(((ReceiveData) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(ResUtil.getViewId("cyrorel_recommend_friends_checkbox")).performClick();
            }
        }
        click("cyrorel_recommend_friends_button_ok");
        // Confirming returns to the send page, which reads the contacts again.
        TestSupport.await(() -> RecommendFirendsData.myPhoneReceive.size() == contacts);
    }

    /** The radio reports on the texts: each sent report the page made, the first with the given result, the others sent. */
    @SuppressWarnings("unchecked")
    private void radioReports(int first) throws Exception {
        // Robolectric keeps every created PendingIntent in a private static list, read here by
        // reflection.
        Field created = ShadowPendingIntent.class.getDeclaredField("createdIntents");
        created.setAccessible(true);
        int n = 0;
        // Iterates a copy of the list. Only SENT_SMS_ACTION intents count: the first gets the
        // given result and later ones RESULT_OK.
        for (PendingIntent report : new ArrayList<PendingIntent>((List<PendingIntent>) created.get(null))) {
            if ("SENT_SMS_ACTION".equals(shadowOf(report).getSavedIntent().getAction())) {
                report.send(n++ == 0 ? first : Activity.RESULT_OK);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The numbers the page wrote into the phone's sent messages. */
    private TreeSet<String> sentBox() {
        // A sorted set of the "address" values of every insert the page made through its
        // ContentResolver.
        TreeSet<String> numbers = new TreeSet<String>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            numbers.add(insert.getContentValues().getAsString("address"));
        }
        return numbers;
    }

    @Test
    public void friendsAreInvitedByOneTextEachAndReportedOnce() throws Exception {
        // Three contacts, the third with an empty name and the second with spaces in its number.
        // All three are read.
        phone("张三", "13800138001", "李四", "138 0013 8002", "", "13800138003");
        openRecommend(3);
        click("cyrorel_recommend_friends_button_send");
        // With no friend chosen, the send tap does nothing and the button stays clickable.
        assertTrue(view("cyrorel_recommend_friends_button_send").isClickable());

        choose("张三", "李四");
        String invitation = ((TextView) view("cyrorel_recommend_friends_input")).getText().toString();
        // Longer than 70 characters, so the text goes out as a multipart message whose parts join
        // back to the invitation.
        assertTrue(invitation.length() > 70);
        click("cyrorel_recommend_friends_button_send");
        ShadowSmsManager.TextMultipartParams text = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(invitation, String.join("", text.getParts()));
        // One non-null sent intent per recipient's multipart message. Counting non-null entries
        // gives exactly one here.
        assertEquals(1, text.getSentIntents().size() - Collections.frequency(text.getSentIntents(), null));
        radioReports(Activity.RESULT_OK);
        TestSupport.await(() -> user.extra.containsKey("recommended"));
        // The server receives the numbers without their spaces: "138 0013 8002" arrives as
        // "13800138002".
        assertEquals("[13800138001, 13800138002]", new TreeSet<String>(Arrays.asList(user.extra.get("recommended").split(","))).toString());
        assertEquals("[13800138001, 13800138002]", sentBox().toString());
        // One sent-box insert per invited friend.
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // A second tap on the same page tells the server this send's friends alone.
        TestSupport.await(() -> view("cyrorel_recommend_friends_button_send").isClickable());
        StubServer.lastRequests.remove(PUT);
        click("cyrorel_recommend_friends_button_send");
        radioReports(Activity.RESULT_OK);
        TestSupport.await(() -> StubServer.lastRequests.containsKey(PUT));
        // The second report holds only this send's two numbers, not the four of both sends.
        assertEquals(2, StubServer.lastRequests.get(PUT).get("recommended").split(",").length);
    }

    @Test
    public void aFailedInvitationStillReportsTheFriendsWhoGotTheirs() throws Exception {
        phone("张三", "13900139001", "李四", "13900139002");
        openRecommend(2);
        choose("张三", "李四");
        click("cyrorel_recommend_friends_button_send");
        // The first report fails and the second succeeds. Only the successful friend is written to
        // the sent box and reported.
        radioReports(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        TestSupport.await(() -> user.extra.containsKey("recommended"));
        assertEquals(1, sentBox().size());
        assertEquals(sentBox().first(), user.extra.get("recommended"));
    }

    private List<String> messages() {
        ListView list = list("cyrorel_question_list_recode");
        List<String> messages = new ArrayList<String>();
        // Returns an empty list until the question page and its adapter exist, so await conditions
        // can call it early.
        if (list == null || list.getAdapter() == null) {
            return messages;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add((String) ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("message"));
        }
        return messages;
    }
}
