/*
 * Loads a payment web page built from the order reply in DataCache and shows a finish button once
 * a URL starting with the "fontUrl" extra is reached. onCreate reads payUrl and paymentParams from
 * orderResponse, flattens paymentParams into a query string with buildPostString, and loads payUrl
 * plus that query. The WebViewClient records each navigated URL in url, loads it only while the
 * finish button is hidden, and reveals the button when isOkUrl matches. onClick uses the same url
 * to choose how the back button behaves.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrorel.data.DataCache;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWebViewPage extends AbstractDialogPage implements View.OnClickListener {

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_webview_activity");
	}

	private View buttonBack;
	private View buttonClose;
	private WebView webView;
	private View buttonFinish;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_payment_webview"));
		buttonFinish = findViewById(ResUtil.getViewId("cyrorel_payment_webview_button"));
		buttonFinish.setOnClickListener(this);
		buttonFinish.setVisibility(View.GONE);
		new WebViewOption(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url_) {
				// Every intercepted URL is recorded, even one that is not loaded, so onClick and
				// isOkUrl see the latest target.
				url = url_;
				// Once the finish button shows, further navigation is not loaded, because
				// returning true stops the WebView's own loading.
				if (buttonFinish.getVisibility() == View.GONE) {
					webView.loadUrl(url_);
				}
				if(isOkUrl(url_)){
					buttonFinish.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		DataCache dataCache = DataCache.getInstance();
		try {
			// A parse failure, or a missing payUrl or paymentParams key, is only logged and leaves
			// the page blank.
			JSONObject jsonObject = new JSONObject(dataCache.paymentParams.orderResponse);
			String payUrl = jsonObject.getString("payUrl");
			String paymentParams = jsonObject.getString("paymentParams");
			String post = buildPostString(paymentParams);
			// For example, a payUrl of P with params {"a":"1 2"} loads P?a=1+2.
			webView.loadUrl(payUrl+"?"+post);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		if (view.equals(buttonBack)) {
			// Back closes the page when the last URL was the finish URL; otherwise it steps back
			// in history, or closes when there is no history.
			if(isOkUrl(url)){
				getActivity().finish();
			} else if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getActivity().finish();
			}
		} else if (view.equals(buttonClose)) {
			getActivity().finish();
		} else if (view.equals(buttonFinish)) {
			getActivity().finish();
		}
	}

	/**
	 * Joins each key of the JSON object as key=value with "&", encoding only the values in UTF-8.
	 * It returns an empty string when the text is not valid JSON.
	 */
	private String buildPostString(String jsonString) {
		StringBuilder post =new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<?> keys = jsonObject.keys();
			while(keys.hasNext()){
				String key = (String) keys.next();	
				String value = jsonObject.getString(key);
				post.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
			}
			// drop the trailing "&"
			if (post.length() > 0) {
				post.deleteCharAt(post.length() -  1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return post.toString();
	}

	private boolean isOkUrl(String url){
		Log.i("WebView", "URL="+url);
		// url is null until the first intercepted navigation, so back handling before then never
		// treats the page as finished.
		if(url == null){
			return false;
		}
		try {
			DataCache dataCache = DataCache.getInstance();
			if(dataCache.importParams.extra != null){
				// A missing "fontUrl" makes getString throw, which the catch turns into false.
				if(url.startsWith(dataCache.importParams.extra.getString("fontUrl"))){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

}
