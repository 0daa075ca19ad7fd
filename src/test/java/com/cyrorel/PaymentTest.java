package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.page.PaymentStatePage;
import com.cyrorel.session.CreateImprestOrderSession;
import com.cyrorel.session.CreateOrderSession;
import com.cyrorel.stub.PaymentRoutes;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private Activity game;
    private StubServer.User user;
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        DataCache cache = DataCache.getInstance();
        cache.isSandbox = true;
        cache.billingVersion = BillingVersion.SNAIL;
        cache.gameId = "36";
        cache.serverId = "7";
        HostParams hosts = new HostParams();
        hosts.hostPlatform = "portal-test.example";
        hosts.hostImprest = "pay-test.example";
        hosts.hostBusiness = "biz-test.example";
        cache.hostParams = hosts;
        user = StubServer.addUser("payer" + System.nanoTime(), "secret1");
        Account account = new Account();
        account.setAccount(user.account);
        account.setPwd(user.pwd);
        account.setAid(user.aid);
        AccountManager.initAccountManager(game);
        AccountManager.setCurrentAccount(account);
        // As BillingService.payment sets it before it opens PaymentStatePage.
        ImportParams params = new ImportParams();
        params.order = "G" + System.nanoTime();
        params.productName = "元宝";
        params.productPrice = "10.00";
        params.billingCallback = new BillingCallback();
        params.billingCallback.addAction("action.payment",
                (code, action, args) -> reported.add(code + " " + action + " " + Arrays.toString(args)));
        cache.importParams = params;
        BillingSessionHttpApp.sessionId = null;
    }

    @Test
    public void ordersGetANewNumberEachTime() throws Exception {
        List<String> numbers = new ArrayList<String>();
        HttpApp httpApp = new HttpApp(game);
        httpApp.setOnHttpResultListener((HttpResult result) -> {
            HttpSession session = result.getHttpSession();
            String json = (String) session.getResponseData();
            numbers.add(session instanceof CreateImprestOrderSession
                    ? new CreateImprestOrderSession.Response(json).getOrderNo()
                    : new CreateOrderSession.Response(json).getOrderNo());
        });
        httpApp.request(new CreateImprestOrderSession(user.aid, "007", "7"));
        TestSupport.await(() -> numbers.size() == 1);
        httpApp.request(new CreateOrderSession());
        TestSupport.await(() -> numbers.size() == 2);
        assertNotNull(numbers.get(0));
        assertNotNull(numbers.get(1));
        assertNotEquals(numbers.get(0), numbers.get(1));
        assertEquals("007", StubServer.lastRequests.get("/api/imprest/orderno/create").get("partnerid"));
    }

    @Test
    public void theChannelListShowsThePlatformsWithTheirIcons() throws Exception {
        BillingActivity page = openChannels();
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        assertEquals(PaymentRoutes.PLATFORMS.length, grid.getAdapter().getCount());
        assertEquals("支付宝", item(grid, "600").get("text"));
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_zfb"), item(grid, "600").get("image"));
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_ttb"), item(grid, "10000").get("image"));
        // 700 has no icon of its own.
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_empty"), item(grid, "700").get("image"));
    }

    @Test
    public void rabbitCoinTooLowForThePriceSaysSo() throws Exception {
        user.extra.put("rabbit.o", "4");
        BillingActivity page = openRabbit();
        assertEquals("兔兔币余额：4.00", text(page, "cyrorel_payment_rabbit_text_remain"));
        view(page, "cyrorel_payment_rabbit_button").performClick();
        assertEquals(ResUtil.getString("cyrorel_payment_rabbit_error_not_enough"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(
                        ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString());
    }

    @Test
    public void rabbitCoinIsRefusedForAGameItDoesNotPayFor() throws Exception {
        DataCache.getInstance().gameId = "99";
        BillingActivity page = openChannels();
        pick(page, "10000");
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResUtil.getViewId("cyrorel_my_dialog_text_message")) != null);
        assertEquals(ResUtil.getString("cyrorel_payment_rabbit_error_not_support"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(
                        ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString());
        assertNull(page.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_remain")));
    }

    @Test
    public void rabbitCoinPaysWithTheSmsCodeAndLowersTheBalances() throws Exception {
        user.mobile = "13800000000";
        user.extra.put("rabbit.o", "4");
        user.extra.put("rabbit.5", "20");
        BillingActivity page = openRabbit();
        ViewGroup list = (ViewGroup) view(page, "cyrorel_payment_rabbit_layout_list");
        assertEquals(1, list.getChildCount());
        // 6.00 of the voucher, which asks for an SMS code; the coin pays the other 4.00.
        ((EditText) list.getChildAt(0).findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input_price")))
                .setText("6");
        view(page, "cyrorel_payment_rabbit_button").performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button_captcha")) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button_captcha")).performClick();
        TestSupport.await(() -> StubServer.codes.containsKey(user.mobile));
        ((EditText) dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input")))
                .setText(StubServer.codes.get(user.mobile));
        dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button")).performClick();
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")) != null);
        assertEquals("0", user.extra.get("rabbit.o"));
        assertEquals("14", user.extra.get("rabbit.5"));
        assertEquals("1", PaymentRoutes.orders.get(DataCache.getInstance().importParams.order).get("paid"));
        assertEquals("商品：元宝", text(page, "cyrorel_payment_order_text_product"));
        assertEquals("账号：" + user.account, text(page, "cyrorel_payment_order_text_account"));
        assertEquals("支付方式：兔兔币", text(page, "cyrorel_payment_order_text_state"));
        view(page, "cyrorel_payment_order_button").performClick();
        TestSupport.await(() -> !reported.isEmpty());
        assertEquals("1 action.payment [" + DataCache.getInstance().importParams.order + "]", reported.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void alipayUnpaidGoesBackAndPaidGoesForward() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "600");
        TestSupport.await(page::isFinishing);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        // The sandbox order URL names a fixed address; the request reached the stand-in instead.
        assertEquals("600", StubServer.lastRequests.get("/api/payment/json").get("platformid"));

        PayTask.setPaid(true);
        BillingActivity paid = openChannels();
        pick(paid, "600");
        TestSupport.await(() -> paid.findViewById(ResUtil.getViewId("cyrorel_payment_order_button")) != null);
        assertFalse(paid.isFinishing());
    }

    @Test
    public void tenpayLoadsTheOrderPage() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "601");
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_webview")) != null);
        String url = shadowOf((WebView) view(page, "cyrorel_payment_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://tenpay.example/gateway?"));
        assertTrue(url, url.contains("orderno=" + DataCache.getInstance().importParams.order));
    }

    @Test
    public void qqWalletNeedsQqAndGoesForwardWhenPaid() throws Exception {
        OpenApiFactory.setMobileQQInstalled(false);
        BillingActivity page = openChannels();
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
        BillingActivity back = Robolectric.buildActivity(BillingActivity.class, answer).setup().get();
        assertEquals("商品：元宝", text(back, "cyrorel_payment_order_text_product"));
    }

    private BillingActivity openChannels() throws Exception {
        BillingActivity.startPage(PaymentStatePage.class);
        BillingActivity page = TestSupport.opened(game);
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        TestSupport.await(() -> grid.getAdapter() != null);
        return page;
    }

    private BillingActivity openRabbit() throws Exception {
        BillingActivity page = openChannels();
        pick(page, "10000");
        TestSupport.await(() -> page.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_remain")) != null
                && text(page, "cyrorel_payment_rabbit_text_remain").length() > 0);
        return page;
    }

    private static void pick(BillingActivity page, String platformId) {
        GridView grid = (GridView) view(page, "cyrorel_payment_state_grid_view");
        int position = position(platformId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(GridView grid, String platformId) {
        return (Map<String, Object>) grid.getAdapter().getItem(position(platformId));
    }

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
