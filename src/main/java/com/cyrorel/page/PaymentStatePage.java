/*
 * Shows a grid of payment platforms fetched from the server and starts a payment for the one the
 * user taps. One HttpApp sends every request, and onHttpResult tells the replies apart by
 * comparing each one against the session fields. A tap stores the platform's id and name in a new
 * PaymentParams in DataCache. It then either runs the rabbit chain (query, then query-all, then
 * forward to PaymentRabbitPage) or requests an order through PaymentSession. The order's "data"
 * string is saved as orderResponse before the matching PaymentLogic call. onActivityResult passes
 * results on to PaymentLogic only when the stored platform is UPOMP.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConst;
import com.cyrorel.data.PaymentLogic;
import com.cyrorel.data.PaymentParams;
import com.cyrorel.data.RabbitData;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.session.PaymentRabbitQueryAllSession;
import com.cyrorel.session.PaymentRabbitQuerySession;
import com.cyrorel.session.PaymentSession;
import com.cyrorel.session.PaymentStateSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentStatePage extends AbstractDialogPage implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnHttpResultListener {

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_state_activity");
	}

	private View buttonClose;
	private GridView gridView;
	private List<Map<String, Object>> data;
	private SimpleAdapter adapter;
	private HttpApp httpApp;
	/**
	 * Cached across resumes; while it is null or has no platforms, onResume asks the server again
	 * instead of rebuilding the grid.
	 */
	private PaymentStateResponse paymentStateResponse;
	/**
	 * Each request keeps its session in one of these fields so onHttpResult can match the returned
	 * session against it and pick the right branch.
	 */
	private PaymentStateSession stateSession;
	private PaymentSession paymentSession;
	private PaymentRabbitQuerySession paymentRabbitQuerySession;
	private PaymentRabbitQueryAllSession paymentRabbitQueryAllSession;
	private PaymentLogic paymentLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		gridView = (GridView) findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
		gridView.setOnItemClickListener(this);
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);
		paymentLogic = new PaymentLogic(getActivity());
		// Runs once at page creation, before any tap can reach checkQQmoney in onItemClick.
		paymentLogic.initQQmoney();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches only when no usable list is held; otherwise the grid is rebuilt from the cached
		// response without a request.
		if (paymentStateResponse == null
				|| paymentStateResponse.getPlatforms() == null) {
			stateSession = new PaymentStateSession();
			httpApp.request(stateSession);

		} else {
			gridView.setAdapter(createAdapter());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The platform id was stored by onItemClick; results for any platform other than UPOMP are
		// ignored here.
		int platformId = DataCache.getInstance().paymentParams.platformId;
		switch (platformId) {
		case PaymentConst.PAYMENT_TYPE_UPOMP:
			paymentLogic.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		if (view.equals(buttonClose)) {
			getPageManager().backward();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid positions line up with getIndexs() because createAdapter adds rows in that order,
		// so position 2 reads the third index, which is then the key into getPlatforms().
		String index = paymentStateResponse.getIndexs()[position];
		int platformId = paymentStateResponse.getPlatforms().get(index)
				.getPlatformId();
		String platformName = paymentStateResponse.getPlatforms().get(index)
				.getName();
		// A fresh PaymentParams each tap keeps fields such as orderResponse from an earlier choice
		// out of this payment.
		DataCache.getInstance().paymentParams = new PaymentParams();
		DataCache.getInstance().paymentParams.platformId = platformId;
		DataCache.getInstance().paymentParams.platformName = platformName;
		// 乐卡支付
		if (platformId == PaymentConst.PAYMENT_TYPE_RUBBIT) {
			paymentRabbitQuerySession = new PaymentRabbitQuerySession();
			// The dialog stays open because a successful query chains a second request;
			// onHttpResult dismisses it on a failed code or an unsupported game.
			httpApp.setDialogAutoDismiss(false);
			httpApp.request(paymentRabbitQuerySession);
		} else {// 非乐卡支付
			// For QQ money nothing is requested unless checkQQmoney passes.
			if (platformId == PaymentConst.PAYMENT_TYPE_QQ_MONEY
					&& !paymentLogic.checkQQmoney()) {
				return;
			}

			paymentSession = new PaymentSession();
			httpApp.request(paymentSession);

		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed requests end here with no message or retry.
		if (!httpResult.isSuccess()) {
			return;
		}
		HttpSession httpSession = httpResult.getHttpSession();
		String responseString = (String) httpSession.getResponseData();
		if (httpSession.equals(stateSession)) {// 业务类型
			paymentStateResponse = new PaymentStateResponse(responseString);
			if (paymentStateResponse == null
					|| paymentStateResponse.getPlatforms() == null) {
				return;
			}
			// Only reached once the parsed response has platforms, so createAdapter can iterate
			// them.
			gridView.setAdapter(createAdapter());

		} else if (httpSession.equals(paymentSession)) { // 支付订单
			BaseJsonResponse baseJsonResponse = new BaseJsonResponse(
					responseString);
			// Any code other than 1 drops the order reply without telling the user.
			if (baseJsonResponse.getCode() != 1) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				// Stays empty when the reply has no "data" key, and that empty string is still
				// stored as orderResponse.
				String order = "";
				if (jsonObject.has("data")) {
					order = jsonObject.getString("data");
				}
				DataCache.getInstance().paymentParams.orderResponse = order;
				int platformId = DataCache.getInstance().paymentParams.platformId;
				// Platform ids with no case here keep the stored order but launch nothing.
				switch (platformId) {
				case PaymentConst.PAYMENT_TYPE_ALIPAY_APP:
					paymentLogic.alipayApp();
					break;
				case PaymentConst.PAYMENT_TYPE_UPOMP:
					paymentLogic.upompApp();
					break;
				case PaymentConst.PAYMENT_TYPE_TENPAY:
					paymentLogic.tenpayWeb();
					break;
				case PaymentConst.PAYMENT_TYPE_QQ_MONEY:
					// QQ money closes the hosting activity first, then starts paymentQQMoney.
					getActivity().finish();
					paymentLogic.paymentQQMoney();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (httpSession.equals(paymentRabbitQuerySession)) { // 乐卡查询
			PaymentRabbitQuerySession.Response responseTool = new PaymentRabbitQuerySession.Response(
					responseString);
			// On failure this branch dismisses the dialog that onItemClick kept open and shows the
			// server's message.
			if (responseTool.getCode() != 1) {
				httpApp.dialogDismiss();
				Toast.makeText(getContext(), responseTool.getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RabbitData.getInstance().setRabbit(responseTool);
			// The card data is accepted only if it covers the current gameId; then the query-all
			// request follows while the dialog is still up.
			if (RabbitData.getInstance().getRabbit()
					.containGame(DataCache.getInstance().gameId)) {
				paymentRabbitQueryAllSession = new PaymentRabbitQueryAllSession();
				httpApp.request(paymentRabbitQueryAllSession);
				return;
			}
			httpApp.dialogDismiss();
			MyOneDialog.show(getContext(),
					ResUtil.getString("cyrorel_payment_rabbit_error_not_support"));
		} else if (httpSession.equals(paymentRabbitQueryAllSession)) { // 乐卡所有查询
			PaymentRabbitQueryAllSession.Response responseTool = new PaymentRabbitQueryAllSession.Response(
					responseString);
			if (responseTool.getCode() != 1) {
				Toast.makeText(getContext(), responseTool.getMessage(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored in RabbitData for PaymentRabbitPage, which the forward call opens next.
			RabbitData.getInstance().setRabbitAll(responseTool);
			getPageManager().forward(PaymentRabbitPage.class);
		}
	}

	/**
	 * Rebuilds data and adapter on every call, with one row per entry of getIndexs() in that
	 * order. The icon name comes from PaymentConst.ARRAY by platform id. It falls back to
	 * cyrorel_pay_empty when the id is not a key or the name resolves to 0.
	 */
	private SimpleAdapter createAdapter() {
		data = new ArrayList<Map<String, Object>>();
		for (String index : paymentStateResponse.getIndexs()) {
			PaymentStateResponse.Platform platform = paymentStateResponse
					.getPlatforms().get(index);
			Map<String, Object> map = new HashMap<String, Object>();
			int drawableId = 0;
			if (PaymentConst.ARRAY.indexOfKey(platform.getPlatformId()) >= 0) {
				drawableId = ResUtil.getDrawableId(PaymentConst.ARRAY.get(platform.getPlatformId()));
			}
			if (drawableId == 0) {
				drawableId = ResUtil.getDrawableId("cyrorel_pay_empty");
			}
			map.put("image", drawableId);
			map.put("text", platform.getName());
			data.add(map);
		}
		int resource = ResUtil.getLayoutId("cyrorel_payment_state_item");
		// from and to pair up by position: "image" goes to the image view and "text" to the text
		// view of each item layout.
		String[] from = { "image", "text" };
		int[] to = { ResUtil.getViewId("cyrorel_state_payment_image"),
				ResUtil.getViewId("cyrorel_state_payment_text") };
		adapter = new SimpleAdapter(getContext(), data, resource, from, to);
		return adapter;
	}

}
