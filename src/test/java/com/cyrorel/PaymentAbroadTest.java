package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.easy2pay.Easy2Pay;
import com.android.vending.billing.StandInPlayStore;
import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.HostParams;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.page.PaymentStateSelectPage;
import com.cyrorel.payment.Easy2PayPage;
import com.cyrorel.payment.GooglePlayPage;
import com.cyrorel.payment.MyCardPage;
import com.cyrorel.payment.NaverStorePage;
import com.cyrorel.payment.OneStorePage;
import com.cyrorel.session.abroad.NewE2pOrderSession;
import com.cyrorel.session.abroad.payment.AmazonOrderSession;
import com.cyrorel.session.abroad.payment.GoodGameOrderSession;
import com.cyrorel.session.abroad.payment.GooglePlayOrderSession;
import com.cyrorel.session.abroad.payment.MolOrderPinSession;
import com.cyrorel.session.abroad.payment.MolOrderSession;
import com.cyrorel.session.abroad.payment.MyCardOrderSession;
import com.cyrorel.session.abroad.payment.NaverOrderSession;
import com.cyrorel.session.abroad.payment.OneStoreOrderSession;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;
import com.cyrorel.yandex.YandexOrderSession;
import com.cyrorel.yandex.YanexWebViewPage;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PaymentAbroadTest {


    private Activity game;
    private final List<String> callbacks = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        AccountManager.initAccountManager(game);
        Account account = new Account();
        account.setAccount("abroad");
        account.setAid(StubServer.addUser("abroad", "secret").aid);
        AccountManager.setCurrentAccount(account);
        DataCache data = DataCache.getInstance();
        data.isSandbox = true;
        data.billingVersion = BillingVersion.BUTTERFLY_MORE_PAYMENT;
        data.gameId = "44";
        data.serverId = "1";
        data.hostParams = new HostParams();
        data.hostParams.hostAbroad = "abroad.test";
        data.hostParams.hostAbroadLog = "log.test";
        // as BillingService.createOrderAbroad sets them
        ImportParams params = new ImportParams();
        params.productId = "gems_100";
        params.productPrice = "9.99";
        params.productName = "100 Gems";
        params.productCurrency = "USD";
        params.productPoint = "100";
        params.billingCallback = new BillingCallback() {
            @Override
            public void onCallback(int resultCode, String action, String[] args) {
                callbacks.add(resultCode + " " + action + " " + String.join(",", args));
            }
        };
        data.importParams = params;
    }

    @Test
    public void channelListShowsTheVersionsChannelsAndReportsThePick() throws Exception {
        BillingActivity.startPage(PaymentStateSelectPage.class);
        BillingActivity billing = TestSupport.opened(game);
        GridView grid = billing.findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
        TestSupport.await(() -> grid.getAdapter() != null);
        assertEquals(7, grid.getAdapter().getCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals("Google Play", ((TextView) grid.getChildAt(0).findViewById(ResUtil.getViewId("cyrorel_state_payment_text"))).getText().toString());
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_google_play"), shadowOf(((android.widget.ImageView) grid.getChildAt(0)
                .findViewById(ResUtil.getViewId("cyrorel_state_payment_image"))).getDrawable()).getCreatedFromResId());
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_empty"), shadowOf(((android.widget.ImageView) grid.getChildAt(2)
                .findViewById(ResUtil.getViewId("cyrorel_state_payment_image"))).getDrawable()).getCreatedFromResId());

        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertTrue(billing.isFinishing());
        assertEquals("[1 action.select.payment 204,MyCard]", callbacks.toString());
    }

    @Test
    public void everyOrderSessionGetsAnOrderNumber() throws Exception {
        HttpSession[] sessions = {new GooglePlayOrderSession(), new AmazonOrderSession(), new YandexOrderSession(),
            new NaverOrderSession(), new OneStoreOrderSession(), new MolOrderSession(), new MolOrderPinSession(),
            new GoodGameOrderSession(), new MyCardOrderSession(), new NewE2pOrderSession()};
        Set<String> numbers = new HashSet<String>();
        for (HttpSession session : sessions) {
            String orderNo = new CreateOrderResponseAbroad(request(session)).getOrderNo();
            assertNotNull(orderNo);
            numbers.add(orderNo);
        }
        assertEquals(sessions.length, numbers.size());
        assertEquals("gems_100", StubServer.lastRequests.get("/json/payment/points/order/card/create.post").get("cardCode"));
    }

    @Test
    public void googlePlayRefusesAPurchaseItsKeyDoesNotVerifyAndACancelPaysNothing() throws Exception {
        StandInPlayStore store = new StandInPlayStore(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // The purchase check stays in force: the game's key is a placeholder, so no signed purchase
        // passes it, and nothing is saved or reported.
        store.pay(storeKey());
        order(100, new GooglePlayOrderSession());
        BillingActivity billing = pay(GooglePlayPage.class);
        TestSupport.await(() -> shadowOf(billing).getLastIntentSenderRequest() != null);
        answerScreen(billing, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10001);
        unpaid(billing);
        assertEquals(ResUtil.getString("cyrorel_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.lastRequests.containsKey("/json/payment/google/save.post"));

        store.pay(null);
        order(100, new GooglePlayOrderSession());
        BillingActivity cancelled = pay(GooglePlayPage.class);
        TestSupport.await(() -> shadowOf(cancelled).getLastIntentSenderRequest() != null);
        answerScreen(cancelled, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10001);
        unpaid(cancelled);
    }

    @Test
    public void googlePlayWithoutTheBillingServiceSaysSo() throws Exception {
        order(100, new GooglePlayOrderSession());
        BillingActivity billing = pay(GooglePlayPage.class);
        TestSupport.await(billing::isFinishing);
        assertEquals(ResUtil.getString("cyrorel_payment_no_google_account"), ShadowToast.getTextOfLatestToast());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void amazonPaysSavesFulfilsAndConsumesAndAFailedPurchaseEnds() throws Exception {
        PurchasingService.setPaying(true);
        String order = order(101, new AmazonOrderSession());
        paid(pay(AmazonIapPage.class), order);
        String receipt = StubServer.lastRequests.get("/json/payment/amazon/consume.post").get("receiptId");
        assertFalse(PurchasingService.isUnfulfilled(receipt));

        PurchasingService.setPaying(false);
        order(101, new AmazonOrderSession());
        unpaid(pay(AmazonIapPage.class));
    }

    @Test
    public void yandexPurchaseIsRefusedByTheStoreKeyCheckAfterTheAuthorizationAndACancelEnds() throws Exception {
        // The store signs with its own key, which the game's key does not match: OpenIAB's check
        // refuses the purchase, and nothing is saved or reported.
        OpenIabHelper.setPaying(true);
        order(102, new YandexOrderSession());
        // as BillingLogic.paymentAbroad opens it for 102
        Bundle bundle = new Bundle();
        bundle.putString("title", "Yandex");
        bundle.putString("url", "https://oauth.yandex.com/authorize?response_type=token&client_id=YOUR_YANDEX_CLIENT_ID");
        BillingActivity.startPage(YanexWebViewPage.class, bundle);
        BillingActivity web = TestSupport.opened(game);
        WebView webView = web.findViewById(ResUtil.getViewId("cyrorel_webview"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://app.example/#access_token=token-1&token_type=bearer");
        BillingActivity refused = TestSupport.opened(game);
        TestSupport.await(refused::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Signature verification failed"));
        assertFalse(StubServer.lastRequests.containsKey("/json/payment/yandex/save.post"));
        assertTrue(callbacks.isEmpty());

        OpenIabHelper.setPaying(false);
        order(102, new YandexOrderSession());
        Bundle args = new Bundle();
        args.putString("accessToken", "token-1");
        BillingActivity.startPage(com.cyrorel.yandex.YandexPlayPage.class, args);
        BillingActivity cancelled = TestSupport.opened(game);
        TestSupport.await(cancelled::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error purchasing"));
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void naverRefusesAPurchaseItsKeyDoesNotVerifyAndACancelEnds() throws Exception {
        NIAPHelper.pay(null);
        order(103, new NaverOrderSession());
        BillingActivity cancelled = pay(NaverStorePage.class);
        unpaid(cancelled);
        assertEquals("Purchase has been canceled.", ShadowToast.getTextOfLatestToast());

        // The game's key is a placeholder: a signed purchase is refused and nothing is reported.
        NIAPHelper.pay(storeKey());
        order(103, new NaverOrderSession());
        pay(NaverStorePage.class);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Error: Error has occurred while purchasing. Signature verification failed. error has occurred",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void oneStorePaysSavesUsesTheItemAndConsumesAndAnErrorEnds() throws Exception {
        IapPlugin.setPaying(true);
        String order = order(104, new OneStoreOrderSession());
        paid(pay(OneStorePage.class), order);

        IapPlugin.setPaying(false);
        order(104, new OneStoreOrderSession());
        unpaid(pay(OneStorePage.class));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code:9100"));
    }

    @Test
    public void myCardPaysWithTheAuthCodeAndACancelEnds() throws Exception {
        tw.com.mycard.paymentsdk.MyCardSDK.setPaying(true);
        String order = order(204, new MyCardOrderSession());
        BillingActivity billing = pay(MyCardPage.class);
        TestSupport.await(() -> shadowOf(billing).peekNextStartedActivityForResult() != null);
        answerScreen(billing, shadowOf(billing).getNextStartedActivityForResult().intent, 9999);
        paid(billing, order);

        tw.com.mycard.paymentsdk.MyCardSDK.setPaying(false);
        order(204, new MyCardOrderSession());
        BillingActivity cancelled = pay(MyCardPage.class);
        TestSupport.await(() -> shadowOf(cancelled).peekNextStartedActivityForResult() != null);
        answerScreen(cancelled, shadowOf(cancelled).getNextStartedActivityForResult().intent, 9999);
        unpaid(cancelled);
    }

    @Test
    public void easy2PayChargesThroughTheOperatorAndAFailedChargeSaysWhy() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("52001");
        Easy2Pay.setPaying(true);
        String order = order(205, new NewE2pOrderSession());
        paid(pay(Easy2PayPage.class), order);

        Easy2Pay.setPaying(false);
        order(205, new NewE2pOrderSession());
        unpaid(pay(Easy2PayPage.class));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR_CANNOT_CHARGING"));
    }

    /** Creates the order as BillingLogic.createOrderAbroad and keeps it as paymentAbroad does. */
    private String order(int platformId, HttpSession session) throws Exception {
        DataCache.getInstance().paymentParams = new PaymentParams();
        DataCache.getInstance().paymentParams.platformId = platformId;
        String orderNo = new CreateOrderResponseAbroad(request(session)).getOrderNo();
        DataCache.getInstance().importParams.order = orderNo;
        callbacks.clear();
        return orderNo;
    }

    private BillingActivity pay(Class<?> page) {
        BillingActivity.startPage(page);
        return TestSupport.opened(game);
    }

    private void paid(BillingActivity billing, String order) throws Exception {
        TestSupport.await(() -> !callbacks.isEmpty());
        assertEquals("[1 action.payment " + order + "]", callbacks.toString());
        assertEquals(ResUtil.getString("cyrorel_payment_ok"), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
    }

    private void unpaid(BillingActivity billing) throws Exception {
        TestSupport.await(billing::isFinishing);
        assertTrue(callbacks.toString(), callbacks.isEmpty());
    }

    /** The store's pay screen returns what its intent carries. */
    private static void answerScreen(Activity billing, Intent screen, int requestCode) {
        shadowOf(billing).callOnActivityResult(requestCode, screen.getIntExtra("resultCode", 0), screen);
    }

    /** A store's signing key: not the game's, whose public half is a placeholder. */
    private static PrivateKey storeKey() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
    }

    private static String request(HttpSession session) throws Exception {
        HttpApp app = new HttpApp(RuntimeEnvironment.getApplication());
        app.setDialogUseful(false);
        final HttpResult[] result = new HttpResult[1];
        app.setOnHttpResultListener(r -> result[0] = r);
        app.request(session);
        TestSupport.await(() -> result[0] != null);
        return (String) result[0].getHttpSession().getResponseData();
    }
}
