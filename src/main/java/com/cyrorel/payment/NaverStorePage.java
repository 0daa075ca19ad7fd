/*
 * Runs one in-app payment through the Naver app store IAP helper, then reports it to the app's
 * server. onCreate builds an NIAPHelper with the key from resources and initializes it. On
 * success, any purchases the user already owns are each saved and consumed; otherwise a new
 * payment is requested for the product and order held in DataCache. A verified new purchase
 * follows the same chain: save via NaverSaveSession, store-side consumeAsync, then consume via
 * NaverConsumeSession. That last step, on success, fires the billing callback with the order.
 * Failures show an alert or toast, or simply finish the host activity.
 */
package com.cyrorel.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.NaverConsumeSession;
import com.cyrorel.session.abroad.payment.NaverSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class NaverStorePage extends AbstractEmptyDialogPage {

    private static final String TAG = "@CyroRel." + NaverStorePage.class.getSimpleName();

    /**
     * Retries allowed after the first server request in save and consume. Starting at 3, a request
     * that fails other than by cancel calls again with times-1 (3, 2, 1, 0), so up to four
     * requests are sent before the activity finishes.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Passed to requestPayment so the store's result, delivered through onActivityResult, can be
     * matched by handleActivityResult.
     */
    private static final int REQUEST_CODE = 888;
    /**
     * Set to null in onDestroy; the asynchronous listeners below that check it return early once
     * the page is destroyed.
     */
    private NIAPHelper niapHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same resource key is decoded again by isValidSignature to verify new purchases
        // locally. Initialization is asynchronous, and the flow continues in
        // myOnInitializeFinishedListener.
        niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        niapHelper.initialize(myOnInitializeFinishedListener);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The helper may be null after onDestroy, or uninitialized if initialize failed, such as
        // after the install or update prompt in onFail. Both cases are rebuilt here, so the flow
        // restarts from initialization.
        if (niapHelper == null) {
            niapHelper = new NIAPHelper(getContext(), ResUtil.getString("naver_public_key"));
        }
        if(!niapHelper.isInitialized()) {
            niapHelper.initialize(myOnInitializeFinishedListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (niapHelper != null) {
            // terminate releases the helper, and nulling it makes late callbacks stop at their
            // null checks.
            niapHelper.terminate();
            niapHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results arriving after onDestroy only reach the superclass call above.
        if (niapHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!niapHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Second step of the flow: a successful initialize moves on to fetching the purchases the user
     * already owns.
     */
    private NIAPHelper.OnInitializeFinishedListener myOnInitializeFinishedListener = new NIAPHelper.OnInitializeFinishedListener() {
        @Override
        public void onSuccess() {

            if (niapHelper == null) return;
            niapHelper.getPurchasesAsync(myGetPurchasesListener);
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            // Here the user is sent to install or update the store app instead of being shown an
            // error, and the activity stays open.
            if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
                niapHelper.updateOrInstallAppstore(getActivity());
            } else {
                complain("NIAPHelper initialize failed", errorType);
            }
        }
    };

    private NIAPHelper.GetPurchasesListener myGetPurchasesListener = new NIAPHelper.GetPurchasesListener() {
        @Override
        public void onSuccess(List<Purchase> purchases) {

            if (niapHelper == null) return;

            // owned purchases are saved and consumed before a new payment
            if (purchases.size() > 0) {
                Log.d(TAG, "purchases.size() > 0");
                // Each owned purchase starts its own save chain, and each chain finishes the
                // activity at its own end. No new payment is requested in this branch.
                for (Purchase purchase : purchases) {
                	save(purchase, MAX_RETRY);
                }
            } else {
                // Nothing is owned, so a new payment starts for the productId and order in
                // DataCache. Its result returns through onActivityResult to
                // myRequestPaymentListener.
                niapHelper.requestPayment(getActivity(), DataCache.getInstance().importParams.productId, DataCache.getInstance().importParams.order, REQUEST_CODE, myRequestPaymentListener);
            }
        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                complain("Purchase signature verification has been failed", errorType);
            } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
                complain("getPurchasesListener - Please login NAVER APPSTORE.", errorType);
            } else {
                complain("getPurchasesAsync failed", errorType);
            }
            // Any failure to list purchases closes the page after the alert is shown.
            getActivity().finish();
        }
    };

    // Callback for when a purchase is finished
    private NIAPHelper.RequestPaymentListener myRequestPaymentListener = new NIAPHelper.RequestPaymentListener() {

        @Override
        public void onSuccess(Purchase purchase) {

            if (niapHelper == null) return;

            // Checked locally against the configured public key before anything is sent to the
            // server. A failed check shows an alert and stops the chain without finishing the
            // activity.
            boolean isSignatureVerified = isValidSignature(purchase);

            if (!isSignatureVerified) {
                complain("Error has occurred while purchasing. Signature verification failed.");
                return;
            }

            // inform the server of the purchase
            save(purchase, MAX_RETRY);

        }

        @Override
        public void onFail(NIAPHelperErrorType errorType) {
            if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
                complain("Purchase signature verification has been failed", errorType);
            } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
                complain("There is some problem on NAVER APPSTORE.", errorType);
            } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
                complain("There is some network problem on purchasing. Please retry.", errorType);
            } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
                complain("You already owned same product.", errorType);
            } else {
                complain("requestPayment fail", errorType);
            }
            getActivity().finish();
        }

        // A user cancel shows a toast and closes the page with no server call.
        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "Purchase has been canceled.", Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }
    };

	/**
	 * Reports one purchase to the server and, on response code 1, asks the store to consume it.
	 * times counts retries left: a transport failure other than CANCEL calls save again with
	 * times-1, and at 0 the activity finishes. A code other than 1 shows the server's message and
	 * finishes.
	 */
	private void save(final Purchase purchase, final int times) {
		
		Log.d(TAG, "save:" + times);
		
		NaverSaveSession naverSaveSession = new NaverSaveSession(purchase);
		// Each request gets its own HttpApp, so with several owned purchases each answer reaches
		// the listener of its own purchase.
		HttpApp httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {

				if (httpResult.isSuccess()) {

					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);

					if (response.getCode() == 1) {

						// The store-side consume runs only after the server has accepted the save.
						niapHelper.consumeAsync(purchase, myConsumeListener);

					} else {

						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();

					}

				} else {
					
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						getActivity().finish();
					} else if (times > 0) {
						save(purchase, times - 1);
					} else {
						getActivity().finish();
					}

				}

			}

		});
		httpApp.request(naverSaveSession);
		
	}

	// Callback for when a consume is finished
	private NIAPHelper.ConsumeListener myConsumeListener = new NIAPHelper.ConsumeListener() {
		@Override
		public void onSuccess(Purchase purchase) {
			// After the store confirms consumption, the server is told as well, with a fresh retry
			// budget.
			consume(purchase, MAX_RETRY);
		}

		@Override
		public void onFail(NIAPHelperErrorType errorType) {
			if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
				complain("You don't have product.", errorType);
			} else {
				complain("consumeAsync failed", errorType);
			}
			getActivity().finish();
		}
	};
    
    
    /**
     * Final step: reports the consumed purchase via NaverConsumeSession, with the same retry rule
     * as save. Code 1 shows the success string and finishes the activity. It then calls the
     * billing callback with status 1, action "action.payment" and the current order.
     */
    private void consume(final Purchase purchase, final int times) {
    	
    	Log.d(TAG, "consume:" + times);
    	
    	NaverConsumeSession naverConsumeSession = new NaverConsumeSession(purchase);
    	HttpApp httpApp = new HttpApp(getContext());
    	httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {

				if (httpResult.isSuccess()) {

					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);

					if (response.getCode() == 1) {

						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();

						getActivity().finish();

						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });

					} else {

						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();

					}

				} else {

					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						getActivity().finish();
					} else if (times > 0) {
						consume(purchase, times - 1);
					} else {
						getActivity().finish();
					}

				}

			}

		});
    	httpApp.request(naverConsumeSession);
    	
    }
    
	/**
	 * Used where no store error type exists. For example, complain("X") logs "X error has
	 * occurred" and alerts "Error: X error has occurred".
	 */
	private void complain(String message) {
		String errorMessage = message + " error has occurred";
		Log.e(TAG, errorMessage);
		alert("Error: " + errorMessage);
	}

	/**
	 * Adds the store error code and details after a line break. For example,
	 * complain("consumeAsync failed", t) gives "consumeAsync failed error has occurred", then
	 * "code : …, details : …".
	 */
	private void complain(String message, NIAPHelperErrorType errorType) {
		String errorMessage = message + " error has occurred \n" + "code : " + errorType.getErrorCode() + ", details : " + errorType.getErrorDetails();
		Log.e(TAG, errorMessage);
		alert(errorMessage);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(getContext());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

    /**
     * Verifies the Base64 signature as SHA1withRSA over the bytes of the original purchase JSON,
     * using the platform default charset. Any exception, such as a malformed key or Base64 text,
     * is logged and counts as not verified.
     */
    private boolean isValidSignature(Purchase purchase) {

        try {
            String signatureStr = purchase.getSignature();
            String signedDataStr = purchase.getOriginalPurchaseAsJsonText();

            PublicKey publicKey = generatePublicKey(ResUtil.getString("naver_public_key"));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(signedDataStr.getBytes());
            byte[] signatureBytes = Base64.decode(signatureStr, Base64.DEFAULT);
            boolean isVeryfied = signature.verify(signatureBytes);
            Log.d(TAG, "Signature Veryfied - " + isVeryfied);
            return isVeryfied;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Decodes the Base64 key into an X.509 key spec and builds an RSA public key from it. Key
     * factory errors are rethrown as a plain Exception, which isValidSignature catches along with
     * Base64 decoding errors.
     */
    private PublicKey generatePublicKey(String encodedPublicKeyString) throws Exception {
        byte[] publicKeyBytes = Base64.decode(encodedPublicKeyString, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        PublicKey publicKey;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(x509KeySpec);
        } catch (GeneralSecurityException e) {
            throw new Exception("Fail to create public RSA key.", e);
        }
        return publicKey;
    }
}
