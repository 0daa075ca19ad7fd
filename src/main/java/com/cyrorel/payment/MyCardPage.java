/*
 * Runs a card payment as two server steps around the payment SDK's own activity. prePurchase asks
 * the server for an auth code and, on code 1, starts the SDK pay activity with that code.
 * onActivityResult reads the SDK's JSON result and calls consume only when returnCode is "1" and
 * payResult is "3". consume confirms the payment with the server and, on code 1, fires the billing
 * callback with the order. A failed request, a code other than 1, or a non-OK activity result
 * closes the page.
 */
package com.cyrorel.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.session.abroad.payment.MyCardConsumeSession;
import com.cyrorel.session.abroad.payment.MyCardPrePurchaseSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPage extends AbstractEmptyDialogPage {
	private static final String TAG = "@CyroRel." + MyCardPage.class.getSimpleName();

	/**
	 * Shared by both requests. Each request sets its own listener before it is sent.
	 */
	private HttpApp httpApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.httpApp = new HttpApp(getContext());

		this.prePurchase();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "requestCode=" + requestCode + ";" + "resultCode=" + resultCode);
		// Only request code 9999 is handled here.
		if (9999 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				try {
					// The SDK returns its outcome as a JSON string under Config.PaySDK_Result.
					// Both fields are compared as strings, so a missing field fails the check and
					// the page finishes.
					JSONObject js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
					if ((js.optString("returnCode").equals("1")) && (js.optString("payResult").equals("3"))) {
						this.consume();
					} else {
						this.getActivity().finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.getActivity().finish();
			}
		}
	}

	public void prePurchase() {
		Log.d(TAG, "prePurchase()");
		MyCardPrePurchaseSession session = new MyCardPrePurchaseSession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					MyCardPrePurchaseSession.Response response = new MyCardPrePurchaseSession.Response(responseString);

					if (1 == response.getCode()) {
						String authCode = response.getAuthCode();
						Log.d(TAG, "authCode=" + authCode);

						MyCardSDK sdk = new MyCardSDK(MyCardPage.this.getActivity());
						// Passes the isSandbox flag from DataCache and the auth code as a
						// one-element array. The pay activity's result comes back to
						// onActivityResult.
						sdk.StartPayActivityForResult(DataCache.getInstance().isSandbox, new String[] { authCode });
					} else {
						Toast.makeText(MyCardPage.this.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						MyCardPage.this.getActivity().finish();
					}
				} else {
					MyCardPage.this.getActivity().finish();
				}
			}
		});

		httpApp.request(session);
	}

	public void consume() {
		Log.d(TAG, "consume()");

		MyCardConsumeSession session = new MyCardConsumeSession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);

					if (1 == response.getCode()) {
						Toast.makeText(MyCardPage.this.getContext(),
								ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();

					    // 支付成功
                        String action = "action.payment";
                        // Here the callback runs before the page finishes; GooglePlayPage does
                        // these in the opposite order.
                        DataCache.getInstance().importParams.billingCallback.onCallback(
								1, action,
								new String[] { DataCache.getInstance().importParams.order });

						MyCardPage.this.getActivity().finish();
					} else {
						Toast.makeText(MyCardPage.this.getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
						MyCardPage.this.getActivity().finish();
					}
				} else {
					MyCardPage.this.getActivity().finish();
				}
			}
		});

		httpApp.request(session);
	}
}
