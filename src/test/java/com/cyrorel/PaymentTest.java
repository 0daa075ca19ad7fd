/*
 * Drives BillingService's order and payment entry points under Robolectric against StubServer,
 * checking the alert raised for each bad input, the channel grid, and how each channel reaches the
 * order summary page. setUp gives every test a new server user, a current Account built from that
 * user, a unique order number, and one BillingCallback whose two actions append "code action
 * [args]" to reported. The helpers openChannels, openRabbit and pick chain together: payment makes
 * the game start BillingActivity, TestSupport.opened builds that intent, and a grid click picks a
 * platform by its index in PaymentRoutes.PLATFORMS. Server replies come on another thread, so
 * TestSupport.await idles the main Looper until a condition holds.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.stub.PaymentRoutes;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Host Activity from TestSupport.game(). BillingService starts its pages from it, so
     * shadowOf(game).getNextStartedActivity() finds the billing page.
     */
    private Activity game;
    /**
     * Registered with a nanoTime suffix, so each test has its own account. Tests edit its mobile
     * and extra fields to shape the server's replies.
     */
    private StubServer.User user;
    private Account account;
    /**
     * "G" plus nanoTime, so each test has a distinct order. PaymentRoutes.orders is keyed by this
     * value once a payment reaches the server.
     */
    private String order;
    /**
     * Order number the server returned to action.create.order. It is set before the report is
     * appended, so it is ready once reported is non-empty.
     */
    private String created;
    private final BillingCallback callback = new BillingCallback();
    /**
     * One entry per callback, for example "1 action.create.order [G42]". Tests that reach the
     * summary page expect it to stay empty.
     */
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        BillingService.setSandBox(true);
        // The order and payment calls accept only SNAIL. Tests that expect a refusal switch to
        // NAVER themselves.
        BillingService.setVersion(BillingVersion.SNAIL);
        // Game "36" is the one rabbit coin accepts here. The refusal test switches to "99".
        BillingService.setGameId("36");
        BillingService.setServerId("7");
        user = StubServer.addUser("payer" + System.nanoTime(), "secret1");
        account = new Account();
        account.setAccount(user.account);
        account.setPwd(user.pwd);
        account.setAid(user.aid);
        // The manager needs the context before setCurrentAccount is called. Otherwise payment
        // would report that login is missing.
        AccountManager.initAccountManager(game);
        AccountManager.setCurrentAccount(account);
        order = "G" + System.nanoTime();
        BillingCallbackResult report = (code, action, args) -> reported.add(code + " " + action + " " + Arrays.toString(args));
        callback.addAction("action.payment", report);
        // Records args[0] first, then delegates to the shared reporter, so both actions produce
        // the same line format.
        callback.addAction("action.create.order", (code, action, args) -> {
            created = args[0];
            report.onResult(code, action, args);
        });
        // The static session id would otherwise carry over from an earlier test in the same JVM.
        BillingSessionHttpApp.sessionId = null;
    }

    @Test
    public void thirdOrdersPadThePartnerIdAndReportTheirNumber() throws Exception {
        // The server records partnerid as "007": a "7" passed in arrives zero-padded to three
        // digits.
        BillingService.createThirdOrder(game, user.aid, "7", "7", null, callback);
        TestSupport.await(() -> !reported.isEmpty());
        // Code 1 with the order number the server created. That number keys the stored order
        // checked below.
        assertEquals("1 action.create.order [" + created + "]", reported.get(0));
        assertEquals("007", PaymentRoutes.orders.get(created).get("partnerid"));
        assertEquals(user.aid, PaymentRoutes.orders.get(created).get("aid"));
    }

    @Test
    public void ordersAreMadeForTheSnailVersionOnly() throws Exception {
        BillingService.createOrder(game, null, callback);
        TestSupport.await(() -> !reported.isEmpty());
        assertEquals("1 action.create.order [" + created + "]", reported.get(0));
        // serverid comes from setServerId("7") in setUp.
        assertEquals("7", PaymentRoutes.orders.get(created).get("serverid"));

        BillingService.setVersion(BillingVersion.NAVER);
        BillingService.createOrder(game, null, callback);
        // The refusal is shown at once as an AlertDialog, so no await is needed.
        assertEquals("this Version is not support", alert());
    }

    @Test
    public void paymentRefusesBadParameters() throws Exception {
        // The checks run in this order: version first, then login, then each parameter.
        BillingService.setVersion(BillingVersion.NAVER);
        BillingService.payment(game, order, "元宝", "10.00", null, callback);
        assertEquals("this Version is not support", alert());
        BillingService.setVersion(BillingVersion.SNAIL);
        AccountManager.clearCurrentAccount();
        BillingService.payment(game, order, "元宝", "10.00", null, callback);
        assertEquals("please use both login() and loginSuccess() method first", alert());
        AccountManager.setCurrentAccount(account);
        // Each row holds orderNo, productName, price and the expected message. An empty price
        // gives "is null", while "abc" (not a number) and "0.00" (zero) both give "is error".
        String[][] calls = {{"", "元宝", "10.00", "orderNo param is null"}, {order, "", "10.00", "productName param is null"},
                {order, "元宝", "", "price param is null"}, {order, "元宝", "abc", "price param is error"},
                {order, "元宝", "0.00", "price param is error"}};
        for (String[] call : calls) {
            BillingService.payment(game, call[0], call[1], call[2], null, callback);
            assertEquals(call[3], alert());
        }
        // None of the refused calls started an activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theChannelListShowsThePlatformsWithTheirIcons() throws Exception {
        BillingActivity page = openChannels();
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        // One grid cell per platform. item() finds each cell by its id's index in
        // PaymentRoutes.PLATFORMS.
        assertEquals(4, grid.getAdapter().getCount());
        // Each row holds platform id, label and drawable name. Each adapter item is a Map with
        // "text" and "image" keys, and "image" holds the resource id.
        String[][] shown = {{"600", "支付宝", "cyrorel_pay_zfb"}, {"601", "财付通", "cyrorel_pay_cft"},
                {"605", "QQ钱包", "cyrorel_pay_qqxb"}, {"10000", "兔兔币", "cyrorel_pay_ttb"}};
        for (String[] platform : shown) {
            assertEquals(platform[1], item(grid, platform[0]).get("text"));
            assertEquals(ResUtil.getDrawableId(platform[2]), item(grid, platform[0]).get("image"));
        }
    }

    @Test
    public void rabbitCoinTooLowForThePriceSaysSo() throws Exception {
        // Coin balance of 4, shown as "4.00". The price is 10.00, so the coin alone cannot pay.
        user.extra.put("rabbit.o", "4");
        BillingActivity page = openRabbit();
        assertEquals("兔兔币余额：4.00", text(page, "cyrorel_payment_rabbit_text_remain"));
        view(page, "cyrorel_payment_rabbit_button").performClick();
        // The message is in the app's own dialog layout, not an AlertDialog, so it is read from
        // cyrorel_my_dialog_text_message.
        assertEquals(ResUtil.getString("cyrorel_payment_rabbit_error_not_enough"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(
                        ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString());
    }

    @Test
    public void rabbitCoinIsRefusedForAGameItDoesNotPayFor() throws Exception {
        // A game id that rabbit coin does not serve. The refusal arrives after the server answers.
        BillingService.setGameId("99");
        BillingActivity page = openChannels();
        pick(page, "10000");
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResUtil.getViewId("cyrorel_my_dialog_text_message")) != null);
        assertEquals(ResUtil.getString("cyrorel_payment_rabbit_error_not_support"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(
                        ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString());
        // The page never moved to the rabbit screen.
        assertNull(page.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_remain")));
    }

    @Test
    public void rabbitCoinPaysWithTheSmsCodeAndLowersTheBalances() throws Exception {
        // The SMS code goes to this number. StubServer.codes is keyed by it.
        user.mobile = "13800000000";
        // Coin 4 plus a voucher of 20. Using 6 of the voucher leaves 4 for the coin: 6 + 4 =
        // 10.00, so the voucher ends at 14 and the coin at 0.
        user.extra.put("rabbit.o", "4");
        user.extra.put("rabbit.5", "20");
        BillingActivity page = openRabbit();
        ViewGroup list = (ViewGroup) view(page, "cyrorel_payment_rabbit_layout_list");
        // One row per voucher. Only the "rabbit.5" entry makes a row here.
        assertEquals(1, list.getChildCount());
        // 6.00 of the voucher, which asks for an SMS code; the coin pays the other 4.00.
        ((EditText) list.getChildAt(0).findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input_price")))
                .setText("6");
        view(page, "cyrorel_payment_rabbit_button").performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button_captcha")) != null);
        // Kept because the code request, the input and the confirm button all belong to this
        // dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button_captcha")).performClick();
        // The code appears in StubServer.codes once the captcha request reaches the server.
        TestSupport.await(() -> StubServer.codes.containsKey(user.mobile));
        ((EditText) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input")))
                .setText(StubServer.codes.get(user.mobile));
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button")).performClick();
        // The order summary's button appearing shows the payment went through.
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")) != null);
        assertEquals("0", user.extra.get("rabbit.o"));
        assertEquals("14", user.extra.get("rabbit.5"));
        // The server marked this order as paid with "1".
        assertEquals("1", PaymentRoutes.orders.get(order).get("paid"));
        closesTheOrderSummary(page, "兔兔币");
    }

    @Test
    public void alipayUnpaidGoesBackAndPaidGoesForward() throws Exception {
        BillingActivity page = openChannels();
        // PayTask reports unpaid by default. The page then finishes with the cancel toast and does
        // not go to the summary.
        pick(page, "600");
        TestSupport.await(page::isFinishing);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        // The sandbox order URL names a fixed address; the request reached the stand-in instead.
        assertEquals("600", StubServer.lastRequests.get("/api/payment/json").get("platformid"));

        // Static switch that makes the next PayTask call report paid.
        PayTask.setPaid(true);
        BillingActivity paid = openChannels();
        pick(paid, "600");
        TestSupport.await(() -> paid.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")) != null);
        closesTheOrderSummary(paid, "支付宝");
    }

    @Test
    public void tenpayLoadsTheOrderPage() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "601");
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_webview")) != null);
        String url = shadowOf((WebView) view(page, "cyrorel_payment_webview")).getLastLoadedUrl();
        // The URL is the gateway plus a query string that carries this test's order number.
        assertTrue(url, url.startsWith("http://tenpay.example/gateway?"));
        assertTrue(url, url.contains("orderno=" + order));
    }

    @Test
    public void aCancelledRabbitQueryLeavesTheNextChoiceToCloseItsDialog() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "10000");
        // The loading dialog shown while the rabbit balance is queried.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        loading.cancel();
        // Runs the cancel handlers before the next pick.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pick(page, "601");
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_webview")) != null);
        // Picking another channel must dismiss the dialog the cancelled query left behind.
        assertFalse(loading.isShowing());
    }

    @Test
    public void qqWalletNeedsQqAndGoesForwardWhenPaid() throws Exception {
        OpenApiFactory.setMobileQQInstalled(false);
        BillingActivity page = openChannels();
        // Cleared so the check below proves the uninstalled case sends no request at all.
        StubServer.lastRequests.remove("/api/payment/json");
        pick(page, "605");
        assertEquals("您尚未安装QQ，请安装后再试", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastRequests.get("/api/payment/json"));

        OpenApiFactory.setMobileQQInstalled(true);
        OpenApiFactory.setPaid(true);
        pick(page, "605");
        TestSupport.await(page::isFinishing);
        // QQ answers through the callback scheme, which opens BillingActivity again.
        Intent answer = shadowOf(page).getNextStartedActivity();
        assertEquals("qwallet_snail", answer.getScheme());
        // Handing the answer intent to a new BillingActivity plays the return from QQ.
        BillingActivity back = Robolectric.buildActivity(BillingActivity.class, answer).setup().get();
        closesTheOrderSummary(back, "QQ钱包");
    }

    /** PaymentOrderPage sums the order up, and its button only closes the screen. */
    private void closesTheOrderSummary(BillingActivity page, String way) {
        assertEquals("商品：元宝", text(page, "cyrorel_payment_order_text_product"));
        assertEquals("账号：" + user.account, text(page, "cyrorel_payment_order_text_account"));
        assertEquals("支付方式：" + way, text(page, "cyrorel_payment_order_text_state"));
        // The price and product come from openChannels' payment call.
        assertEquals("价格：10.00", text(page, "cyrorel_payment_order_text_price"));
        assertFalse(page.isFinishing());
        view(page, "cyrorel_payment_order_button").performClick();
        assertTrue(page.isFinishing());
        // No payment callback was reported on the way to the summary or when closing it.
        assertTrue(reported.isEmpty());
    }

    private String alert() {
        // Message of the newest AlertDialog, where BillingService shows its parameter errors.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Starts a 10.00 payment for this test's order and builds the page the game started. It waits
     * for the grid adapter, which is set only after the platform list arrives.
     */
    private BillingActivity openChannels() throws Exception {
        BillingService.payment(game, order, "元宝", "10.00", null, callback);
        BillingActivity page = TestSupport.opened(game);
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        TestSupport.await(() -> grid.getAdapter() != null);
        return page;
    }

    /**
     * Opens the rabbit coin page. It waits until the balance text is filled, because the view can
     * exist before the balance reply arrives.
     */
    private BillingActivity openRabbit() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "10000");
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_remain")) != null
                && text(page, "cyrorel_payment_rabbit_text_remain").length() > 0);
        return page;
    }

    /**
     * Builds the cell view for the platform and clicks it, passing the position as both position
     * and id.
     */
    private static void pick(BillingActivity page, String platformId) {
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        int position = position(platformId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(GridView grid, String platformId) {
        return (Map<String, Object>) grid.getAdapter().getItem(position(platformId));
    }

    /**
     * Linear search of PaymentRoutes.PLATFORMS by the id in column 0. An unknown id fails the test
     * with that id as the message.
     */
    private static int position(String platformId) {
        for (int i = 0; i < PaymentRoutes.PLATFORMS.length; i++) {
            if (PaymentRoutes.PLATFORMS[i][0].equals(platformId)) {
                return i;
            }
        }
        throw new AssertionError(platformId);
    }

    private static View view(Activity page, String id) {
        return page.findViewById(ResUtil.getViewId(id));
    }

    private static String text(Activity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }
}
