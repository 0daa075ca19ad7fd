/*
 * Handles Amazon in-app purchasing for consumable items. Purchasing callbacks first record the
 * Amazon user, then each receipt goes to a server save call. If that succeeds, the receipt is
 * stored locally as PAID, moved to FULFILLED, counted in per-user SharedPreferences and sent to a
 * server consume call. Amazon is told the item is fulfilled only after the consume call succeeds.
 * A network failure is retried up to MAX_RETRY times, then a dialog offers a fresh retry or an
 * email to customer service.
 */
package com.cyrorel.amazon.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.abroad.payment.AmazonConsumeSession;
import com.cyrorel.session.abroad.payment.AmazonSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

/**
 * Results reach AmazonIapListener in two steps: onPurchaseFinish from the purchase response, then
 * onConsumeFinish once the receipt's server calls end.
 */
public class AmazonIapManager {
	private static final String TAG = "@CyroRel." + AmazonIapManager.class.getSimpleName();

	/**
	 * Key in the per-user SharedPreferences file for the consumed-item count.
	 */
	private static final String CONSUMED = "CONSUMED";
	/**
	 * Key in the same file for the remaining-item count, raised by one for each granted receipt.
	 */
	private static final String REMAINING = "REMAINING";

	/**
	 * Used for preferences, HTTP calls, toasts and dialogs. The customer-service button casts it
	 * to Activity, so that path needs an Activity here.
	 */
	private final Context context;
	private final PurchaseDataSource dataSource;
	/**
	 * Created once in the constructor and returned by getPurchasingListener. Its callbacks start
	 * every flow in this class.
	 */
	private AmazonIapPurchasingListener purchasingListener;
	/**
	 * May be null; each call site checks before reporting.
	 */
	private AmazonIapListener listener;
	/**
	 * Stays null until a successful user, purchase or update response names a user. It is replaced
	 * only when the user id changes.
	 */
	private AmazonUserIapData userIapData;
	
	/**
	 * Retry budget per request. With 3, a failing call is sent with times 3, 2, 1 and 0, so 4
	 * attempts in all before the dialog appears.
	 */
	private static final int MAX_RETRY = 3;


	public AmazonIapManager(Context context) {
		this.context = context;
		this.dataSource = new PurchaseDataSource(context);
		this.purchasingListener = new AmazonIapPurchasingListener();
	}

	public void setListener(AmazonIapListener listener) {
		this.listener = listener;
	}

	private Context getContext() {
		return this.context;
	}

	public AmazonIapPurchasingListener getPurchasingListener() {
		return this.purchasingListener;
	}

	/**
	 * A null id drops the current user. The same id keeps the in-memory counters without reading
	 * preferences again. A new id loads that user's saved counters.
	 */
	public void setAmazonUserId(String newAmazonUserId, String newAmazonMarketplace) {
		if (newAmazonUserId == null) {
			// There's no Amazon user available, set the current user to null
			if (userIapData != null) {
				// The user has logged out; clean up previous user data
				this.userIapData = null;
			}
		} else if (userIapData == null || !newAmazonUserId.equals(userIapData.getAmazonUserId())) {
			// The user is different from the user we had previously set.
			userIapData = reloadUserData(newAmazonUserId, newAmazonMarketplace);
		}
	}

	/**
	 * Load the user data for the given Amazon user, and return that
	 * data.
	 * 
	 * @param amazonUserId
	 *            The Amazon user ID.
	 * @param amazonMarketplace
	 *            The Amazon marketplace for this user.
	 * 
	 */
	private AmazonUserIapData reloadUserData(String amazonUserId, String amazonMarketplace) {
		AmazonUserIapData userIapData = new AmazonUserIapData(amazonUserId, amazonMarketplace);

		// The file name is "ORANGES_" plus the user id, so each user's counters are kept apart.
		final SharedPreferences orangesSharedPreference = this.context.getSharedPreferences("ORANGES_"
				+ amazonUserId, Context.MODE_PRIVATE);

		// Missing keys read as 0, so a user seen for the first time starts at zero remaining and
		// zero consumed.
		userIapData.setRemainingOranges(orangesSharedPreference.getInt(REMAINING, 0));
		userIapData.setConsumedOranges(orangesSharedPreference.getInt(CONSUMED, 0));
		return userIapData;
	}

	private void saveUserIapData() {
		// With no user or no user id there is no file name to write to, so nothing is saved.
		if (this.userIapData == null || this.userIapData.getAmazonUserId() == null) {

		} else {
			try {
				final SharedPreferences orangesSharedPreference = this.context.getSharedPreferences("ORANGES_"
						+ this.userIapData.getAmazonUserId(), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = orangesSharedPreference.edit();
				editor.putInt(REMAINING, this.userIapData.getRemainingOranges());
				editor.putInt(CONSUMED, this.userIapData.getConsumedOranges());
				// commit writes synchronously. Any failure here is only logged and the in-memory
				// counts stay as they are.
				editor.commit();
			} catch (Throwable e) {
				Log.e(TAG, "failed to save user iap data:");
			}
		}
	}

	/**
	 * Handles the Receipt and updates the application. This will be called in
	 * response to both onPurchaseResponse (when the
	 * PurchaseRequestStatus==SUCCESS) and onPurchaseUpdatesResponse
	 * 
	 * @param receipt
	 *            The Receipt
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
		Log.d(TAG, "handleReceipt()");
		// Only consumable receipts are processed; any other product type falls through with no
		// action and no listener call.
		switch (receipt.getProductType()) {
		case CONSUMABLE:
			this.handleConsumablePurchase(receipt, userData);
			break;
		default:
			break;
		}
	}

	/**
	 * A cancelled receipt reports a failed consume and stops. Any other receipt starts the server
	 * save with the full retry budget, and any exception is only logged.
	 */
	public void handleConsumablePurchase(Receipt receipt, UserData userData) {
		try {
			// Canceled receipts are not saved.
			if (receipt.isCanceled()) {
				Log.d(TAG, "user cancel");
				if (this.listener != null) {
					this.listener.onConsumeFinish(false);
				}
				return;
			}
			this.billingAmazonSave(receipt, userData, MAX_RETRY);
		} catch (Throwable e) {
			Log.e(TAG, "Purchase cannot be completed, please retry" + e.getMessage());
		}
	}

	/**
	 * Handles the purchase of consumable item.
	 * 
	 * @param receipt
	 *            the receipt
	 * @param userData
	 *            current user
	 */
	private void grantConsumablePurchase(Receipt receipt, UserData userData) {
		try {
			// The receipt is first stored as PAID, then moved conditionally to FULFILLED. If the
			// move reports no change, the counter update and the consume call are both skipped.
			this.createPurchase(receipt.getReceiptId(), userData.getUserId());
			boolean wasSuccessful = this.updatePurchaseStatus(receipt.getReceiptId(), PurchaseStatus.PAID,
					PurchaseStatus.FULFILLED);

			if (wasSuccessful) {
				// One item per receipt: for example, 5 remaining becomes 6. The count is saved
				// before the consume request goes out.
				this.userIapData.setRemainingOranges(this.userIapData.getRemainingOranges() + 1);
				this.saveUserIapData();
				this.billingAmazonConsume(receipt, userData, MAX_RETRY);
			} else {
				Log.w(TAG, "Failed to update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId()
						+ ", Status already changed.");
			}
		} catch (Throwable e) {
			Log.e(TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
		}
	}

	/**
	 * Opens and closes the data source around the single update, so no connection stays open
	 * between calls.
	 */
	private boolean updatePurchaseStatus(final String receiptId, final PurchaseStatus from, final PurchaseStatus to) {
		this.dataSource.open();
		final boolean successful = this.dataSource.updatePurchaseStatus(receiptId, from, to);
		this.dataSource.close();
		return successful;
	}

	private void createPurchase(final String receiptId, final String userId) {
		this.dataSource.open();
		this.dataSource.createPurchase(receiptId, userId, PurchaseStatus.PAID);
		this.dataSource.close();
	}

	private void billingAmazonSave(final Receipt receipt,
			final UserData userData, int times) {
		// Reports the receipt and Amazon user to the server before anything is granted locally.
		AmazonSaveSession amazonSaveSession = new AmazonSaveSession(receipt
				.getReceiptId(), userData.getUserId());

		// Each request gets its own HttpApp, so with several receipts each answer reaches the
		// listener of its own receipt.
		HttpApp httpApp = new HttpApp(context);
		httpApp.setDialogUseful(false);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession
							.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(
							responseString);
					// Code 1 grants the item and goes on to the consume step. Code 7003 only tells
					// Amazon the receipt is fulfilled, with no local grant, consume call or
					// listener call. Any other code reports failure and shows the server's
					// message.
					if (response.getCode() == 1) {
						grantConsumablePurchase(receipt, userData);
					} else if(response.getCode() == 7003) {
						PurchasingService.notifyFulfillment(
								receipt.getReceiptId(), FulfillmentResult.FULFILLED);
					} else {
						if(listener != null) {
							listener.onConsumeFinish(false);
						}
						Toast.makeText(AmazonIapManager.this.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					HttpResult.HttpError httpError = httpResult.getHttpError();
					// A cancelled request opens the dialog at once and uses no retries. Other
					// errors retry with one less attempt until times reaches 0; then the dialog
					// opens with type 1.
					if (httpError == HttpResult.HttpError.CANCEL) {
						alertAmazon(receipt, userData, 1);
					} else if (times > 0) {
						billingAmazonSave(receipt, userData, times - 1);
					} else {
						alertAmazon(receipt, userData, 1);
					}
				}
			}
		});
		httpApp.request(amazonSaveSession);
	}

	/**
	 * Second server step, reached only after a receipt is granted locally.
	 */
	private void billingAmazonConsume(final Receipt receipt, final UserData userData, int times) {
		AmazonConsumeSession amazonConsumeSession = new AmazonConsumeSession(receipt.getReceiptId(), userData.getUserId());

		HttpApp httpApp = new HttpApp(context);
		httpApp.setDialogUseful(false);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(
							responseString);
					// Amazon is notified of fulfillment only after the server confirms the
					// consume, and only then is a successful consume reported.
					if (response.getCode() == 1) {
						PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
						if(listener != null) {
							listener.onConsumeFinish(true);
						}
					} else {
						if(listener != null) {
							listener.onConsumeFinish(false);
						}
						Toast.makeText(AmazonIapManager.this.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					HttpResult.HttpError httpError = httpResult.getHttpError();
					// Same retry rule as the save step, but the dialog is opened with type 2 so
					// its retry resumes the consume call.
					if (httpError == HttpResult.HttpError.CANCEL) {
						alertAmazon(receipt, userData, 2);
					} else if (times > 0) {
						billingAmazonConsume(receipt, userData, times - 1);
					} else {
						alertAmazon(receipt, userData, 2);
					}
				}
			}
		});
		httpApp.request(amazonConsumeSession);
	}

	/**
	 * Type 1 retries the save step and type 2 the consume step. The retry button restarts with the
	 * full MAX_RETRY budget, not the exhausted count.
	 */
	private void alertAmazon(final Receipt receipt,
			final UserData userData, final int type) {
		final MyTwoDialog dialog = new MyTwoDialog(AmazonIapManager.this.getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
		dialog.setButtonTextLeft(ResUtil.getString("cyrorel_payment_alert_try"));
		dialog.setButtonOnClickListenerLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1) {
					billingAmazonSave(receipt, userData, MAX_RETRY);
				} else if (type == 2) {
					billingAmazonConsume(receipt, userData, MAX_RETRY);
				}
				
			}
		});
		dialog.setButtonTextRight(ResUtil.getString("cyrorel_payment_alert_service"));
		dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds an email body with the Amazon receipt id, the order from importParams,
				// the account id, the server id and the purchase time, followed by a closing text.
				String title = null;
				StringBuilder builder = new StringBuilder();
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_amazon"));
				builder.append(receipt.getReceiptId() + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
				builder.append(DataCache.getInstance().importParams.order + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
				builder.append(AccountManager.getCurrentAccount().getAid() + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
				builder.append(DataCache.getInstance().serverId + "\n");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
				// The purchase date is shown as year-month-day hour:minute in the device's default
				// locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				String time = sdf.format(receipt.getPurchaseDate());
				builder.append(time + "\n");
				
				
				
				title = ResUtil.getString("cyrorel_payment_alert_service_title");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text"));
				
				((Activity) getContext()).finish();
				// If no app can handle ACTION_SEND, startActivity throws and a toast is shown
				// instead.
				try {
					Intent it = new Intent(Intent.ACTION_SEND);
					it.putExtra(Intent.EXTRA_EMAIL,
							new String[] {ResUtil.getString("cyrorel_config_service")});
					it.putExtra(Intent.EXTRA_SUBJECT, title);
					it.putExtra(Intent.EXTRA_TEXT, builder.toString());
					it.setType("text/plain");
					getContext().startActivity(it);
				} catch (Exception e) {
					Toast.makeText(getContext(), 
							ResUtil.getString("cyrorel_service_text_email_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Amazon's callbacks for this manager. The user, purchase and update callbacks set the user
	 * before any receipt is handled, so userIapData matches the receipt's user.
	 */
	public class AmazonIapPurchasingListener implements PurchasingListener {

		@Override
		public void onUserDataResponse(UserDataResponse response) {
			Log.d(TAG, "onUserDataResponse()");
			// A successful response sets or reloads the user. Failed or unsupported responses
			// clear the user. Other statuses change nothing.
			final UserDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
				break;
			case FAILED:
			case NOT_SUPPORTED:
				setAmazonUserId(null, null);
				break;
			}
		}

		public void onProductDataResponse(ProductDataResponse response) {
			Log.d(TAG, "onProductDataResponse()");
			// Only logs the outcome; product data is not stored and nothing is reported to the
			// listener.
			final ProductDataResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				final Set<String> unavailableSkus = response.getUnavailableSkus();
				Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
			Log.d(TAG, "onPurchaseUpdatesResponse()");
			final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				// Run before the receipts so the counters belong to the user named in this
				// response.
				setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
				
				Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getReceipts().size() + " consumable purchase");
				// An empty batch starts a purchase of the configured product. A batch with
				// receipts finishes those pending receipts instead of buying again.
				if (response.getReceipts().isEmpty()) {
					PurchasingService.purchase(DataCache.getInstance().importParams.productId);
				}

				// Each receipt runs its own save and consume chain. Each chain has its own
				// HttpApp, so the chains can overlap.
				for (final Receipt receipt : response.getReceipts()) {
					handleReceipt(receipt, response.getUserData());
				}
				if (response.hasMore()) {
					// Passing false asks for the next page of updates without resetting, so a long
					// history arrives over several callbacks, each handled like this one.
					PurchasingService.getPurchaseUpdates(false);
				}
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onProductDataResponse: failed, should retry request");
				break;
			}
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {
			Log.d(TAG, "onPurchaseResponse()");
			// Only SUCCESSFUL reports a finished purchase and goes on to the receipt. Failed,
			// unsupported, invalid-SKU and already-purchased statuses all report a failed
			// purchase, and no consume result follows for them.
			final PurchaseResponse.RequestStatus status = response.getRequestStatus();
			switch (status) {
			case SUCCESSFUL:
				// The purchase result is reported before the receipt is processed. The consume
				// result follows later through onConsumeFinish.
				setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
				
				if(listener != null) {
					listener.onPurchaseFinish(true);
				}
				final Receipt receipt = response.getReceipt();
				handleReceipt(receipt, response.getUserData());
				break;
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
				if(listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			case INVALID_SKU:
				Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				if(listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			case ALREADY_PURCHASED:
				Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
				if(listener != null) {
					listener.onPurchaseFinish(false);
				}
				break;
			}
		}
	}
}
