/*
 * Runs an in-app billing purchase for the product named in the DataCache import params, reports it
 * to the server and then consumes it. IabHelper setup leads to an inventory query. An
 * already-owned purchase goes straight to save; otherwise the purchase flow is launched. A saved
 * purchase is consumed through IabHelper and then confirmed to the server by consume, after which
 * the billing callback fires. When retries run out or a request is cancelled, alertGooglePlay
 * offers a manual retry or a support mail, and its purchase and type fields let onActivityResult
 * reopen that dialog.
 */
package com.cyrorel.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.IabHelper;
import com.cyrorel.google.util.IabResult;
import com.cyrorel.google.util.Inventory;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.abroad.payment.GooglePlayConsumeSession;
import com.cyrorel.session.abroad.payment.GooglePlaySaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.LogInfo;
import com.cyrorel.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GooglePlayPage extends AbstractEmptyDialogPage {
	private static final String TAG = "@CyroRel."
			+ GooglePlayPage.class.getSimpleName();

	/**
	 * Number of retries after the first attempt in save and consume. A value of 3 allows up to
	 * four requests, with times counting 3, 2, 1, 0 before the alert dialog appears.
	 */
	private static final int MAX_RETRY = 3;

	/**
	 * Request code for the support mail activity, so onActivityResult can tell its result apart
	 * from the purchase flow's.
	 */
	private static final int REQUEST_CODE = 888;

	/**
	 * Shared by save and consume. Each call replaces its single result listener, so only the most
	 * recently set listener receives results.
	 */
	private HttpApp httpApp;
	private IabHelper mHelper;
	/**
	 * Set by alertGooglePlay so onActivityResult can reopen the dialog for the same purchase after
	 * the mail activity returns.
	 */
	private Purchase purchase;
	/**
	 * Stage that the dialog retries: 1 re-runs save and 2 re-runs consume.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.httpApp = new HttpApp(getContext());

		// Starts the asynchronous billing chain, and the page stays open while the listeners run.
		paymentUseGooglePlay();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()");
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results that the helper does not claim go to the default handling first, and then
			// the mail request code is checked.
			super.onActivityResult(requestCode, resultCode, data);

			if (REQUEST_CODE == requestCode) {
				// RESULT_OK from the mail activity closes the page. Any other result shows the
				// alert again, using the stored purchase and stage.
				if (Activity.RESULT_OK == resultCode) {
					this.getActivity().finish();
				} else {
					this.alertGooglePlay(purchase, type);
				}
			}
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Google支付流程
	 * 1.mHelper.startSetup(MyOnIabSetupFinishedListener()) 2.
	 * mHelper.queryInventoryAsync
	 * (MyQueryInventoryFinishedListener())和mHelper.launchPurchaseFlow
	 * (MyOnIabPurchaseFinishedListener()) 3.
	 * mHelper.consumeAsync(MyOnConsumeFinishedListener())
	 * 
	 */
	public void paymentUseGooglePlay() {
		// The key is read from string resources, and only a fixed marker is logged, never the key
		// itself.
		String base64EncodedPublicKey = ResUtil.getString("google_public_key");
		LogInfo.d(TAG, "google_public_key#");

		// compute your public key and store it in base64EncodedPublicKey
		mHelper = new IabHelper(this.getContext(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new MyOnIabSetupFinishedListener());
	}

	/**
	 * Listener that's called when the IAB setup has finished
	 */
	private class MyOnIabSetupFinishedListener implements
			IabHelper.OnIabSetupFinishedListener {
		@Override
		public void onIabSetupFinished(IabResult result) {
			LogInfo.d(TAG, "SetupFinished#" + result);

			// Any setup failure closes the page, but only the billing-unavailable response shows a
			// toast first.
			if (result.isFailure()) {
				if (IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE == result
						.getResponse()) {
					Toast.makeText(GooglePlayPage.this.getContext(),
							ResUtil.getString("cyrorel_payment_no_google_account"),
							Toast.LENGTH_SHORT).show();
					GooglePlayPage.this.getActivity().finish();
				} else {
					GooglePlayPage.this.getActivity().finish();
				}

				return;
			}

			// Hooray, IAB is fully set up. Now, let's get an inventory of stuff
			// we own.
			mHelper.queryInventoryAsync(false,
					new MyQueryInventoryFinishedListener());
		}
	};

	private class MyQueryInventoryFinishedListener implements
			IabHelper.QueryInventoryFinishedListener {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogInfo.d(TAG, "QueryFinished#" + result);

			if (result.isFailure()) {
				Toast.makeText(GooglePlayPage.this.getContext(), ResUtil.getString("cyrorel_error"),
						Toast.LENGTH_SHORT).show();
				GooglePlayPage.this.getActivity().finish();
				return;
			}

			// An unconsumed purchase for the same product ID means an earlier payment was never
			// completed, so it is saved again instead of buying a new one.
			Purchase ownedPurchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
			if (null != ownedPurchase) {
				LogInfo.d(TAG, "Purchase#" + ownedPurchase);

				GooglePlayPage.this.save(ownedPurchase, MAX_RETRY);
			} else {
				// Launches the purchase with request code 10001 and the order as developer
				// payload. The result comes back through mHelper.handleActivityResult in
				// onActivityResult.
				mHelper.launchPurchaseFlow(GooglePlayPage.this.getActivity(),
						DataCache.getInstance().importParams.productId, 10001, new MyOnIabPurchaseFinishedListener(),
						DataCache.getInstance().importParams.order);
			}
		}
	};

    private class MyOnIabPurchaseFinishedListener implements
	IabHelper.OnIabPurchaseFinishedListener {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogInfo.d(TAG, "PurchaseFinished#" + result);

			// Every failure closes the page. A user cancel does so silently, and other failures
			// show a generic error toast.
			if (result.isFailure()) {
				// user cancelled, no toast
				if (IabHelper.IABHELPER_USER_CANCELLED == result
						.getResponse()) {
				} else {
					Toast.makeText(GooglePlayPage.this.getContext(), ResUtil.getString("cyrorel_error"),
							Toast.LENGTH_SHORT).show();
				}

				GooglePlayPage.this.getActivity().finish();
				return;
			}

			LogInfo.d(TAG, "Purchase#:" + purchase);
			// A new purchase enters the same save path as an owned one, with a full retry budget.
			GooglePlayPage.this.save(purchase, MAX_RETRY);
		}
	};

	/**
	 * 保存交易
	 * 
	 * @param purchase
	 */
	private void save(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "save:" + times);

		// Reports the purchase to the server; times is the number of retries still allowed after
		// this attempt.
		GooglePlaySaveSession session = new GooglePlaySaveSession(purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession
							.getResponseData();

					BaseJsonResponse response = new BaseJsonResponse(responseString);
					LogInfo.d(TAG, "billingGooglePlaySave:" + response.getCode()
							+ ";" + response.getMessage());
					// Response codes 1 and 7003 both move on to consuming the purchase. Any other
					// code shows the server message and closes the page without consuming.
					if (1 == response.getCode()) {
						// 业务的处理
						// 消耗商品
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else if (7003 == response.getCode()) {
						mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
					} else {
						Toast.makeText(GooglePlayPage.this.getContext(),
								response.getMessage(), Toast.LENGTH_SHORT)
								.show();
						GooglePlayPage.this.getActivity().finish();
					}
				} else {
					// A cancelled request goes straight to the dialog without retrying. Other
					// failures retry until times reaches 0: starting at 3, the calls run with 3,
					// 2, 1 and 0, and the fourth failure shows the dialog with stage 1.
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						GooglePlayPage.this.alertGooglePlay(purchase, 1);
					} else {
						if (times > 0) {
							GooglePlayPage.this.save(purchase, (times - 1));
						} else {
							GooglePlayPage.this.alertGooglePlay(purchase, 1);
						}
					}
				}
			}
		});

		httpApp.request(session);
	}

	private class MyOnConsumeFinishedListener implements
			IabHelper.OnConsumeFinishedListener {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			LogInfo.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// On failure the page closes, and the server is never told about the consumption.
			if (result.isFailure()) {
				Toast.makeText(GooglePlayPage.this.getContext(), ResUtil.getString("cyrorel_error"),
						Toast.LENGTH_SHORT).show();
				GooglePlayPage.this.getActivity().finish();
				return;
			}

			// 通知服务器已消耗
			GooglePlayPage.this.consume(purchase, MAX_RETRY);
		}
	};

	/**
	 * 提交交易
	 * 
	 * @param purchase
	 */
	private void consume(final Purchase purchase, final int times) {
		LogInfo.d(TAG, "consume:" + times);

		// Confirms the consumption to the server. It follows the same retry rules as save, but
		// uses stage 2 for the dialog.
		GooglePlayConsumeSession session = new GooglePlayConsumeSession(
				purchase);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession
							.getResponseData();

					BaseJsonResponse response = new BaseJsonResponse(responseString);
					LogInfo.d(TAG, "billingGooglePlayConsume:"
							+ response.getCode() + ";" + response.getMessage());
					if (1 == response.getCode()) {
						Toast.makeText(GooglePlayPage.this.getContext(),
								ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT)
								.show();
						// The page finishes before the callback runs. The callback gets status 1,
						// the payment action and the order from the import params.
						GooglePlayPage.this.getActivity().finish();

						// 支付成功
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(
								1,
								action,
								new String[] { DataCache.getInstance().importParams.order });
					} else {
						Toast.makeText(GooglePlayPage.this.getContext(),
								response.getMessage(), Toast.LENGTH_SHORT)
								.show();
						GooglePlayPage.this.getActivity().finish();
					}
				} else {
					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						// Cancellation or exhausted retries reopen the dialog at stage 2, so its
						// retry button repeats only this server confirmation.
						GooglePlayPage.this.alertGooglePlay(purchase, 2);
					} else {
						if (times > 0) {
							GooglePlayPage.this.consume(purchase, (times - 1));
						} else {
							GooglePlayPage.this.alertGooglePlay(purchase, 2);
						}
					}
				}
			}
		});

		httpApp.request(session);
	}

	private void alertGooglePlay(final Purchase purchase, final int type) {
		// Storing both values before showing the dialog is what lets onActivityResult show it
		// again after the mail activity.
		this.purchase = purchase;
		this.type = type;

		MyTwoDialog dialog = new MyTwoDialog(getContext());
		dialog.setMessage(ResUtil.getString("cyrorel_payment_alert_message"));
		dialog.setButtonTextLeft(ResUtil.getString("cyrorel_payment_alert_try"));
		dialog.setButtonOnClickListenerLeft(new View.OnClickListener() {

			@Override
			public void onClick(View notUse) {
				// The left button restarts the chosen stage with a fresh retry budget. A type
				// other than 1 or 2 does nothing.
				if (1 == type) {
					GooglePlayPage.this.save(purchase, MAX_RETRY);
				} else if (2 == type) {
					GooglePlayPage.this.consume(purchase, MAX_RETRY);
				}
			}
		});

		dialog.setButtonTextRight(ResUtil.getString("cyrorel_payment_alert_service"));
		dialog.setButtonOnClickListenerRight(new View.OnClickListener() {

			@Override
			public void onClick(View notUse) {
				String title = null;
				// The mail body lists the order ID, developer payload, account ID, server ID and
				// purchase time, each after its resource label and each ending in a newline.
				StringBuilder body = new StringBuilder();

				body.append(ResUtil.getString("cyrorel_payment_alert_service_text_google"));
				body.append(purchase.getOrderId() + "\n");
				body.append(ResUtil.getString("cyrorel_payment_alert_service_text_snail"));
				body.append(purchase.getDeveloperPayload() + "\n");
				body.append(ResUtil.getString("cyrorel_payment_alert_service_text_account"));
				body.append(AccountManager.getCurrentAccount().getAid() + "\n");
				body.append(ResUtil.getString("cyrorel_payment_alert_service_text_server"));
				body.append(DataCache.getInstance().serverId + "\n");

				body.append(ResUtil.getString("cyrorel_payment_alert_service_text_time"));
				// Purchase time is in epoch milliseconds and is formatted to the minute in the
				// device's default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.getDefault());
				String time = sdf.format(new Date(purchase.getPurchaseTime()));
				body.append(time + "\n");

				title = ResUtil.getString("cyrorel_payment_alert_service_title");
				body.append(ResUtil.getString("cyrorel_payment_alert_service_text"));

				try {
					Intent it = new Intent(Intent.ACTION_SEND);
					it.putExtra(Intent.EXTRA_EMAIL, new String[] { ResUtil.getString("cyrorel_config_service") });
					it.putExtra(Intent.EXTRA_SUBJECT, title);
					it.putExtra(Intent.EXTRA_TEXT, body.toString());
					it.setType("text/plain");

					// The mail app is started for a result so that returning from it reaches
					// onActivityResult with REQUEST_CODE.
					GooglePlayPage.this.getActivity().startActivityForResult(it,
							REQUEST_CODE);

					LogInfo.d(TAG, "alertGooglePlay:Mail:" + body.toString());
				} catch (Exception e) { // 当未设置邮件账号时，会抛android.content.ActivityNotFoundException异常
					Toast.makeText(GooglePlayPage.this.getContext(),
							ResUtil.getString("cyrorel_service_text_email_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog.show();
	}
}
