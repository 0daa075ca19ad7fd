/*
 * Tests the floating ball that BillingService adds over the game's content view: show, dismiss and
 * destroy, the entries of its menu, and the persistent hide flag. setUp takes a Snail game from
 * UserCenterTest, removes any ball left over, clears the hide flag with loginSuccess, and saves a
 * new stub user as the current account. The helpers find the ball as a FloatView child of
 * android.R.id.content. Its child 0 is the button that opens the menu, and child 1 is a
 * LinearLayout menu whose rows carry their label at child 1. tap() opens the menu, clicks one row
 * and runs the posted main-looper work.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.stub.StubServer;
import com.cyrorel.stub.UserCenterRoutes;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * Gives each setUp a user name that is not yet in StubServer's users.
     */
    private static int serial;

    private Activity game;
    private StubServer.User user;

    @Before
    public void setUp() throws Exception {
        game = UserCenterTest.snailGame();
        // The ball of an earlier test's game goes; loginSuccess clears the hide flag.
        BillingService.userCenterFloatViewDestory(game);
        BillingService.loginSuccess(game);
        // The stub keeps password secret1; login(...) below may save a different one to test a
        // refused sign-on.
        user = StubServer.addUser("floater" + (serial++), "secret1");
        login(user.pwd);
    }

    /**
     * setAccount both saves and makes current, so the password given here is the one the ball's
     * pages use.
     */
    private void login(String pwd) {
        Account account = new Account();
        account.setAccount(user.account);
        account.setPwd(pwd);
        account.setAid(user.aid);
        account.setType("type.common");
        AccountManager.setAccount(account);
    }

    private void show() {
        BillingService.userCenterFloatViewShow(game, null, null);
    }

    private void destroy() {
        BillingService.userCenterFloatViewDestory(game);
    }

    /** The ball BillingLogic keeps, found over the game. */
    private FloatView ball() {
        // Returns the first FloatView child, or null when none is attached; tests use null to
        // check that no ball was added.
        for (int i = 0; i < content().getChildCount(); i++) {
            if (content().getChildAt(i) instanceof FloatView) {
                return (FloatView) content().getChildAt(i);
            }
        }
        return null;
    }

    private ViewGroup content() {
        return (ViewGroup) game.findViewById(android.R.id.content);
    }

    /** Taps the ball, then the entry: the last entry is "hide". */
    private void tap(int entry) {
        ball().getChildAt(0).performClick();
        menu().getChildAt(entry).performClick();
        // Runs work the click posted to the main looper, such as dialogs and activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout menu() {
        return (LinearLayout) ball().getChildAt(1);
    }

    private String entries() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menu().getChildCount(); i++) {
            // Each row's label is its child 1, and the labels are joined with ";".
            sb.append(((TextView) ((ViewGroup) menu().getChildAt(i)).getChildAt(1)).getText()).append(";");
        }
        return sb.toString();
    }

    @Test
    public void theBallShowsOverTheGameWithThreeEntriesOrFourForTheNamedGames() throws Exception {
        // With no serverId, show raises an alert and adds no ball.
        BillingService.setServerId(null);
        show();
        assertEquals("serverId param is null", UserCenterTest.alert());
        assertNull(ball());

        BillingService.setServerId("3");
        show();
        // The ball is attached directly to the content view, above the game.
        assertSame(content(), ball().getParent());
        assertEquals(View.VISIBLE, ball().getVisibility());
        // The menu stays collapsed until the ball's button is tapped.
        assertEquals(View.GONE, menu().getVisibility());
        ball().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu().getVisibility());
        // SNAIL with gameId 36 gives three entries plus hide.
        assertEquals("用户中心;论坛;攻略;隐藏;", entries());

        // A show reuses an existing ball, so destroy comes before each new setting to make the
        // entries be rebuilt.
        destroy();
        BillingService.setVersion(BillingVersion.GOOGLE);
        BillingService.setGameId("38");
        show();
        // GOOGLE with gameId 38 adds one entry before hide; gameId 40 does not.
        assertEquals("用户中心;论坛;攻略;粉丝页;隐藏;", entries());
        destroy();
        BillingService.setGameId("40");
        show();
        assertEquals("用户中心;论坛;攻略;隐藏;", entries());
    }

    @Test
    public void entryOneOpensTheUserCenter() throws Exception {
        show();
        tap(0);
        Activity activity = TestSupport.opened(game);
        assertNotNull(activity.findViewById(ResUtil.getViewId("cyrorel_user_center_list_view")));
        // Choosing an entry collapses the menu again.
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void entriesTwoAndThreeOpenTheirPagesWithAnSsoTicketUnderSnail() throws Exception {
        show();
        tap(1);
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        String service = "http://bbs.example/forum.php?gameId=36";
        assertEquals("论坛", intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        // The forum address gets an SSO ticket appended; the stub records which service each
        // ticket was issued for.
        assertTrue(url, url.startsWith(service + "&ticket=ST-"));
        assertEquals(service, UserCenterRoutes.serviceTickets.get(url.substring(url.indexOf("ST-"))));

        // A password the sign-on refuses gives no ticket, and no page opens.
        login("wrong");
        tap(2);
        // Waits until the loading dialog of the refused sign-on has closed.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        destroy();
        BillingService.setVersion(BillingVersion.GOOGLE);
        show();
        // Under GOOGLE the guide entry opens its configured address without any ticket appended.
        tap(2);
        assertEquals("http://guide.example/index.php?gameId=%s",
                shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void hideAsksThenKeepsTheBallHiddenUntilTheNextLogin() throws Exception {
        show();
        tap(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ResUtil.getString("cyrorel_float_alert_hide"), ((TextView) dialog.findViewById(
                ResUtil.getViewId("cyrorel_my_dialog_text_message"))).getText().toString());
        // button1 dismisses the confirmation: the ball stays and no hide flag is stored.
        dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_button1")).performClick();
        assertEquals(View.VISIBLE, ball().getVisibility());
        assertFalse(new BillingConfiguration(game).getFloatHide());

        tap(3);
        // button2 confirms: the ball is hidden and the stored flag keeps later shows hidden.
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("cyrorel_my_dialog_button2")).performClick();
        assertEquals(View.GONE, ball().getVisibility());
        show();
        assertEquals(View.GONE, ball().getVisibility());

        // loginSuccess clears the flag, so the next show makes the ball visible again.
        BillingService.loginSuccess(game);
        show();
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void dismissHidesAndDestroyRemovesSoTheNextShowBuildsANewBall() throws Exception {
        show();
        FloatView first = ball();
        // Dismiss only hides the ball, so the next show makes the same view visible.
        BillingService.userCenterFloatViewDismiss(game);
        assertEquals(View.GONE, first.getVisibility());
        show();
        assertSame(first, ball());
        assertEquals(View.VISIBLE, first.getVisibility());

        destroy();
        // Destroy detaches the view; the next show builds a new ball, and only one ball ends up
        // attached.
        assertNull(first.getParent());
        show();
        assertNotSame(first, ball());
        assertSame(content(), ball().getParent());
        int balls = 0;
        for (int i = 0; i < content().getChildCount(); i++) {
            balls += content().getChildAt(i) instanceof FloatView ? 1 : 0;
        }
        assertEquals(1, balls);
    }
}
