package com.cyrorel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.os.MyEngine;
import com.cyrorel.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share: a game Activity as the host, the stand-in server, and waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A plain Activity in the game's place (sdcard mounted, permissions granted), kept by MyEngine. */
    public static Activity game() throws Exception {
        StubServer.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyEngine.getEngine().setContext(activity);
        return activity;
    }

    /** The static state of a new process: no DataCache made yet, no account store loaded. */
    public static void newProcess() throws Exception {
        for (String name : new String[] {"configuration", "currentAccount", "accountList"}) {
            Field field = AccountManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field instance = DataCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Builds the BillingActivity that the game Activity started last. */
    public static BillingActivity opened(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    /**
     * Whether the newest start for a result has the request code. The game's start of
     * BillingActivity is listed too, so a non-empty list alone does not mean the page started.
     */
    public static boolean startedForResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && next.requestCode == requestCode;
    }

    /** Runs the main Looper until the condition holds; HttpConnect answers on its own thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
