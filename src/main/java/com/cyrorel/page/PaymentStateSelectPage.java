/*
 * Lists the abroad payment platforms and, on a tap, closes the activity and reports the choice
 * through billingCallback instead of starting a payment. onResume fetches the list once through
 * PaymentStateSessionAbroad, and onHttpResult parses it into paymentStateResponse. createAdapter
 * then builds one row per getIndexs() entry, taking icons from PaymentConstAbroad.ARRAY and
 * falling back to cyrorel_pay_empty.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.abroad.PaymentStateSessionAbroad;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStateSelectPage extends AbstractDialogPage implements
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
	private PaymentStateResponse paymentStateResponse;
	private PaymentStateSessionAbroad stateSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		gridView = (GridView) findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from the cached response when one with platforms is held; otherwise it requests
		// again.
		if (paymentStateResponse == null
				|| paymentStateResponse.getPlatforms() == null) {
			stateSession = new PaymentStateSessionAbroad();
			// A new HttpApp is made for each fetch, so httpApp is null until the first onResume
			// that needs the list.
			httpApp = new HttpApp(getContext());
			httpApp.setOnHttpResultListener(this);
			httpApp.request(stateSession);
		} else {
			gridView.setAdapter(createAdapter());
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
		// Positions follow getIndexs() order, as in createAdapter, and the index string is the key
		// into getPlatforms().
		String index = paymentStateResponse.getIndexs()[position];
		int platformId = paymentStateResponse.getPlatforms().get(index)
				.getPlatformId();
		String platformName = paymentStateResponse.getPlatforms().get(index)
				.getName();
		// The activity is finished before the callback runs, so the caller gets the choice after
		// this page is closed.
		this.getActivity().finish();
		String action = "action.select.payment";
		// Reports code 1, the action string and an array of the id as text plus the name; for
		// example, id 3 named "Card" gives {"3", "Card"}.
		DataCache.getInstance().importParams.billingCallback.onCallback(
				1, action, new String[] {
						String.valueOf(platformId), platformName });
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed requests leave the grid empty, with no retry until the next onResume.
		if (!httpResult.isSuccess()) {
			return;
		}
		HttpSession httpSession = httpResult.getHttpSession();
		String responseString = (String) httpSession.getResponseData();
		// Only the list request is sent from this page, so other sessions are ignored.
		if (httpSession.equals(stateSession)) {// 支付方式查询
			paymentStateResponse = new PaymentStateResponse(responseString);
			if (paymentStateResponse == null
					|| paymentStateResponse.getPlatforms() == null) {
				return;
			}
			gridView.setAdapter(createAdapter());
		}
	}

	/**
	 * Rebuilds data and adapter on each call with one row per getIndexs() entry. The icon name is
	 * looked up by platform id in PaymentConstAbroad.ARRAY, and cyrorel_pay_empty is used when the
	 * id is missing or the name resolves to 0.
	 */
	private SimpleAdapter createAdapter() {
		data = new ArrayList<Map<String, Object>>();
		for (String index : paymentStateResponse.getIndexs()) {
			PaymentStateResponse.Platform platform = paymentStateResponse
					.getPlatforms().get(index);
			Map<String, Object> map = new HashMap<String, Object>();
			int drawableId = 0;
			if (PaymentConstAbroad.ARRAY.indexOfKey(platform.getPlatformId()) >= 0) {
				drawableId = ResUtil.getDrawableId(PaymentConstAbroad.ARRAY.get(platform.getPlatformId()));
			}
			if (drawableId == 0) {
				drawableId = ResUtil.getDrawableId("cyrorel_pay_empty");
			}
			map.put("image", drawableId);
			map.put("text", platform.getName());
			data.add(map);
		}
		int resource = ResUtil.getLayoutId("cyrorel_payment_state_item");
		String[] from = { "image", "text" };
		int[] to = { ResUtil.getViewId("cyrorel_state_payment_image"),
				ResUtil.getViewId("cyrorel_state_payment_text") };
		adapter = new SimpleAdapter(getContext(), data, resource, from, to);
		return adapter;
	}

}
