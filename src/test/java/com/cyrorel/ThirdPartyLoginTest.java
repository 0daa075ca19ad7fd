/*
 * Tests signing in through Google, Facebook, Amazon and VK on LoginMainPage, each under a version
 * that shows its button. The tests use LoginTest's static helpers: start opens a page under a
 * version, click taps a button, heard collects reported logins, login replays
 * BillingService.login, and afterNotice reads what the notice page reports. Each provider's
 * library keeps the signed-in user in static state. Tests set it with signIn or setAccessToken and
 * reset it afterwards, so one test's user does not leak into the next. A successful sign-in
 * finishes the login page and starts a notice page from LoginTest.game, which TestSupport.opened
 * builds.
 */
package com.cyrorel;

import static com.cyrorel.LoginTest.afterNotice;
import static com.cyrorel.LoginTest.click;
import static com.cyrorel.LoginTest.heard;
import static com.cyrorel.LoginTest.start;
import static com.cyrorel.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.LoginMainPage;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in through Google, Facebook, Amazon and VK, under the versions that offer each. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /** Clicks the button with nobody signed in (nothing happens), then with the user set. */
    private static BillingActivity twice(BillingActivity main, String button, Runnable signIn) throws Exception {
        click(main, button);
        // With no user signed in, the click neither closes the page nor reports a login.
        assertFalse(main.isFinishing());
        assertTrue(heard.isEmpty());
        signIn.run();
        click(main, button);
        // A sign-in closes the page. opened then builds the next page the game started, which is
        // the notice page.
        TestSupport.await(main::isFinishing);
        return TestSupport.opened(LoginTest.game);
    }

    @Test
    public void googleSignsInThroughThePickerThenSilentlyWithTheStoredAccount() throws Exception {
        // Clears any Google account stored by an earlier test, so the first click opens the
        // account picker.
        GoogleApiClient.signOut();
        BillingActivity main = start(BillingVersion.GOOGLE, LoginMainPage.class);
        click(main, "cyrorel_login_main_button_google");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Cancelling the picker leaves the login choice in place with the Google button still
        // shown.
        shadowOf(main).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A condition that already holds, used only to idle the main Looper once.
        TestSupport.await(() -> true);
        assertEquals(View.VISIBLE, view(main, "cyrorel_login_main_button_google").getVisibility());

        GoogleApiClient.signIn("ann@mail.example", "g-42", "gtoken");
        click(main, "cyrorel_login_main_button_google");
        // The game's own start of BillingActivity is also listed, so the check waits for request
        // code 0 rather than for any entry.
        TestSupport.await(() -> TestSupport.startedForResult(main, 0));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> !heard.isEmpty());
        // The report lists type, email, id and token.
        assertEquals("[1 action.login [type.google, ann@mail.example, g-42, gtoken]]", heard.toString());
        assertEquals("type.google", AccountManager.getCurrentAccount().getType());

        heard.clear();
        // A second login with the stored Google account resumes without the picker and reports the
        // same values.
        BillingActivity resumed = LoginTest.login(false);
        TestSupport.await(() -> !heard.isEmpty());
        assertEquals("[1 action.login [type.google, ann@mail.example, g-42, gtoken]]", heard.toString());
        assertTrue(resumed.isFinishing());
        GoogleApiClient.signOut();
    }

    @Test
    public void facebookSignsInAndReportsItsUserAndToken() throws Exception {
        LoginManager.signIn(null, null, null);
        BillingActivity main = start(BillingVersion.BUTTERFLY_GOOGLE, LoginMainPage.class);
        // BUTTERFLY_GOOGLE does not offer VK.
        assertEquals(View.GONE, view(main, "cyrorel_login_main_button_vk").getVisibility());
        BillingActivity notice = twice(main, "cyrorel_login_main_button_facebook",
                () -> LoginManager.signIn("fb-7", "Fay", "ftoken"));
        // Resets the static sign-in before the notice is read, so only the page's stored values
        // can produce the report.
        LoginManager.signIn(null, null, null);
        assertEquals("1 action.login [type.facebook, Fay, fb-7, ftoken]", afterNotice(notice));
    }

    @Test
    public void amazonSignsInAndReportsItsUserAndToken() throws Exception {
        AmazonAuthorizationManager.signIn(null, null, null);
        BillingActivity main = start(BillingVersion.AMAZON, LoginMainPage.class);
        BillingActivity notice = twice(main, "cyrorel_login_main_button_amazon",
                () -> AmazonAuthorizationManager.signIn("amy@mail.example", "amzn-3", "atoken"));
        AmazonAuthorizationManager.signIn(null, null, null);
        assertEquals("1 action.login [type.amazon, amy@mail.example, amzn-3, atoken]", afterNotice(notice));
    }

    @Test
    public void vkSignsInAndReportsItsUserTokenAndSecret() throws Exception {
        VKSdk.signIn(null, null, null, null, null);
        BillingActivity main = start(BillingVersion.GOOGLE_RUSSIA, LoginMainPage.class);
        BillingActivity notice = twice(main, "cyrorel_login_main_button_vk",
                () -> VKSdk.signIn("vk-9", "Ivan", "Petrov", "vtoken", "vsecret"));
        VKSdk.signIn(null, null, null, null, null);
        // The VK report gives the name as last name followed by first name with no space, then id,
        // token and secret.
        assertEquals("1 action.login [type.vk, PetrovIvan, vk-9, vtoken, vsecret]", afterNotice(notice));
    }

    @Test
    public void storedVkAndFacebookAccountsResumeWithTheirSavedTokens() throws Exception {
        // Sets up the version only; no page is opened.
        start(BillingVersion.GOOGLE_RUSSIA, null);
        VKAccessToken vk = new VKAccessToken();
        vk.userId = "vk-9";
        vk.accessToken = "vtoken";
        vk.secret = "vsecret";
        // Stores a VK token as if an earlier session had left one. resume then logs in with a
        // stored account of that type.
        VKSdk.setAccessToken(vk, true);
        assertEquals("1 action.login [type.vk, PetrovIvan, vk-9, vtoken, vsecret]", resume("type.vk", "PetrovIvan"));
        VKSdk.setAccessToken(null, false);

        AccessToken.setCurrentAccessToken(new AccessToken("ftoken", "fb-7"));
        assertEquals("1 action.login [type.facebook, Fay, fb-7, ftoken]", resume("type.facebook", "Fay"));
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void aStoredAmazonAccountWhoseSignInIsCancelledOpensTheLoginChoice() throws Exception {
        // A null sign-in leaves Amazon without a user, so the stored account's sign-in is
        // cancelled.
        AmazonAuthorizationManager.signIn(null, null, null);
        start(BillingVersion.AMAZON, null);
        Account account = new Account();
        account.setType("type.amazon");
        account.setAccount("amy@mail.example");
        AccountManager.setCurrentAccount(account);
        BillingActivity logic = LoginTest.login(false);
        TestSupport.await(logic::isFinishing);
        // The login page closes and the login choice opens with the Amazon button shown, and no
        // login is reported.
        assertEquals(View.VISIBLE, view(TestSupport.opened(LoginTest.game), "cyrorel_login_main_button_amazon").getVisibility());
        assertTrue(heard.isEmpty());
    }

    /** BillingService.login with a stored account of the type: what the notice reports. */
    private static String resume(String type, String name) throws Exception {
        // Sets a stored account of the given type and name as current and clears heard before
        // logging in.
        Account account = new Account();
        account.setType(type);
        account.setAccount(name);
        AccountManager.setCurrentAccount(account);
        heard.clear();
        // A stored account makes login finish its page at once. The notice page is then built from
        // what the game started.
        assertTrue(LoginTest.login(false).isFinishing());
        return afterNotice(TestSupport.opened(LoginTest.game));
    }
}
