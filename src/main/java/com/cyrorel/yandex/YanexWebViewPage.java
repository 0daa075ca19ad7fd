/*
 * Runs a store purchase through the OpenIAB helper and reports each step to a game server, inside
 * a page that also shows an authorization web view. On creation the page loads the URL from its
 * arguments. When a redirect carries an access_token, the token is kept in a field and a follow-up
 * page is opened with it. Purchase callbacks run in a fixed order: the inventory check either
 * re-saves an owned product or launches a new purchase, then the server save, the store consume
 * and finally the consume report. The consume report needs that token and ends by calling the
 * billing callback and finishing the activity. Every server call goes through the single shared
 * httpApp, which gets a new result listener just before each request, and failed reports open a
 * dialog with retry and support options.
 */
package com.cyrorel.yandex;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Page that hosts the authorization web view and the store billing callbacks, sized to fill the
 * space below the host activity's content top.
 */
public class YanexWebViewPage extends DialogPage implements View.OnClickListener {
	private static final String TAG = "@CyroRel."+YanexWebViewPage.class.getSimpleName();

	public static final String TITLE = "Yandex";
	public static final String URL = "url";

	/**
	 * Request code handed to launchPurchaseFlow so the purchase result can be matched to this
	 * request.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Starting retry budget. billingYandexConsume lowers it by one on each network failure, so 3
	 * allows the first attempt plus three repeats before the alert appears.
	 */
	private static final int MAX_RETRY = 3;

	private String titleString;
	private String urlString;

	private View buttonBack;
	private View buttonClose;
	private TextView textTitle;
	private WebView webView;

	private HttpApp httpApp;
	/**
	 * Stays null until the web view sees a redirect holding access_token. The consume report
	 * cannot be sent before then.
	 */
	private String accessToken;

	private OpenIabHelper mHelper;
	/**
	 * The purchase and alert kind last shown by alertYandexPlay.
	 */
	private Purchase purchase;
	private int type;

	// Listener that's called when we finish querying the items we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query finishes the host activity. Otherwise, a product that is already owned is
		// sent to the server again, and only when none is owned does a new purchase start.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				getActivity().finish();
				return;
			}
			Log.d(TAG, "Query inventory was successful. c199a3f1b9894722ae9286016e357d8c");

			// an owned but not yet consumed purchase is saved again before buying anew
			Purchase gasPurchase = inventory.getPurchase(DataCache.getInstance().importParams.productId);
			if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
				Log.d(TAG, "We have to. Consuming history.");
				Log.d(TAG, gasPurchase.toString());
				Log.d(TAG, gasPurchase.getDeveloperPayload());
				billingYandexPlaySave(gasPurchase, MAX_RETRY);
				return;
			}

			// The order from the import parameters goes in as the purchase's extra data, which is
			// the developer payload the support text later shows.
			mHelper.launchPurchaseFlow(getActivity(),
					DataCache.getInstance().importParams.productId, RC_REQUEST,
					mPurchaseFinishedListener, DataCache.getInstance().importParams.order);
		}
	};

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// Height is the screen height minus the top of the activity's content area, so 1920 px
		// with a content top of 72 gives a page 1848 px tall.
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		int contentTop = MyEngine.getEngine().getActivity()
				.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return new ViewGroup.LayoutParams(width, (height - contentTop));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleString = TITLE;
		// The URL comes from the page arguments under the URL key and is loaded right away by
		// GetToken.
		urlString = getPageArgs().getString(URL);

		{
			textTitle = (TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"));
			textTitle.setText(titleString);

			buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
			buttonBack.setOnClickListener(this);

			buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
			buttonClose.setVisibility(View.VISIBLE);
			buttonClose.setOnClickListener(this);
		}
		{
			httpApp = new HttpApp(getContext());
			webView = (WebView) findViewById(ResUtil.getViewId("cyrorel_webview"));
			// The instance is discarded, so only what its constructor does to webView has any
			// effect.
			new WebViewOption(webView);
			// No purchase is tied to this first load, so a token found now is only stored and
			// passed on.
			GetToken(urlString, null);
		}
	}

	@Override
	public void onClick(View view) {
		// Back walks the web view's history first and leaves the page only when there is none.
		if (view.equals(buttonBack)) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if (view.equals(buttonClose)) {
			getPageManager().backward();
		}
	}

	// 支付成功之后，上传信息校验存储
	private void billingYandexPlaySave(final Purchase purchase, final int times) {
		Log.d(TAG, "billingYandexPlaySave:" + times);
		YandexPlaySaveSession yandexSaveSession = new YandexPlaySaveSession(
				purchase);
		// A new listener is set before every request, because the same httpApp also carries the
		// consume report.
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession
							.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(
							responseString);
					Log.d(TAG, "billingYandexPlaySave:" + response.getCode()
							+ ";" + response.getMessage());

					// Code 1 means the server accepted the purchase, and only then is it consumed.
					// A rejected purchase stays owned, so the next inventory query finds it and
					// saves it again.
					if (response.getCode() == 1) {
						mHelper.consumeAsync(purchase,
								mConsumeFinishedListener);
					} else {
						Toast.makeText(getContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				}
			}
		});
		httpApp.request(yandexSaveSession);

	}

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// A successful consume leads to the server consume report with a full retry budget. A
		// failed one is only logged and shown as a toast.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "Consume successful. getPurchaseState----"
						+ purchase.getPurchaseState());

				billingYandexConsume(purchase, MAX_RETRY);

			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);



			// A failed or cancelled purchase ends the activity before anything reaches the server.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				getActivity().finish();
				return;
			}


			Log.d(TAG, purchase.getToken() + "getToken---- .------sku"
					+ purchase.getSku());

			billingYandexPlaySave(purchase, MAX_RETRY);
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// The config is cleared before the helper is disposed. Setting mHelper to null keeps later
		// calls from reaching a disposed helper.
		InitYandexConfig.ClearnYandexConfig();
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}

	// 消耗成功之后，上传消耗信息
	private void billingYandexConsume(final Purchase purchase, final int times) {
		Log.d(TAG, "YandexConsumeSession:" + times);

		// With no token yet, the authorization URL is loaded again and the method returns without
		// sending anything.
		if (accessToken == null) {
			GetToken(urlString, purchase);
			return;
		}
		Log.d(TAG, "GetToken: access token available");
		YandexConsumeSession yandexConsumeSession = new YandexConsumeSession(
				purchase, accessToken);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess()) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String) httpSession
							.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(
							responseString);
					Log.d(TAG, "billingGooglePlayConsume:" + response.getCode()
							+ ";" + response.getMessage());

					// On success the player sees a toast, the billing callback gets status 1, the
					// payment action and the order id, and the activity finishes.
					if (response.getCode() == 1) {
						Toast.makeText(getContext(),ResUtil.getString("cyrorel_payment_ok"),
								Toast.LENGTH_SHORT).show();
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(
								1, action, new String[] { DataCache.getInstance().importParams.order });
						getActivity().finish();

					} else {
						Toast.makeText(getContext(), response.getMessage(),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				} else if (httpResult.getHttpError() == HttpResult.HttpError.CANCEL) {
					alertYandexPlay(purchase, 2);
				} else {
					// Retry trace: times 3 fails, then 2, then 1, then 0 fails and the alert
					// appears, for four attempts in all.
					if (times > 0) {
						billingYandexConsume(purchase, times - 1);
					} else {
						alertYandexPlay(purchase, 2);
					}
				}

			}
		});
		httpApp.request(yandexConsumeSession);
	}

	/**
	 * Returns capture group 1 of the first match, or null when nothing matches, so the pattern
	 * must contain a group. For "access_token=abc&expires_in=3600" and "access_token=(.*?)&", the
	 * lazy group stops at the first & and gives "abc". A token at the very end with no & after it
	 * does not match.
	 */
	public String extractPattern(final String input, final String pattern) {
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(input);
		if (matcher.find()) {
			return matcher.toMatchResult().group(1);
		}
		return null;
	}

	/**
	 * 加载授权页面，从跳转地址中取出access_token
	 * 
	 * @param url
	 *            其他页面传过来的URL
	 * @param purchase
	 */
	public void GetToken(final String url, final Purchase purchase) {
		// The URL is loaded before the client is set, and each later navigation then goes through
		// shouldOverrideUrlLoading.
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "LoadUrl=" + url);
				// A URL holding access_token is not loaded. Its token is stored and passed to
				// YandexPlayPage under "accessToken". Any other URL is loaded in this same web
				// view, and returning true stops the web view from handling the navigation itself.
				if (url != null && url.contains("access_token")) {
					accessToken = extractPattern(url, "access_token=(.*?)&");

					Bundle bundle = new Bundle();
					bundle.putString("accessToken", accessToken);
					BillingActivity.startPage(YandexPlayPage.class, bundle);
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	void complain(String message) {
		Log.e(TAG, "****   Error: " + message);
		Toast.makeText(getContext(), "****   Error: " + message, 1000).show();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}
	/**
	 * 弹出一个模糊窗，提示用户支付失败
	 */
	private void alertYandexPlay(final Purchase purchase, final int type) {
		// Type 1 repeats the server save and type 2 repeats the consume report, each with a full
		// retry budget.
		this.purchase = purchase;
		this.type = type;

		MyTwoDialog dialog = new MyTwoDialog(getContext());
		dialog.setMessage(ResUtil
				.getString("cyrorel_payment_alert_message"));
		dialog.setButtonTextLeft(ResUtil
				.getString("cyrorel_payment_alert_try"));
		dialog.setButtonOnClickListenerLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					billingYandexPlaySave(purchase, MAX_RETRY);
				} else if (type == 2) {
					billingYandexConsume(purchase, MAX_RETRY);
				}

			}
		});
		dialog.setButtonTextRight(ResUtil
				.getString("cyrorel_payment_alert_service"));
		dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The support text joins the store order id, developer payload, account id, server
				// id and purchase time, each after its label and followed by a newline. It is then
				// written to the log.
				String title = null;
				StringBuilder builder = new StringBuilder();
				builder.append(ResUtil
						.getString("cyrorel_payment_alert_service_text_google"));
				builder.append(purchase.getOrderId()+"\n");

				builder.append(ResUtil
						.getString("cyrorel_payment_alert_service_text_snail"));
				builder.append(purchase.getDeveloperPayload()+"\n");

				builder.append(ResUtil
						.getString("cyrorel_payment_alert_service_text_account"));
				builder.append(AccountManager.getCurrentAccount().getAid()+"\n");

				builder.append(ResUtil
						.getString("cyrorel_payment_alert_service_text_server"));
				builder.append(DataCache.getInstance().serverId+"\n");
				builder.append(ResUtil
						.getString("cyrorel_payment_alert_service_text_time"));

				// The purchase time in epoch milliseconds is shown as local time in the device's
				// default locale, formatted as yyyy-MM-dd HH:mm.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale
						.getDefault());
				String time = format.format(new Date(purchase
						.getPurchaseTime()));

				builder.append(time+"\n");
				title=
						ResUtil.getString("cyrorel_payment_alert_service_title");
				builder.append(ResUtil.getString("cyrorel_payment_alert_service_text"));

				try {
						Log.d(TAG,"alertYandexPlay:Mail:"+builder.toString());
				} catch (Exception e) {
					Toast.makeText(
							getContext(),
							ResUtil.getString("cyrorel_service_text_email_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
}
