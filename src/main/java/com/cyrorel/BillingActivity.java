/*
 * Hosts a single dialog-style page whose first page class is handed over through a static field
 * before the activity is launched. startPage stores that class and then starts this activity from
 * the engine's current activity, optionally with extras. onCreate reads the stored class and
 * passes it, with any intent extras, to setFirstPage. refreshLocal forces the app resources onto
 * the locale cached in DataCache, and it is reapplied on create, resume and every configuration
 * change.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.os.MyEngine;

/** 单页窗口 **/
public class BillingActivity extends DialogPageActivity {
    /** 版本号 **/
    public static final String VERSION      = "version: 2016.01.20-L";
    public static final String TAG          = "@CyroRel.";

    // 从外部装入第一页
    private static Class<?>     pageClass    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 刷新语系
        refreshLocal(this);

        // 设置首页
        try {
            // With no extras the one-argument setFirstPage is used; when extras are present they
            // are passed along with the page class.
            if(getIntent().getExtras() == null){
                setFirstPage(pageClass);
            }
            else{
                setFirstPage(pageClass, getIntent().getExtras());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the first page closes the activity rather than leaving an
            // empty window open.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新语系
        refreshLocal(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplied here so that the cached locale replaces whatever locale the new configuration
        // carries.
        refreshLocal(this);
    }

    /** 开始页面 **/
    public static void startPage(Class<?> pClass){
        // pageClass is static and shared, so it must be set before startActivity; a second
        // startPage call before the first onCreate runs overwrites it.
        pageClass = pClass;

        // The new activity is started from the engine's current activity, so it opens in that
        // activity's task.
        Activity activity = MyEngine.getEngine().getActivity();
        activity.startActivity(new Intent(activity, BillingActivity.class));
    }

    /** 开始页面 **/
    public static void startPage(Class<?> pClass, Bundle extras){
        pageClass = pClass;

        Activity activity = MyEngine.getEngine().getActivity();
        Intent intent = new Intent(activity, BillingActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /** 刷新语系 **/
    public static void refreshLocal(Context context){
        // When no locale is cached, the system configuration is left as it is.
        if(DataCache.getInstance().locale != null){
            // 变更语系
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            config.locale = DataCache.getInstance().locale;
            // updateConfiguration changes the shared Resources in place, so strings loaded
            // afterwards use the cached locale.
            resources.updateConfiguration(config, dm);
        }
    }
}
