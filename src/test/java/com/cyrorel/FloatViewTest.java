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
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.view.FloatData;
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

    private static int serial;

    /** Kept as BillingLogic keeps it. */
    private FloatView floatView;
    private Activity game;
    private StubServer.User user;

    @Before
    public void setUp() throws Exception {
        game = UserCenterTest.snailGame();
        DataCache.getInstance().userCenterParams = new ImportParams();
        DataCache.getInstance().userCenterParams.billingCallback = new BillingCallback();
        // loginSuccess clears the hide flag.
        new BillingConfiguration(game).setFloatHide(false);
        user = StubServer.addUser("floater" + (serial++), "secret1");
        login(user.pwd);
    }

    private void login(String pwd) {
        Account account = new Account();
        account.setAccount(user.account);
        account.setPwd(pwd);
        account.setAid(user.aid);
        account.setType("type.common");
        AccountManager.setAccount(account);
    }

    /** What BillingLogic.showFloatView does. */
    private void show() {
        if (new BillingConfiguration(game).getFloatHide()) {
            if (floatView != null) {
                floatView.setVisibility(View.GONE);
            }
        } else {
            if (floatView == null) {
                floatView = new FloatView(MyEngine.getEngine().getActivity());
                floatView.setFloatData(new FloatData(MyEngine.getEngine().getActivity()));
            }
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /** What BillingLogic.destoryFloatView does. */
    private void destroy() {
        floatView.destory();
        floatView = null;
    }

    private ViewGroup content() {
        return (ViewGroup) game.findViewById(android.R.id.content);
    }

    /** Taps the ball, then the entry: the last entry is "hide". */
    private void tap(int entry) {
        floatView.getChildAt(0).performClick();
        menu().getChildAt(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout menu() {
        return (LinearLayout) floatView.getChildAt(1);
    }

    private String entries() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menu().getChildCount(); i++) {
            sb.append(((TextView) ((ViewGroup) menu().getChildAt(i)).getChildAt(1)).getText()).append(";");
        }
        return sb.toString();
    }

    @Test
    public void theBallShowsOverTheGameWithThreeEntriesOrFourForTheNamedGames() throws Exception {
        show();
        assertSame(content(), floatView.getParent());
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(View.GONE, menu().getVisibility());
        floatView.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertEquals("用户中心;论坛;攻略;隐藏;", entries());

        destroy();
        DataCache.getInstance().billingVersion = BillingVersion.GOOGLE;
        DataCache.getInstance().gameId = "38";
        show();
        assertEquals("用户中心;论坛;攻略;粉丝页;隐藏;", entries());
        destroy();
        DataCache.getInstance().gameId = "40";
        show();
        assertEquals("用户中心;论坛;攻略;隐藏;", entries());
    }

    @Test
    public void entryOneOpensTheUserCenter() throws Exception {
        show();
        tap(0);
        Activity activity = TestSupport.opened(game);
        assertNotNull(activity.findViewById(ResUtil.getViewId("cyrorel_user_center_list_view")));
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
        assertTrue(url, url.startsWith(service + "&ticket=ST-"));
        assertEquals(service, UserCenterRoutes.serviceTickets.get(url.substring(url.indexOf("ST-"))));

        // A password the sign-on refuses gives no ticket, and no page opens.
        login("wrong");
        tap(2);
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());

        destroy();
        DataCache.getInstance().billingVersion = BillingVersion.GOOGLE;
        show();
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
        dialog.findViewById(ResUtil.getViewId("cyrorel_my_dialog_button1")).performClick();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertFalse(new BillingConfiguration(game).getFloatHide());

        tap(3);
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId("cyrorel_my_dialog_button2")).performClick();
        assertEquals(View.GONE, floatView.getVisibility());
        show();
        assertEquals(View.GONE, floatView.getVisibility());

        new BillingConfiguration(game).setFloatHide(false);
        show();
        assertEquals(View.VISIBLE, floatView.getVisibility());
    }

    @Test
    public void dismissHidesAndDestroyRemovesSoTheNextShowBuildsANewBall() throws Exception {
        show();
        FloatView first = floatView;
        floatView.setVisibility(View.GONE);
        show();
        assertSame(first, floatView);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        destroy();
        assertNull(first.getParent());
        show();
        assertNotSame(first, floatView);
        assertSame(content(), floatView.getParent());
        assertEquals(1, count(content()));
    }

    private int count(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof FloatView) {
                n++;
            }
        }
        return n;
    }
}
