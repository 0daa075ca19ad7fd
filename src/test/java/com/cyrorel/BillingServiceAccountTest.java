/*
 * Exercises the account jobs BillingService runs without opening a page: applying or dropping the
 * pending login, logout, importing old accounts, setting account ids and reporting third-party
 * logins. Each test first calls LoginTest.start, which resets the settings, logs out and empties
 * the saved list, and all calls then share LoginTest's static game activity. The helpers plant a
 * pending BlackDialogAccount the way the login pages leave one, and build bare Account objects.
 * Checks go through AccountManager: which account is current, and whether a name also reached the
 * saved list. StubServer provides the users that imports and reports look up.
 */
package com.cyrorel;

import static com.cyrorel.LoginTest.afterNotice;
import static com.cyrorel.LoginTest.game;
import static com.cyrorel.LoginTest.saved;
import static com.cyrorel.LoginTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.BillingConfiguration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs a game runs through BillingService without a screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceAccountTest {

    /**
     * Message of the newest AlertDialog Robolectric recorded. Call it only after a step that
     * showed an alert, because it has nothing to read otherwise.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Exact-name scan of the saved list only, so an account that is current but was never saved
     * answers false.
     */
    private static boolean listed(String name) {
        for (Account account : AccountManager.getAccountList().getAll()) {
            if (account.getAccount().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets only type, name and aid; the password stays unset because none of these jobs needs it.
     */
    private static Account account(String type, String name, String aid) {
        Account account = new Account();
        account.setType(type);
        account.setAccount(name);
        account.setAid(aid);
        return account;
    }

    /** The pending account of the notice, as the login pages leave it. */
    private static void pending(Account account, String userId, String token) {
        // A fresh BlackDialogAccount replaces the previous one, so no userId or token from an
        // earlier step carries into this one.
        DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
        DataCache.getInstance().blackDialogAccount.account = account;
        DataCache.getInstance().blackDialogAccount.userId = userId;
        DataCache.getInstance().blackDialogAccount.token = token;
    }

    @Test
    public void loginSuccessAppliesThePendingAccountOnceAndLoginFailOrLogoutLeaveNobody() throws Exception {
        start(BillingVersion.BUTTERFLY_GOOGLE, null);
        // A facebook account that carries a third-party userId and token.
        pending(account("type.facebook", "Fay", null), "fb-7", "ftoken");
        // Applying the pending account makes it current and then clears the pending slot.
        BillingService.loginSuccess(game);
        assertEquals("Fay", AccountManager.getCurrentAccount().getAccount());
        // The third-party account becomes current but is not saved to the list; the common account
        // below is saved as well.
        assertFalse(listed("Fay"));
        assertNull(DataCache.getInstance().blackDialogAccount);

        // A common account with no userId or token is both made current and saved.
        pending(account("type.common", "plain1", null), null, null);
        BillingService.loginSuccess(game);
        assertEquals("plain1", AccountManager.getCurrentAccount().getAccount());
        assertTrue(listed("plain1"));

        pending(account("type.common", "other1", null), null, null);
        // loginFail drops the pending account and the current one. The loginSuccess that follows
        // then has nothing to apply, so a pending account is used at most once.
        BillingService.loginFail(game);
        assertNull(DataCache.getInstance().blackDialogAccount);
        assertNull(AccountManager.getCurrentAccount());
        BillingService.loginSuccess(game);
        assertNull(AccountManager.getCurrentAccount());

        // plain1 is the only saved account; making it current shows that logout clears it.
        AccountManager.setCurrentAccount(AccountManager.getAccountList().getAll().get(0));
        BillingService.logout(game);
        assertNull(AccountManager.getCurrentAccount());
    }

    @Test
    public void inANewProcessAnImportResumesAtLoginAndLogoutKeepsTheSavedAccounts() throws Exception {
        // The stub user exists before the simulated restart, so the import after it can find the
        // account on the server.
        start(BillingVersion.SNAIL, null);
        StubServer.addUser("WN2024", "oldpw1");
        TestSupport.newProcess();
        // After newProcess the game's settings are given again before the import uses them.
        BillingService.setSandBox(true);
        BillingService.setGameId("36");
        BillingService.setServerId("3");
        BillingService.importOldAccount(game, "WN2024", "oldpw1", null);
        // login resumes the imported account rather than showing the main page.
        LoginTest.login(false);
        // The report is "code action [type, name, password, flag]". Here the name WN2024 is given
        // type.random.old, and the last 0 is what a plain login reports; registrations in
        // LoginTest report 1.
        assertEquals("1 action.login [type.random.old, WN2024, oldpw1, 0]", afterNotice(TestSupport.opened(game)));

        TestSupport.newProcess();
        // Logout in a second fresh process clears the current account, but the saved list still
        // holds WN2024.
        BillingService.logout(game);
        assertNull(AccountManager.getCurrentAccount());
        assertTrue(listed("WN2024"));
    }

    @Test
    public void loginWithoutAGameIdAccountIdsAndImportsKeepTheirRules() throws Exception {
        start(BillingVersion.SNAIL, null);
        // With no gameId, login shows an alert and returns before it starts any activity.
        BillingService.setGameId(null);
        BillingService.login(game, null, null);
        assertEquals("gameId param is null", alert());
        assertNull(shadowOf(game).getNextStartedActivity());

        // No one logged in: the import decides the type from the name, and stays current.
        BillingService.importOldAccount(game, "WN123", "pwd1", null);
        assertEquals("type.random.old", AccountManager.getCurrentAccount().getType());
        // WN123 is already current, so this import changes nothing.
        BillingService.importOldAccount(game, "wn12a", "pwd2", null);
        assertEquals("WN123", AccountManager.getCurrentAccount().getAccount());
        // After logout the same import is applied, and the lowercase name is given type.common
        // rather than type.random.old.
        BillingService.logout(game);
        BillingService.importOldAccount(game, "wn12a", "pwd2", null);
        assertEquals("type.common", AccountManager.getCurrentAccount().getType());

        // A non-numeric id is refused with an alert, and the current account's aid stays empty.
        BillingService.setAccountId(game, "12a");
        assertEquals("accountId param is error", alert());
        assertEquals("", AccountManager.getCurrentAccount().getAid());
        // Reloading from storage shows that the numeric aid was written to the saved entry wn12a,
        // which is the first in the list.
        BillingService.setAccountId(game, "12345");
        AccountManager.initAccountManager(game);
        assertEquals("wn12a 12345", AccountManager.getAccountList().getAll().get(0).getAccount() + " "
                + AccountManager.getAccountList().getAll().get(0).getAid());

        // The same numeric check applies here. Once the id passes, the open id becomes the account
        // name of a type.third current account that is not saved.
        BillingService.setAccountIdThird(game, "77x", "open-1");
        assertEquals("accountId param is error", alert());
        BillingService.setAccountIdThird(game, "77", "open-1");
        Account third = AccountManager.getCurrentAccount();
        assertEquals("type.third open-1 77", third.getType() + " " + third.getAccount() + " " + third.getAid());
        assertFalse(listed("open-1"));
    }

    @Test
    public void sendLoginFormReportsEachThirdPartyAidOnce() throws Exception {
        start(BillingVersion.BUTTERFLY_GOOGLE, null);
        BillingConfiguration configuration = new BillingConfiguration(game);
        // The reported-aid store begins as an empty JSON array, so only this test's reports end up
        // in it.
        configuration.setSendAd("[]");
        StubServer.User first = StubServer.addUser(LoginTest.name("fb"), "x");
        StubServer.User second = StubServer.addUser(LoginTest.name("vk"), "x");
        AccountManager.setCurrentAccount(account("type.facebook", first.account, first.aid));
        BillingService.sendLoginForm(game, null);
        // The report is sent in the background; the aid is appended to the store, and the stub
        // records the gameId as registerFrom.
        TestSupport.await(() -> configuration.getSendAd().contains(first.aid));
        assertEquals("36", first.extra.get("registerFrom"));

        // registerFrom is cleared so that a second report for the same aid would show up at the
        // end.
        first.extra.remove("registerFrom");
        BillingService.sendLoginForm(game, null);
        // saved makes the common account current; its report adds nothing to the store.
        saved(LoginTest.name("plain"), "pwd1", "type.common");
        BillingService.sendLoginForm(game, null);
        AccountManager.setCurrentAccount(account("type.vk", second.account, second.aid));
        BillingService.sendLoginForm(game, null);
        TestSupport.await(() -> configuration.getSendAd().contains(second.aid));
        // A 300 ms grace period lets any late duplicate report arrive before the final check.
        long settled = System.currentTimeMillis() + 300;
        TestSupport.await(() -> System.currentTimeMillis() > settled);
        // Exactly the two third-party aids, in the order they were reported; the repeated report
        // for first never reached the server.
        assertEquals(new JSONArray().put(first.aid).put(second.aid).toString(), configuration.getSendAd());
        assertNull(first.extra.get("registerFrom"));
    }
}
