/*
 * Sets up sandbox billing for game "36" on server "1" and registers one callback whose login,
 * create-order and payment handlers print each result. It exposes one method per billing step for
 * a driver to call. The create-order handler also keeps args[0] as orderNo, which pay() passes to
 * payment, so an order's result must arrive before pay is called.
 */
package com.cyrorel.example;

import android.app.Activity;
import android.os.Bundle;

import com.cyrorel.BillingCallback;
import com.cyrorel.BillingCallbackResult;
import com.cyrorel.BillingService;

import java.util.Arrays;

/** The README example: a game's Activity doing the host's part only. */
public class ExampleGame extends Activity {

    /**
     * Every BillingService call below gets this same instance, so the handlers added in onCreate
     * answer all of them.
     */
    private final BillingCallback callback = new BillingCallback();
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These settings are made in onCreate, so a driver that builds the activity first has them
        // in place before login.
        BillingService.setSandBox(true);
        BillingService.setGameId("36");
        BillingService.setServerId("1");
        BillingCallbackResult print = new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                System.out.println("callback " + action + " " + resultCode + " " + Arrays.toString(args));
            }
        };
        callback.addAction(BillingCallback.ACTION_LOGIN, print);
        callback.addAction(BillingCallback.ACTION_CREATE_ORDER, new BillingCallbackResult() {
            @Override
            public void onResult(int resultCode, String action, String[] args) {
                print.onResult(resultCode, action, args);
                // orderNo stays null until this handler has run once.
                orderNo = args[0];
            }
        });
        callback.addAction(BillingCallback.ACTION_PAYMENT, print);
    }

    public void login() {
        BillingService.login(this, null, callback);
    }

    public void loginSuccess() {
        BillingService.loginSuccess(this);
    }

    public void openUserCenter() {
        BillingService.userCenterButton(this, null, callback);
    }

    public void createOrder() {
        BillingService.createOrder(this, null, callback);
    }

    public void pay() {
        // The amount and price are passed as display strings, and orderNo is whatever the last
        // create-order result held.
        BillingService.payment(this, orderNo, "100 钻石", "6.00", null, callback);
    }
}
