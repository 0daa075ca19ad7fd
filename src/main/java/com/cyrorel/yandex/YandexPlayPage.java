/*
 * Runs one in-app purchase through OpenIabHelper and then confirms it with the game server in two
 * steps. onCreate starts the helper's setup. A successful setup queries the inventory, which
 * either resumes an owned, unconsumed purchase of the configured product or launches a new
 * purchase flow. The purchase result comes back through onActivityResult to
 * mPurchaseFinishedListener. The save request is then sent, and only when the server accepts it is
 * the purchase consumed on the store and the consume request sent. Network failures are retried,
 * and when retries run out a retry/support dialog is shown; the single httpApp instance is shared
 * by both requests.
 */
package com.cyrorel.yandex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexPlayPage extends DialogPage {
    private static final String TAG = "@CyroRel." + YandexPlayPage.class.getSimpleName();

    HttpSession hs;
    WebView webview;
    /**
     * Read from the page arguments in onCreate and used only by the consume request.
     */
    private String accessToken;
    private Boolean isfirst = true;
    private Boolean setupDone;
    /**
     * Passed to launchPurchaseFlow so that handleActivityResult can recognise the matching result
     * in onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Extra attempts after a non-cancel network failure, so a step makes up to 4 requests before
     * the alert: times goes 3, 2, 1, 0, and then the dialog is shown.
     */
    private static final int MAX_RETRY = 3;
    private HttpApp httpApp;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_webview_oauth_activity");
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The page spans the full display width and the height below the content view's top, e.g.
        // a height of 1920 with a content top of 72 gives 1848.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;

        int contentTop = MyEngine.getEngine().getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return new ViewGroup.LayoutParams(width, height - contentTop);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        httpApp = new HttpApp(getContext());
        Bundle args = getPageArgs();
        // Without this key the token is null, and that null is what reaches the consume session.
        accessToken = args.getString("accessToken");
        // Must run before the builder reads STORE_KEYS_MAP; onDestroy clears it again.
        InitYandexConfig.init();
    
        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
                .setStoreSearchStrategy(0)
                .setVerifyMode(2)
                .addStoreKeys(InitYandexConfig.STORE_KEYS_MAP);
    
        OpenIabHelper.Options options = builder.build();
        mHelper = new OpenIabHelper(getContext(),options);
        
        Log.d(TAG, "Starting setup.");
        
        OpenIabHelper.enableDebugLogging(true);
        // Setup is asynchronous, and any failure finishes the whole host activity rather than just
        // this page.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    setupDone = false;
                    complain("Problem setting up in-app billing: " + result);
                    getActivity().finish();
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                setupDone = true;
                // The inventory query only starts after a successful setup, because the helper
                // must be bound first.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data); 
        // A true return means the helper took this result as the purchase flow's answer and
        // delivered it to mPurchaseFinishedListener; anything else goes to the normal handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {            
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil."); 
        }

    }

    boolean verifyDeveloperPayload(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    OpenIabHelper mHelper;

    /**
     * Decides between finishing an earlier purchase and starting a new one; a failed query closes
     * the activity.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    
            Log.d(TAG, "Query inventory finished.");
    
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                getActivity().finish();
                return;
            }
    
            Log.d(TAG, "Query inventory was successful.");

            // A non-null result means the product is owned but was never consumed, e.g. it was
            // paid for but the server save did not succeed, so it is saved again instead of bought
            // twice.
            Purchase gasPurchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, "We have gas. Consuming it.");
                billingYandexPlaySave(gasPurchase,MAX_RETRY);
                return;
            }
            
            // The order from importParams is sent as the developer payload, which the save request
            // and support text later read back from the purchase.
            mHelper.launchPurchaseFlow(
                    YandexPlayPage.this.getActivity(), 
                    DataCache.getInstance().importParams.productId,
                    RC_REQUEST,
                    mPurchaseFinishedListener,
                    DataCache.getInstance().importParams.order
                    );
        }
    };

    void complain(String message) {
        Log.e(TAG, "****   Error: " + message);
        Toast.makeText(getContext(), "****   Error: " + message, 1000).show();
    }

    /**
     * Runs after the store has consumed the purchase; only a successful consume moves on to the
     * server consume request.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
    
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()){
                Log.d(TAG, "Consumption successful. Provisioning.");
                billingYandexConsume(purchase,MAX_RETRY);
            } else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        // Clears the store key config set up by onCreate, then releases the helper and drops the
        // reference.
        InitYandexConfig.ClearnYandexConfig();
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }
    
    /**
     * Any failed purchase closes the activity; a successful one goes straight to the server save
     * with a full retry budget.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, 
                Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
    
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                getActivity().finish();
                return;
            } 
            Log.d(TAG, "getToken---- .------sku" + purchase.getSku());
            billingYandexPlaySave(purchase, MAX_RETRY);
        }
        
    };    
    
    /**
     * Posts the purchase to the server. A reply code of 1 consumes it on the store, any other code
     * shows the server message and finishes, a cancelled request opens the alert at once, and
     * other errors recurse with times minus one until it reaches 0.
     */
    private void billingYandexPlaySave(Purchase purchase, int times) {
        Log.d(TAG, "billingGooglePlaySave:" + times);
        YandexPlaySaveSession session = new YandexPlaySaveSession(purchase);
        // Each call replaces httpApp's one listener, so this callback handles whatever result
        // arrives next.
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {
            
            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String data = (String) httpSession.getResponseData();
                    BaseJsonResponse res = new BaseJsonResponse(data);
                    Log.d(TAG, "billingGooglePlaySave:" + res.getCode() + ";" + res.getMessage());
                    // Consuming only after code 1 keeps an unaccepted purchase in the inventory,
                    // where the next inventory query finds it again.
                    if (res.getCode() == 1) {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        Log.e(TAG, "response.getCode()```");
                    } else {
                        Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        alertYandexPlay(purchase,1);
                    } else {
                        if (times > 0) {
                            billingYandexPlaySave(purchase, times - 1);
                        } else {
                            alertYandexPlay(purchase,1);
                        }
                    }
                }
            }
        });
        httpApp.request(session);
    }

    /**
     * Hold the arguments of the most recent alert; type 1 means save and 2 means consume.
     */
    private Purchase purchase;
    private int type;

    private void alertYandexPlay(Purchase purchase,int type) {
        this.purchase = purchase;
        this.type = type;
        MyTwoDialog dialog = new MyTwoDialog(getContext());
        dialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
        dialog.setButtonTextLeft(ResUtil.getString("cyrorel_payment_alert_try"));

        // Repeats the failed step with a fresh budget of MAX_RETRY.
        dialog.setButtonOnClickListenerLeft(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  //type  1  save ,2 consume

                if(type==1){
                    billingYandexPlaySave(purchase,MAX_RETRY);
                }else if(type==2){
                    billingYandexConsume(purchase,MAX_RETRY);
                }
            }
        });
        dialog.setButtonTextRight(ResUtil.getString("cyrorel_payment_alert_service"));
        // Builds support text from the order id, payload, account id, server id and purchase time,
        // and writes it to the debug log.
        dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
         
            @Override
            public void onClick(View v) {

                StringBuilder builder = null;
                String title = null;
                builder = new StringBuilder();
                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
                builder.append(purchase.getOrderId() + "\n");

                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
                builder.append(purchase.getDeveloperPayload() + "\n");

                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
                builder.append(AccountManager.getCurrentAccount().getAid() + "\n");

                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
                builder.append(DataCache.getInstance().serverId + "\n");
                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // The purchase time is in milliseconds since the epoch and is formatted in the
                // device's default locale and time zone.
                String date = simpleDateFormat.format(new Date(purchase.getPurchaseTime()));
                builder.append(date + "\n");
                title = (ResUtil.getString("cyrorel_payment_alert_service_title"));
                builder.append(ResUtil.getString("cyrorel_payment_alert_service_text"));

                try {
                    Log.d(TAG, "alertYandexPlay:Mail:" + builder.toString());
                } catch (Exception e) {
                    Toast.makeText(getContext(), ResUtil.getString("cyrorel_service_text_email_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same retry and alert pattern as the save step, with alert type 2. A reply code of 1 reports
     * success to the billing callback with code 1, the action string and the order, then finishes.
     */
    private void billingYandexConsume( Purchase purchase,int times) {

        Log.d(TAG, "YandexConsumeSession:" + times);
        YandexConsumeSession session = new YandexConsumeSession(purchase, accessToken);
        httpApp.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onHttpResult(HttpResult httpResult) {
                if (httpResult.isSuccess()) {
                    HttpSession httpSession = httpResult.getHttpSession();
                    String data = (String) httpSession.getResponseData();
                    BaseJsonResponse res = new BaseJsonResponse(data);
                    Log.d(TAG, "billingGooglePlayConsume:" + res.getCode() + ";" + res.getMessage());
                    if (res.getCode() == 1) {
                        Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
                        String action = "action.payment";
                        DataCache.getInstance().importParams.billingCallback.onCallback(
                                1, action,
                                new String[] { DataCache.getInstance().importParams.order });
                        getActivity().finish();
                    } else {
                        Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } else {
                    if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
                        alertYandexPlay(purchase,2);
                    } else {
                        if (times > 0) {
                            billingYandexConsume(purchase, times - 1);
                        } else {
                            alertYandexPlay(purchase,2);
                        }
                    }
                }
            }
        });
        httpApp.request(session);
        
    }

}
