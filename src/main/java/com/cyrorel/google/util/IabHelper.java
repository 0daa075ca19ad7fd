/*
 * Wraps the Google Play billing service (API version 3) for one-time in-app items. startSetup
 * binds the service, and its connection callback stores the service and reports whether billing is
 * supported; every later call uses that stored service. Inventory queries and consumption run on a
 * new thread and post their result to the main looper. A purchase is started with
 * launchPurchaseFlow, and the host Activity must forward its onActivityResult to
 * handleActivityResult to finish it. Every purchase, whether listed or just bought, goes through
 * verify, and one that fails is dropped.
 */
package com.cyrorel.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing (version 3) through the Google Play billing service: binds the service, lists
 * the owned purchases, starts the purchase screen, reads its result and consumes a purchase.
 * Purchases are accepted only with a signature that the app's public key verifies. Listeners are
 * called on the main thread.
 */
public class IabHelper {
	private static final String TAG = "@CyroRel." + IabHelper.class.getSimpleName();

	/**
	 * Codes 0 and 3 are Play billing responses; the negative codes are produced by this helper for
	 * local failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context context;
	private final String signatureBase64;
	/**
	 * Bound to the main looper so results computed on background threads reach listeners on the
	 * main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog;
	/**
	 * Null until onServiceConnected and again after a disconnect; a call made then throws
	 * NullPointerException, which each caller's catch turns into an error result.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConn;
	/**
	 * Request code and listener of the pending purchase flow; a new launch overwrites them, so
	 * only the latest flow is reported.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		this.context = ctx.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		this.debugLog = enable;
	}

	/**
	 * The listener is called right away when binding fails, otherwise from onServiceConnected once
	 * the service is available.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// The service's own response code becomes the setup result, so any value other
					// than 0 means billing v3 is not usable for this package.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (Exception e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, which bindService requires on newer
		// Android releases.
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * The owned-purchase query runs on its own thread because the service call blocks; the
	 * listener gets the filled Inventory even on failure.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inventory);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through owned purchases: the first call passes a null token, and if the bundle returns
	 * "t1" the loop calls again with "t1", stopping when the token is null or empty.
	 */
	private IabResult queryPurchases(Inventory inventory) throws Exception {
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (dataList == null || signatureList == null) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			// The data and signature lists are parallel, so signature i belongs to purchase i; an
			// entry that fails verification is logged and skipped while the overall result stays
			// OK.
			for (int i = 0; i < dataList.size(); i++) {
				if (verify(dataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Needs a connected service from startSetup; on success the outcome arrives later through
	 * handleActivityResult, not from this method.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only after a good buy intent, so a failed request leaves any earlier pending
			// flow untouched.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			// The zeros are the flags mask, flag values and extra flags, meaning no changes to the
			// launched intent.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/** Reads the purchase screen's result; false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, or when no flow is pending, so the caller can
		// handle the result itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before the listener runs, so a repeated result for the same request code is
		// ignored.
		purchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// Covers RESULT_OK without data and any result code other than OK or cancelled.
		if (data == null || resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK through getResponseCode.
		int response = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (purchaseData == null || !verify(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				// Purchase parsing throws JSONException when the data is not a JSON object, which
				// is reported as a bad response.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData, signature));
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Consuming by the purchase token lets the item be bought again; the listener receives the
	 * same Purchase back on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * An absent bundle or code counts as OK; the value is read as any Number, so an Integer 7 or a
	 * Long 7 both give 7.
	 */
	private int getResponseCode(Bundle bundle) {
		Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return ((Number) o).intValue();
	}

	/** SHA1withRSA over the purchase JSON with the app's X.509 public key. */
	private boolean verify(String signedData, String signature) {
		try {
			byte[] key = Base64.decode(signatureBase64, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(signedData.getBytes());
			boolean verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));
			if (debugLog) {
				Log.d(TAG, "Signature verified: " + verified);
			}
			return verified;
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
