/*
 * Drives ExampleGame under Robolectric through login, a trial account, the user center, an order
 * and a payment against the stub server, and prints each screen's visible texts. The server, the
 * storage permissions and the mounted storage state are set before the activity is built. show()
 * builds the screens the game started, and settle() pumps the main Looper and moves the clock on.
 * createOrder is settled before pay so that orderNo is set when pay reads it.
 */
package com.cyrorel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.stub.StubServer;
import com.cyrorel.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Runs the README example under Robolectric against the stand-in server and prints what each
 * screen shows and what each callback gets: mvn -B -ntp test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private ExampleGame game;

    @Test
    public void run() throws Exception {
        StubServer.start();
        // The permissions are granted and the storage is reported as mounted before the game
        // activity exists, so any code it runs finds both already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();

        game.login();
        BillingActivity login = show("login");
        // The button is found through ResUtil's id lookup by resource name and clicked as a user
        // would.
        login.findViewById(ResUtil.getViewId("cyrorel_login_main_button_random_register")).performClick();
        settle(0);
        show("trial account");
        // Moving the clock four seconds lets main-thread work posted with delays of up to four
        // seconds run before loginSuccess.
        settle(4);
        game.loginSuccess();

        game.openUserCenter();
        show("user center");

        game.createOrder();
        // This lets the create-order callback run and store orderNo before pay reads it.
        settle(0);
        game.pay();
        show("payment");
    }

    /** Builds each screen the game started, as a logic page hands on to the next, and prints its texts. */
    private BillingActivity show(String name) throws Exception {
        // Posted work runs first, so activities it starts are already queued when the loop reads
        // them.
        settle(0);
        BillingActivity screen = null;
        // Each built screen may start another, which the next pass picks up, so screen ends as the
        // last one started.
        for (Intent next = shadowOf(game).getNextStartedActivity(); next != null;
                next = shadowOf(game).getNextStartedActivity()) {
            screen = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
            settle(0);
        }
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + name + ":" + texts);
        return screen;
    }

    /**
     * Walks the view tree depth-first and skips any view that is not visible, together with its
     * whole subtree. It appends each non-empty TextView text in brackets, so button labels appear
     * too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the stand-in answer and the main Looper run, then moves the clock on. */
    private static void settle(int seconds) throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps give other threads about half a second of real
        // time to post their answers back to the main Looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // With zero seconds this only runs what is already due and leaves the clock where it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
