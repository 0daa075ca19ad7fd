/*
 * Drives the billing service's abroad flow end to end under Robolectric. Each test picks a billing
 * version, creates an order through createOrderAbroad and pays it through paymentAbroad. It then
 * answers whatever store screen, web page or SDK that version opens. Outcomes are judged by the
 * strings gathered in callbacks, the latest toast or dialog, and the requests StubServer recorded.
 * setUp must make a StubServer user the current account before any billing call. Each store SDK
 * class is switched between a paying and a failing answer by its static setter before an order is
 * made.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.android.easy2pay.Easy2Pay;
import com.android.vending.billing.StandInPlayStore;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;
import com.mol.payment.MOLPayment;
import com.naver.android.appstore.iap.NIAPHelper;
import com.skplanet.dodo.IapPlugin;
import com.tdp.GGWallet.GGWallet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentAbroadTest {

    /**
     * setUp installs this version, and the channel list and the MOL, GoodGame, MyCard and Easy2Pay
     * platforms are all exercised under it.
     */
    private static final BillingVersion MORE = BillingVersion.BUTTERFLY_MORE_PAYMENT;

    private Activity game;
    /**
     * Tests compare this list's toString, so both the order and the count of entries matter.
     * payFor clears it and removes the create-order entry, leaving only what the payment itself
     * reported.
     */
    private final List<String> callbacks = new ArrayList<String>();
    private final BillingCallback callback = new BillingCallback() {
        @Override
        public void onCallback(int resultCode, String action, String[] args) {
            // For example, a create-order callback with args {order} becomes "1
            // action.create.order <order>", and payFor strips that prefix to recover the order
            // number.
            callbacks.add(resultCode + " " + action + " " + String.join(",", args));
        }
    };

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        // The account manager is initialised on the game before a current account is set on it.
        AccountManager.initAccountManager(game);
        Account account = new Account();
        account.setAccount("abroad");
        // The aid comes from the user StubServer has just added, tying the current account to that
        // stub user.
        account.setAid(StubServer.addUser("abroad", "secret").aid);
        AccountManager.setCurrentAccount(account);
        // These are static settings shared by every billing call. payFor later replaces the
        // version for each order.
        BillingService.setSandBox(true);
        BillingService.setVersion(MORE);
        BillingService.setGameId("44");
        BillingService.setServerId("1");
    }

    @Test
    public void channelListShowsTheVersionsChannelsAndReportsThePick() throws Exception {
        BillingService.selectPaymentStateAbroad(game, null, callback);
        BillingActivity billing = TestSupport.opened(game);
        GridView grid = billing.findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
        // The grid's adapter is filled after the page opens, so the test waits for it before
        // counting.
        TestSupport.await(() -> grid.getAdapter() != null);
        assertEquals(7, grid.getAdapter().getCount());
        // Without a measure and layout pass the grid creates no child views, and getChildAt would
        // return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals("Google Play", ((TextView) grid.getChildAt(0).findViewById(ResUtil.getViewId("cyrorel_state_payment_text"))).getText().toString());
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_google_play"), shadowOf(((android.widget.ImageView) grid.getChildAt(0)
                .findViewById(ResUtil.getViewId("cyrorel_state_payment_image"))).getDrawable()).getCreatedFromResId());
        // The third channel shows the empty drawable rather than a payment logo.
        assertEquals(ResUtil.getDrawableId("cyrorel_pay_empty"), shadowOf(((android.widget.ImageView) grid.getChildAt(2)
                .findViewById(ResUtil.getViewId("cyrorel_state_payment_image"))).getDrawable()).getCreatedFromResId());

        // Position 5 is MyCard, which the callback reports as id 204 together with its name, and
        // the page finishes.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        assertTrue(billing.isFinishing());
        assertEquals("[1 action.select.payment 204,MyCard]", callbacks.toString());
    }

    @Test
    public void createOrderAbroadReportsTheStandInsOrderAndMolPinStartsNothingHere() throws Exception {
        String order = payFor(MORE, 201);
        // Platform 201 sends the product id as the card code of the create request.
        assertEquals("gems_100", StubServer.lastRequests.get("/json/payment/points/order/card/create.post").get("cardCode"));
        // A second order for the same product gets a different order number.
        assertNotEquals(order, payFor(MORE, 201));
        TestSupport.await(() -> true);
        // After its order is created, platform 201 opens no screen and reports nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void abroadEntriesAlertAMissingOrWrongIdOneTheVersionDoesNotAllowAndAMissingOrder() throws Exception {
        // Each case pairs a platformId with the alert it raises. 101 is Amazon's id, which the
        // MORE version does not offer.
        String[][] cases = {{null, "platformId param is null"}, {"abc", "platformId param is error"},
            {"101", "this Version is not support"}};
        for (String[] c : cases) {
            BillingService.createOrderAbroad(game, c[0], "gems_100", "9.99", "100 Gems", "USD", "100", null, callback);
            assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // An empty order number raises the same "is null" alert as a missing one.
        BillingService.paymentAbroad(game, "", callback);
        assertEquals("orderNo param is null", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.await(() -> true);
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void googlePlayRefusesAPurchaseItsKeyDoesNotVerifyAndACancelPaysNothing() throws Exception {
        StandInPlayStore store = new StandInPlayStore(RuntimeEnvironment.getApplication());
        // Binding to this component hands the billing code the store object, so purchases go
        // through it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // The purchase check stays in force: the game's key is a placeholder, so no signed purchase
        // passes it, and nothing is saved or reported.
        store.pay(storeKey());
        // Platform 100 is Google Play.
        payFor(MORE, 100);
        BillingActivity billing = TestSupport.opened(game);
        TestSupport.await(() -> shadowOf(billing).getLastIntentSenderRequest() != null);
        // The pay screen's own intent is fed back as its result under request code 10001.
        answerScreen(billing, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10001);
        unpaid(billing);
        assertEquals(ResUtil.getString("cyrorel_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.lastRequests.containsKey("/json/payment/google/save.post"));

        // With no key, the store answers without a purchase, as if cancelled.
        store.pay(null);
        payFor(MORE, 100);
        BillingActivity cancelled = TestSupport.opened(game);
        TestSupport.await(() -> shadowOf(cancelled).getLastIntentSenderRequest() != null);
        answerScreen(cancelled, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10001);
        unpaid(cancelled);
    }

    @Test
    public void googlePlayWithoutTheBillingServiceSaysSo() throws Exception {
        // The GOOGLE version with no bound billing service toasts the no-account message,
        // finishes, and reports nothing.
        payFor(BillingVersion.GOOGLE, 100);
        BillingActivity billing = TestSupport.opened(game);
        TestSupport.await(billing::isFinishing);
        assertEquals(ResUtil.getString("cyrorel_payment_no_google_account"), ShadowToast.getTextOfLatestToast());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void amazonPaysSavesFulfilsAndConsumesAndAFailedPurchaseEnds() throws Exception {
        PurchasingService.setPaying(true);
        String order = payFor(BillingVersion.AMAZON, 101);
        // A paid Amazon purchase is saved, reported and consumed. Its receipt is then no longer
        // unfulfilled.
        paid(TestSupport.opened(game), order);
        String receipt = StubServer.lastRequests.get("/json/payment/amazon/consume.post").get("receiptId");
        assertFalse(PurchasingService.isUnfulfilled(receipt));

        PurchasingService.setPaying(false);
        payFor(BillingVersion.AMAZON, 101);
        unpaid(TestSupport.opened(game));
    }

    @Test
    public void yandexPurchaseIsRefusedByTheStoreKeyCheckAfterTheAuthorizationAndACancelEnds() throws Exception {
        // The store signs with its own key, which the game's key does not match: OpenIAB's check
        // refuses the purchase, and nothing is saved or reported.
        for (boolean paying : new boolean[] {true, false}) {
            // The same flow runs with the store both paying and refusing, and only the toast text
            // differs.
            OpenIabHelper.setPaying(paying);
            payFor(BillingVersion.YANDEX, 102);
            BillingActivity web = TestSupport.opened(game);
            WebView webView = web.findViewById(ResUtil.getViewId("cyrorel_webview"));
            // Loading a URL that carries an access_token fragment completes the web authorization
            // before the purchase starts.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "https://app.example/#access_token=token-1&token_type=bearer");
            unpaid(TestSupport.opened(game));
            assertTrue(ShadowToast.getTextOfLatestToast().contains(paying ? "Signature verification failed" : "Error purchasing"));
        }
        assertFalse(StubServer.lastRequests.containsKey("/json/payment/yandex/save.post"));
    }

    @Test
    public void naverRefusesAPurchaseItsKeyDoesNotVerifyAndACancelEnds() throws Exception {
        // With no signing key, the purchase ends as cancelled.
        NIAPHelper.pay(null);
        payFor(BillingVersion.NAVER, 103);
        unpaid(TestSupport.opened(game));
        assertEquals("Purchase has been canceled.", ShadowToast.getTextOfLatestToast());

        // The game's key is a placeholder: a signed purchase is refused and nothing is reported.
        NIAPHelper.pay(storeKey());
        payFor(BillingVersion.NAVER, 103);
        TestSupport.opened(game);
        // The refusal arrives as a dialog after the page opens, so the test waits for it.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Error: Error has occurred while purchasing. Signature verification failed. error has occurred",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(callbacks.isEmpty());
        // Resets the store so later tests start without a key.
        NIAPHelper.pay(null);
    }

    @Test
    public void oneStorePaysSavesUsesTheItemAndConsumesAndAnErrorEnds() throws Exception {
        IapPlugin.setPaying(true);
        String order = payFor(BillingVersion.ONE_STORE, 104);
        paid(TestSupport.opened(game), order);

        IapPlugin.setPaying(false);
        payFor(BillingVersion.ONE_STORE, 104);
        unpaid(TestSupport.opened(game));
        // A failed purchase toasts the store's error code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code:9100"));
    }

    @Test
    public void molWalletMolEasy2PayAndGoodGamePayAndAnUnpaidOneReportsNothing() throws Exception {
        String order = null;
        // Ids 200, 202 and 203 share one flow. Both SDK switches are set, so whichever SDK an id
        // uses gets the same answer.
        for (int id : new int[] {200, 202, 203}) {
            MOLPayment.setPaying(true);
            GGWallet.setPaying(true);
            order = payFor(MORE, id);
            // These payments open no page, so paid receives null.
            paid(null, order);

            MOLPayment.setPaying(false);
            GGWallet.setPaying(false);
            payFor(MORE, id);
            TestSupport.await(() -> true);
            assertTrue(callbacks.toString(), callbacks.isEmpty());
        }
        // GoodGame's payment is consumed with the wallet's transaction id before it is reported.
        Map<String, String> consume = StubServer.lastRequests.get("/json/payment/goodgame/consume.post");
        assertEquals(order, consume.get("orderNo"));
        assertTrue(consume.get("transactionId").startsWith("GG"));
    }

    @Test
    public void myCardPaysWithTheAuthCodeAndACancelEnds() throws Exception {
        tw.com.mycard.paymentsdk.MyCardSDK.setPaying(true);
        String order = payFor(MORE, 204);
        BillingActivity billing = TestSupport.opened(game);
        // Waits until the page has launched its screen for result with request code 9999, then
        // answers it.
        TestSupport.await(() -> TestSupport.startedForResult(billing, 9999));
        answerScreen(billing, shadowOf(billing).getNextStartedActivityForResult().intent, 9999);
        paid(billing, order);

        tw.com.mycard.paymentsdk.MyCardSDK.setPaying(false);
        payFor(MORE, 204);
        BillingActivity cancelled = TestSupport.opened(game);
        TestSupport.await(() -> TestSupport.startedForResult(cancelled, 9999));
        answerScreen(cancelled, shadowOf(cancelled).getNextStartedActivityForResult().intent, 9999);
        unpaid(cancelled);
    }

    @Test
    public void easy2PayChargesThroughTheOperatorAndAFailedChargeSaysWhy() throws Exception {
        // The network operator is set before Easy2Pay charges through it.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("52001");
        Easy2Pay.setPaying(true);
        String order = payFor(MORE, 205);
        paid(TestSupport.opened(game), order);

        Easy2Pay.setPaying(false);
        payFor(MORE, 205);
        unpaid(TestSupport.opened(game));
        // A failed charge toasts its error name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR_CANNOT_CHARGING"));
    }

    /** As a game pays abroad: createOrderAbroad, then paymentAbroad with the order it reported. */
    private String payFor(BillingVersion version, int platformId) throws Exception {
        // The version is set before the order, so createOrderAbroad checks the id against it.
        BillingService.setVersion(version);
        callbacks.clear();
        BillingService.createOrderAbroad(game, String.valueOf(platformId), "gems_100", "9.99", "100 Gems", "USD", "100",
                null, callback);
        TestSupport.await(() -> !callbacks.isEmpty());
        String created = callbacks.remove(0);
        // The first callback must be the created order. Including it in the message shows what
        // came instead.
        assertTrue(created, created.startsWith("1 action.create.order "));
        // For example, "1 action.create.order X" yields orderNo "X".
        String orderNo = created.substring("1 action.create.order ".length());
        BillingService.paymentAbroad(game, orderNo, callback);
        return orderNo;
    }

    /** The payment is reported once with its order; a page that took it has finished. */
    private void paid(BillingActivity billing, String order) throws Exception {
        // Payment may be reported after async work, so the test waits for the first callback. The
        // exact list check then rules out a second report.
        TestSupport.await(() -> !callbacks.isEmpty());
        assertEquals("[1 action.payment " + order + "]", callbacks.toString());
        assertEquals(ResUtil.getString("cyrorel_payment_ok"), ShadowToast.getTextOfLatestToast());
        assertTrue(billing == null || billing.isFinishing());
    }

    /**
     * A payment that was refused or cancelled must finish its page and leave callbacks empty, with
     * no success or payment entry.
     */
    private void unpaid(BillingActivity billing) throws Exception {
        TestSupport.await(billing::isFinishing);
        assertTrue(callbacks.toString(), callbacks.isEmpty());
    }

    /** The store's pay screen returns what its intent carries. */
    private static void answerScreen(Activity billing, Intent screen, int requestCode) {
        // A missing resultCode extra gives 0, which is Activity.RESULT_CANCELED, so a screen
        // without one answers as cancelled.
        shadowOf(billing).callOnActivityResult(requestCode, screen.getIntExtra("resultCode", 0), screen);
    }

    /** A store's signing key: not the game's, whose public half is a placeholder. */
    private static PrivateKey storeKey() throws Exception {
        // A fresh RSA key is made on each call, so no purchase signed with it can match the game's
        // key.
        return KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
    }
}
