/*
 * Runs one carrier-billed purchase through the Easy2Pay SDK inside a dialog-style page. onCreate
 * reads partner credentials from resources, derives the carrier codes from the telephony operator
 * string, builds the SDK client and starts the purchase at once. Without a usable operator string,
 * the activity just finishes. The SDK reports back through this page as its listener. Errors and
 * purchase results are posted to a handler made on the creating thread, which shows a toast and
 * finishes the activity, while events are only logged. Pause and resume are forwarded to the SDK
 * whenever a client exists.
 */
package com.cyrorel.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.Easy2PayListener;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.ResUtil;

public class Easy2PayPage extends AbstractEmptyDialogPage implements Easy2PayListener {
    
    private static final String TAG = "@CyroRel." + Easy2PayPage.class.getSimpleName();
    
    private String mnc;
    private String mcc;
    private Easy2Pay e2p;
    private Handler handler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String partnerId = ResUtil.getString("new_e2p_partner_id");
        String secretKey = ResUtil.getString("new_e2p_secret_key");
        int maxPurchaseWaitingTime = 60;
        boolean isFullScreen = true;

        // Created in onCreate so that posted runnables run on this thread, whatever thread a
        // listener callback arrives on.
        handler = new Handler();
        TelephonyManager tel = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        // operator string is MCC (3 digits) followed by MNC; empty when no SIM/network
        if (null != networkOperator && networkOperator.length() > 3) {
            // parseInt drops leading zeros, so "12305" gives mcc "123" and mnc "5". The length
            // must exceed 3 so that the MNC substring is non-empty.
            mcc = Integer.parseInt(networkOperator.substring(0, 3)) + "";
            mnc = Integer.parseInt(networkOperator.substring(3)) + "";
            Log.d(TAG, "mcc=" + mcc + ";mnc=" + mnc);
            e2p = new Easy2Pay(getContext(), partnerId, secretKey, maxPurchaseWaitingTime, isFullScreen, mcc,
                    mnc, Easy2Pay.Language.EN);
            e2p.setEasy2PayListener(this);

            purchase();
        } else {
            // No client is built on this path, which is why onPause and onResume check e2p for
            // null.
            getActivity().finish();
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if (e2p != null) {
    		e2p.onActivityPause();
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (e2p != null) {
    		e2p.onActivityResume();
    	}
    }

    /**
     * Uses e2p, so onCreate calls it only after the client is built. The cached order id is sent
     * as the partner transaction id, and the current account id as the user id.
     */
    public void purchase() {
    	DataCache cache = DataCache.getInstance();
    	String ptxid = cache.importParams.order;
        String userId = AccountManager.getCurrentAccount().getAid();
        String priceId = cache.importParams.productPrice;
        
        Log.d(TAG, "Easy2Pay.purchase(ptxid=" + ptxid + ",userId=" + userId + ",priceId=" + priceId + ")");
        e2p.purchase(ptxid, userId, priceId);
    }

    @Override
    public void onError(String ptxId, String userId, String txId, int errCode, String description) {
        // Each listed code posts a toast naming the error and then finishes the activity. Unlisted
        // codes are ignored and leave the page open.
        switch (errCode) {
            case 302:
                handler.post(new ErrorRunnable("ERROR_CANNOT_GET_PINCODE\ndescription=" + description));
                break;
            case 303:
                handler.post(new ErrorRunnable("ERROR_SIMCARD_NOTFOUND\ndescription=" + description));
                break;
            case 304:
                handler.post(new ErrorRunnable("ERROR_PRICE_IS_INVALID\ndescription=" + description));
                break;
            case 301:
                handler.post(new ErrorRunnable("ERROR_CANNOT_GET_PRICE_LIST\ndescription=" + description));
                break;
            case 305:
            	handler.post(new ErrorRunnable("ERROR_CANNOT_SEND_SMS\ndescription=" + description));
            	break;
            case 306:
            	handler.post(new ErrorRunnable("ERROR_CANNOT_CHARGING\ndescription=" + description));
            	break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(String ptxId, String userId, String txId, int eventCode, String description) {
        // Events are only logged; none of them closes the page.
        switch (eventCode) {
            case 201:
                Log.d(TAG, "EVENT_USER_CANCEL_CHARGE" + "\ndescription=" + description);
                break;
            case 202:
                Log.d(TAG, "EVENT_EASY2PAY_IS_CHARGING" + "\ndescription=" + description);
            	break;
            case 203:
                Log.d(TAG, "EVENT_EASY2PAY_IS_CHARGING_IN_BACKGROUND" + "\ndescription=" + description);
            	break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResult(String ptxId, String userId, String txId, String priceId, int purchaseCode, String description) {
        Log.d(TAG, "purchaseCode=" + purchaseCode + "\ndescription=" + description);
        // The runnable does not read purchaseCode. It toasts the payment message, reports
        // action.payment with status 1 and the order id to the billing callback, then finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
            	String action = "action.payment";
    	        DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });
                getActivity().finish();
            }
        });
    }
    
    /**
     * Shared by every onError branch so that the toast and finish run together on the handler's
     * thread.
     */
    private class ErrorRunnable implements Runnable {
        private String message;

        private ErrorRunnable(String message) {
            this.message = message;
        }
        @Override
        public void run() {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }


}
