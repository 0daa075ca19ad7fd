/*
 * Runs one in-app payment through the ONE store IAP plugin, then reports it to the app's server.
 * onCreate picks the plugin mode from DataCache's sandbox flag and sends the payment request.
 * Plugin callbacks post messages to mUiHandler, which drives each next step on the main looper.
 * The chain is payment, server save, an item-use command to the plugin, then server consume, which
 * on success fires the billing callback with the order. txid and signdata are filled by the
 * payment response and read by both server steps, which share one HttpApp.
 */
package com.cyrorel.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.onestore.helper.CommandBuilder;
import com.cyrorel.onestore.helper.JsonConverter;
import com.cyrorel.onestore.helper.ParamsBuilder;
import com.cyrorel.onestore.helper.Response;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.OneStoreConsumeSession;
import com.cyrorel.session.abroad.payment.OneStoreSaveSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

public class OneStorePage extends AbstractEmptyDialogPage {

	private static final String TAG = "@CyroRel." + OneStorePage.class.getSimpleName();
	/**
	 * Same retry rule in save and consume: starting at 3, a non-cancel failure retries with
	 * times-1, so up to four requests are sent before giving up.
	 */
	private static final int MAX_RETRY = 3;
	/**
	 * Message codes for mUiHandler. WHAT_TOAST shows msg.obj as a toast and finishes; the other
	 * two start save or consume with a full retry budget.
	 */
	private static final int WHAT_TOAST = 1;
	private static final int WHAT_SAVE = 100;
	private static final int WHAT_CONSUME = 101;
	private String appId;
	/**
	 * Set only by a successful payment response; save and consume read these, so they must not run
	 * before that response.
	 */
	private String txid;
	private String signdata;
	private HttpApp httpApp;

	private IapPlugin mPlugin;

	/**
	 * Plugin callbacks hand their results here, so toasts, finish and the server requests run on
	 * the main looper.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_TOAST) {
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else if (msg.what == WHAT_SAVE) {
				save(MAX_RETRY);
			} else if (msg.what == WHAT_CONSUME) {
				consume(MAX_RETRY);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appId = ResUtil.getString("one_store_app_id");
		Log.d(TAG, "appId=" + appId);
		String mode = (DataCache.getInstance().isSandbox) ? "development" : "release";

		mPlugin = IapPlugin.getPlugin(getContext(), mode);
		httpApp = new HttpApp(getContext());
		requestPayment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlugin.exit();
	}

	private String makeRequest() {

		ParamsBuilder pb = new ParamsBuilder();

		// 개발사 Application ID
		pb.put("appid", appId);
		// 개발사 거래번호
		pb.put("tid", DataCache.getInstance().importParams.order);
		// 사용자에게 판매하는 인앱상품 아이디.
		pb.put("product_id", DataCache.getInstance().importParams.productId);
		// 사용자에게 노출할 인앱상품 명칭
		String productName = DataCache.getInstance().importParams.productName;
		// A null or empty name is still sent, as an empty string.
		if (!TextUtils.isEmpty(productName)) {
			pb.put("product_name", productName);
		} else {
			pb.put("product_name", "");
		}

		// 16 characters of the MD5 of appId + order
		String bpInfo = BillingEncode.MD5(appId + DataCache.getInstance().importParams.order).substring(10, 26);
		// substring(10, 26) takes the 16 characters at indexes 10 to 25, so the MD5 string must be
		// at least 26 characters long or substring throws.
		pb.put("bpinfo", bpInfo);

		return pb.build();
	}

	private boolean requestPayment() {

		String parameter = makeRequest();
		Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse data) {
				// An absent or empty response ends the page with a toast.
				if (data == null || data.getContentLength() <= 0) {
					mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
					return;
				}

				Response response = new JsonConverter().fromJson(data.getContentToString());

				if (response == null) {
					mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() invalid response data").sendToTarget();
					return;
				}

				// Any result code other than "0000" is treated as a failed purchase.
				if (!response.result.code.equals("0000")) {
					mUiHandler.obtainMessage(WHAT_TOAST, "Failed to request to purchase a item").sendToTarget();
					return;
				}

				txid = response.result.txid;
				signdata = response.result.receipt;

				// Posted only after txid and signdata are stored, so save sees both.
				mUiHandler.obtainMessage(WHAT_SAVE, response).sendToTarget();

			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				mUiHandler.obtainMessage(WHAT_TOAST, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
			}
		});

		// Returns false when the plugin gave no bundle or no request id. The purchase outcome
		// itself arrives later through the callback.
		if (req == null)
			return false;

		String requestId = req.getString("req.id");

		if (requestId == null || requestId.length() == 0)
			return false;

		return true;
	}

	/**
	 * Sends appId, txid and signdata to the server. Code 1 moves on to the item-use command; other
	 * codes show the server's message and finish. A transport failure other than CANCEL retries
	 * with times-1.
	 */
	private void save(final int times) {

		OneStoreSaveSession session = new OneStoreSaveSession(appId, txid, signdata);
		// The shared httpApp gets a new listener before each request, so a retry or the next step
		// replaces the previous listener.
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {

				if (httpResult.isSuccess()) {

					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);

					if (response.getCode() == 1) {

						CommandBuilder cb = new CommandBuilder();
						// The item-use command names the productId from DataCache; a non-empty
						// plugin response to it triggers consume.
						String command = cb.itemUse(appId, new String[] { DataCache.getInstance().importParams.productId });
						requestCommand(command);

					} else {

						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();

					}

				} else {

					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						getActivity().finish();
					} else if (times > 0) {
						save(times - 1);
					} else {
						getActivity().finish();
					}

				}

			}

		});
		httpApp.request(session);

	}

	private boolean requestCommand(final String json) {

		Bundle req = mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {

			@Override
			public void onResponse(IapResponse data) {
				if (data == null || data.getContentLength() == 0) {
					mUiHandler.obtainMessage(WHAT_TOAST, "onResponse() response data is null").sendToTarget();
					return;
				}

				mUiHandler.obtainMessage(WHAT_CONSUME, data.getContentToString()).sendToTarget();
			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				mUiHandler.obtainMessage(WHAT_TOAST, "onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg).sendToTarget();
			}
		});

		if (req == null)
			return false;

		String id = req.getString("req.id");

		if (id == null || id.length() == 0)
			return false;

		return true;
	}

	/**
	 * Reports the consumption with the order, txid and signdata, using the same retry rule as
	 * save. Code 1 shows the success string, finishes the activity and fires the billing callback.
	 */
	private void consume(final int times) {

		OneStoreConsumeSession session = new OneStoreConsumeSession(appId, DataCache.getInstance().importParams.order, txid, signdata);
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
						// Status 1 and action "action.payment" carry the same order that was sent
						// to the plugin as tid.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] { DataCache.getInstance().importParams.order });

					} else {

						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						getActivity().finish();

					}

				} else {

					if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
						getActivity().finish();
					} else if (times > 0) {
						consume(times - 1);
					} else {
						getActivity().finish();
					}

				}

			}

		});
		httpApp.request(session);

	}

}
