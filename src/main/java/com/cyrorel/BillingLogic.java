/*
 * Runs the billing side of the host on behalf of the current account: it reports the ad identifier
 * once per third-party account, queries activation, shows a floating view, creates orders and
 * starts payment for the selected platform. Most methods build an HttpApp, attach a result
 * listener, then send one session. On server code 1 the listener reports to
 * DataCache.getInstance().importParams.billingCallback with an action string; other codes toast
 * the server message. The floating view is static, so all instances share it. Order, price,
 * currency and platform id are read from the DataCache singleton, so they must be filled in before
 * paymentAbroad is called.
 */
package com.cyrorel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.cyrorel.amazon.AmazonIapPage;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.page.ActivatePage;
import com.cyrorel.page.view.FloatData;
import com.cyrorel.page.view.FloatView;
import com.cyrorel.payment.GooglePlayPage;
import com.cyrorel.payment.Easy2PayPage;
import com.cyrorel.payment.MyCardPage;
import com.cyrorel.payment.NaverStorePage;
import com.cyrorel.payment.OneStorePage;
import com.cyrorel.session.ActiveQuerySession;
import com.cyrorel.session.CreateImprestOrderSession;
import com.cyrorel.session.CreateOrderSession;
import com.cyrorel.session.abroad.NewE2pOrderSession;
import com.cyrorel.session.abroad.RegisterFromSessionAbroad;
import com.cyrorel.session.abroad.payment.AmazonOrderSession;
import com.cyrorel.session.abroad.payment.GoodGameConsumeSession;
import com.cyrorel.session.abroad.payment.GoodGameOrderSession;
import com.cyrorel.session.abroad.payment.GooglePlayOrderSession;
import com.cyrorel.session.abroad.payment.MolOrderPinSession;
import com.cyrorel.session.abroad.payment.MolOrderSession;
import com.cyrorel.session.abroad.payment.MyCardOrderSession;
import com.cyrorel.session.abroad.payment.NaverOrderSession;
import com.cyrorel.session.abroad.payment.OneStoreOrderSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.CreateOrderResponseAbroad;
import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.ResUtil;
import com.cyrorel.yandex.YandexOrderSession;
import com.cyrorel.yandex.YanexWebViewPage;
import com.tdp.GGWallet.GGWallet;
import com.tdp.callbackGG.CallbackGGCoinListener;
import com.tdp.session.GGPaymentSession;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费逻辑
 */
public class BillingLogic {
	/** 日志label */
	private static final String TAG = "@CyroRel." + BillingLogic.class.getSimpleName();
	
	/** 悬浮窗 */
	private static FloatView floatView;
	
	/** 配置 */
	private BillingConfiguration configuration;
	/** 上下文 */
	private Context context;
	
	
	/**
	 * 构造方法
	 * @param context
	 */
	public BillingLogic(Context context) {
		// Kept for HttpApp, toasts and the payment SDKs, all of which are given this same context.
		this.context = context;
		
		// Persists two things used here: the JSON list of account ids whose ad identifier was
		// already sent, and the flag that hides the floating view.
		this.configuration = new BillingConfiguration(context);
	}
	
	/**
	 * 获取上下文的适配方法
	 * @return
	 */
	private Context getContext() {
		// Anonymous listeners below call this instead of reading the field, so they always use the
		// context this object was built with.
		return context;
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 发送广告标识（每个第三方账号只成功发送一次）
	 */
	public void sendAd() {
		// With no logged-in account nothing is sent and nothing is stored.
		final Account currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount == null)
			return;
		
		// Only the four third-party account types go on; any other type returns here.
		if (currentAccount.getType().equals("type.facebook") || currentAccount.getType().equals("type.google") || currentAccount.getType().equals("type.amazon") || currentAccount.getType().equals("type.vk")) {} else
			return;
		// need stays true unless the current aid is found in the stored list.
		boolean need = true;
		JSONArray json = new JSONArray();
		try {
			// If the stored text does not parse, the exception is swallowed, json keeps the empty
			// array from the line above, and the request still goes out; a later success then
			// stores a list holding only this aid.
			json = new JSONArray(this.configuration.getSendAd());
			for (int i = 0; i < json.length(); i++) {
				// Each entry is cast to String; a non-string entry throws, ends the scan with need
				// still true, and the request is sent.
				if (currentAccount.getAid().equals((String)json.get(i))) {
					need = false;
					break;
				}
			}
		} catch (Exception e) {}
		if (!need)
			return;
		// A final copy so the anonymous listener can append to the same array that was read from
		// configuration.
		final JSONArray json1 = json;
		// The register request is only built after GoogleAdId reports completion.
		new GoogleAdId(getContext(), new GoogleAdId.OnCompleteListener() {
			@Override
			public void onComplete() {
				/** HTTP */
				HttpApp httpApp = new HttpApp(getContext());
				// A silent background call: no progress dialog and no error toast, so a failure
				// leaves no trace for the user.
				httpApp.setDialogUseful(false);
				httpApp.setShowErrorToast(false);
				httpApp.setOnHttpResultListener(new OnHttpResultListener() {
					public void onHttpResult(HttpResult httpResult) {
						if (httpResult.isSuccess() == true) {
							HttpSession httpSession = httpResult.getHttpSession();
							String responseString = (String)httpSession.getResponseData();
							BaseJsonResponse response = new BaseJsonResponse(responseString);
							// The aid is stored only on code 1, so a failed or rejected send is
							// retried on the next call. Example: stored ["a1"], current google
							// account "a2" gives a request; on success the stored list becomes
							// ["a1","a2"], and the next call for "a2" returns early.
							if (response.getCode() == 1) {
								json1.put(currentAccount.getAid());
								configuration.setSendAd(json1.toString());
							}
						}
					}
				});
				RegisterFromSessionAbroad httpSession = new RegisterFromSessionAbroad();
				httpApp.request(httpSession);
			}
		});
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 激活
	 */
	public void loginActive() {
		/** HTTP */
		HttpApp httpApp = new HttpApp(getContext());
		// Asks the server for the activation state of the current session.
		ActiveQuerySession httpSession = new ActiveQuerySession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess() == true) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String)httpSession.getResponseData();
					BaseJsonResponse response = new BaseJsonResponse(responseString);
					// Code 1 reports "action.active" with no extra data.
					if (response.getCode() == 1) {
						String action = "action.active";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, null);
					} else
					if (response.getCode() == 19029) {
						BillingActivity.startPage(ActivatePage.class);
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpApp.request(httpSession);
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 显示悬浮窗
	 */
	public void showFloatView() {
		// The stored hide flag wins over the call: when it is set the view is only hidden, never
		// created.
		boolean isHide = this.configuration.getFloatHide();
		if (isHide) {
			if (BillingLogic.floatView != null)
				BillingLogic.floatView.setVisibility(View.GONE);
		} else {
			// Created once, lazily, against the engine's current activity. Because the field is
			// static, later instances reuse it until destoryFloatView clears it.
			if (BillingLogic.floatView == null) {
				BillingLogic.floatView = new FloatView(MyEngine.getEngine().getActivity());
				BillingLogic.floatView.setFloatData(new FloatData(MyEngine.getEngine().getActivity()));
			}
			BillingLogic.floatView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏悬浮窗
	 */
	public void dismissFloatView() {
		// Hides without releasing, so a later showFloatView reuses the same view.
		if (BillingLogic.floatView != null)
			BillingLogic.floatView.setVisibility(View.GONE);
	}
	
	/**
	 * 销毁悬浮窗
	 */
	public void destoryFloatView() {
		// Releases the view and clears the field, so the next show builds a fresh one against
		// whatever activity the engine holds then.
		if (BillingLogic.floatView != null) {
			BillingLogic.floatView.destory();
			BillingLogic.floatView = null;
		}
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 创建厂商订单
	 * 
	 * @param aid       用户id
	 * @param partnerId 合作方id
	 * @param serverId  服务器id
	 */
	public void createThirdOrderNo(String aid, String partnerId, String serverId) {
		/** HTTP */
		HttpApp httpApp = new HttpApp(getContext());
		// The three ids go straight into the session; this method does no checks on them.
		CreateImprestOrderSession httpSession = new CreateImprestOrderSession(aid, partnerId, serverId);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess() == true) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String)httpSession.getResponseData();
					CreateImprestOrderSession.Response response = new CreateImprestOrderSession.Response(responseString);
					if (response.getCode() == 1) {
						String orderNo = response.getOrderNo();
						
						String action = "action.create.order";
						// Reports the same action as the platform order path, with the order
						// number as the only element of the array.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {orderNo});
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpApp.request(httpSession);
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 创建平台订单
	 */
	public void createOrderNo() {
		/** HTTP */
		HttpApp httpApp = new HttpApp(getContext());
		// Takes no arguments; what the order contains comes from the session itself.
		CreateOrderSession httpSession = new CreateOrderSession();
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess() == true) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String)httpSession.getResponseData();
					CreateOrderSession.Response response = new CreateOrderSession.Response(responseString);
					if (response.getCode() == 1) {
						String orderNo = response.getOrderNo();
						
						String action = "action.create.order";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {orderNo});
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpApp.request(httpSession);
	}
	
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 按支付方式创建海外订单
	 */
	public void createOrderAbroad(int paymentType) {
		/** HTTP */
		HttpApp httpApp = new HttpApp(getContext());
		// Stays null when paymentType matches no branch below.
		HttpSession httpSession = null;
		
		// Each platform constant picks its own order session; the response is parsed the same way
		// for all of them.
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY) {
			httpSession = new GooglePlayOrderSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_AMAZON) {
			httpSession = new AmazonOrderSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_YANDEX) {
			httpSession = new YandexOrderSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_NAVER) {
			httpSession = new NaverOrderSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_ONE_STORE) {
			httpSession = new OneStoreOrderSession();
		} else
		// MOL.
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_WALLET) {
			httpSession = new MolOrderSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_PIN) {
			httpSession = new MolOrderPinSession();
		} else
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_MOL_E2P) {
			// The E2P constant reuses the wallet's order session.
			httpSession = new MolOrderSession();
		} else
		// GoodGame.
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_GOOD_GAME) {
			httpSession = new GoodGameOrderSession();
		} else
		// myCard.
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_MY_CARD) {
			httpSession = new MyCardOrderSession();
		} else
		// Easy
		if (paymentType == PaymentConstAbroad.PLATFORM_ID_NEW_E2P) {
			// The last branch; there is no else, so an unknown type falls through with httpSession
			// still null.
			httpSession = new NewE2pOrderSession();
		}
		
		/** HTTP RESPONSE */
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess() == true) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String)httpSession.getResponseData();
					// One response type for every platform: code 1 gives an order number,
					// otherwise a message.
					CreateOrderResponseAbroad response = new CreateOrderResponseAbroad(responseString);
					if (response.getCode() == 1) {
						String orderNo = response.getOrderNo();
						
						String action = "action.create.order";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {orderNo});
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// An unknown payment type sends nothing, so no callback and no toast follow.
		if (httpSession != null)
			httpApp.request(httpSession);
	}
	
	/******************************************************************************************************************************************************/
	
	/**
	 * 支付请求
	 */
	public void paymentAbroad() {
		// The platform comes from DataCache, not from an argument, so paymentParams.platformId
		// must be set first; an unknown id does nothing.
		int platformId = DataCache.getInstance().paymentParams.platformId;
		
		if (platformId == PaymentConstAbroad.PLATFORM_ID_GOOGLE_PLAY) {
			// Page-based platforms open a page through BillingActivity; the MOL and GoodGame
			// branches call the private SDK methods below.
			BillingActivity.startPage(GooglePlayPage.class);
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_AMAZON) {
			BillingActivity.startPage(AmazonIapPage.class);
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_YANDEX) {
			// The web view page takes its title and start url through this Bundle.
			Bundle bundle = new Bundle();
			bundle.putString("title", "Yandex");
			bundle.putString("url", "https://oauth.yandex.com/authorize?response_type=token&client_id=YOUR_YANDEX_CLIENT_ID");
			BillingActivity.startPage(YanexWebViewPage.class, bundle);
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_NAVER) {
			BillingActivity.startPage(NaverStorePage.class);
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_ONE_STORE) {
			BillingActivity.startPage(OneStorePage.class);
		} else
		// MOL.
		if (platformId == PaymentConstAbroad.PLATFORM_ID_MOL_WALLET) {
			// Uses the wallet resource keys and walletPay.
			paymentMolWallet();
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_MOL_PIN) {
			// MOL点卡无需在此发起支付
		} else
		if (platformId == PaymentConstAbroad.PLATFORM_ID_MOL_E2P) {
			// Same flow as the wallet but with the E2P resource keys and carrierBilling.
			paymentMolEasy2Pay();
		} else
		// GoodGame.
		if (platformId == PaymentConstAbroad.PLATFORM_ID_GOOD_GAME) {
			// GoodGame confirms the transaction with the server before reporting success.
			paymentGoodGame();
		} else
		// myCard.
		if (platformId == PaymentConstAbroad.PLATFORM_ID_MY_CARD) {
			BillingActivity.startPage(MyCardPage.class);
		} else
		// Easy2Pay.
		if (platformId == PaymentConstAbroad.PLATFORM_ID_NEW_E2P) {
			BillingActivity.startPage(Easy2PayPage.class);
		}
		
	}
	
	/** @MOL.Wallet */
	
	private void paymentMolWallet() {
		// Any exception, such as a price that is not a number or no current account, is only
		// printed, and the payment is never started.
		try {
			// 支付
			MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
			
			// App code and secret come from string resources, not from the server.
			String MOL_WALLET_APP_CODE = ResUtil.getString("mol_wallet_app_code");
			String MOL_WALLET_SECRET_KEY = ResUtil.getString("mol_wallet_secret_key");
			
			Log.d(TAG, "mol_wallet_app_code="+MOL_WALLET_APP_CODE);
			
			// Argument order is context, secret key, app code.
			MOLPayment molPayment = new MOLPayment(getContext(), MOL_WALLET_SECRET_KEY, MOL_WALLET_APP_CODE);
			Bundle inputBundle = new Bundle();
			// The MOL reference is the order already stored in importParams.
			inputBundle.putString("referenceId", DataCache.getInstance().importParams.order);
			
			{
				// 金额以分为单位
				String productPrice = DataCache.getInstance().importParams.productPrice;
				BigDecimal base = new BigDecimal(productPrice);
				BigDecimal basem = new BigDecimal(100);
				// Example: "12.34" becomes 1234; "0.999" becomes 99.9 and longValue truncates it
				// to 99.
				long price = base.multiply(basem).longValue();
				
				inputBundle.putLong("amount", price);
			}
			
			inputBundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
			// Throws if no account is logged in, which the catch below swallows.
			inputBundle.putString("customerId", AccountManager.getCurrentAccount().getAid());
			
			molPayment.walletPay(getContext(), inputBundle, new PaymentListener() {
				public void onBack(int payType, Bundle result) {
					// Only "A10000" counts as success; any other result is ignored, with no toast
					// and no callback.
					if (result.get("result").equals("A10000")) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						
						String action = "action.payment";
						// Reports the stored order, not a value taken from the SDK result.
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {DataCache.getInstance().importParams.order});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** @MOL.E2P */
	
	private void paymentMolEasy2Pay() {
		// Same guard as the wallet: any exception is printed and no payment starts.
		try {
			// 支付
			MOLPayment.setTestMode(DataCache.getInstance().isSandbox);
			
			String MOL_E2P_APP_CODE = ResUtil.getString("mol_e2p_app_code");
			String MOL_E2P_SECRET_KEY = ResUtil.getString("mol_e2p_secret_key");
			
			Log.d(TAG, "mol_wallet_app_code="+MOL_E2P_APP_CODE);
			
			// Same constructor order as the wallet, with the E2P credentials.
			MOLPayment molPayment = new MOLPayment(getContext(), MOL_E2P_SECRET_KEY, MOL_E2P_APP_CODE);
			Bundle inputBundle = new Bundle();
			inputBundle.putString("referenceId", DataCache.getInstance().importParams.order);
			{
				// 金额以分为单位
				String productPrice = DataCache.getInstance().importParams.productPrice;
				BigDecimal base = new BigDecimal(productPrice);
				BigDecimal basem = new BigDecimal(100);
				// Same conversion as the wallet: "5" gives 500, extra decimals are truncated.
				long price = base.multiply(basem).longValue();
				
				inputBundle.putLong("amount", price);
			}
			inputBundle.putString("currencyCode", DataCache.getInstance().importParams.productCurrency);
			inputBundle.putString("customerId", AccountManager.getCurrentAccount().getAid());
			// Carrier billing instead of walletPay; the result is checked the same way.
			molPayment.carrierBilling(getContext(), inputBundle, new PaymentListener() {
				public void onBack(int payType, Bundle result) {
					if (result.get("result").equals("A10000")) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {DataCache.getInstance().importParams.order});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** @GoodGame */
	
	private void paymentGoodGame() {
		// Exceptions, including a missing account or a bad point value, are printed and nothing is
		// paid.
		try {
			// 支付
			String GG_WALLET_APP_ID = ResUtil.getString("gg_wallet_app_id");
			String GG_WALLET_SECRET_KEY = ResUtil.getString("gg_wallet_secret_key");
			
			Log.d(TAG, "gg_wallet_app_id="+GG_WALLET_APP_ID);
			
			new GGPaymentSession(GG_WALLET_APP_ID, GG_WALLET_SECRET_KEY);
			// The callback is registered before payByGoodGamesCoin below, so the result has a
			// listener when it arrives.
			GGWallet ggWallet = new GGWallet(getContext());
			ggWallet.setCallBackGoodGamesCoin(new CallbackGGCoinListener() {
				@Override
				public void SuccessPaybyGoodGamesCoin(String objReq) {
					String transactionId = "";
					try {
						// The "data" field holds a JSON string that is parsed again to read
						// transaction_id; a parse failure is printed and no consume is sent.
						JSONObject json = new JSONObject(objReq.toString());
						JSONObject jsonData = new JSONObject(json.getString("data"));
						transactionId = jsonData.getString("transaction_id");
						
						// Success is not reported yet; only the server consume call below reports
						// it.
						consumeGoodGame(transactionId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void FailurePaybyGoodGamesCoin(String msgError) {
					// Failure is only logged; the host gets no callback.
					Log.d(TAG, msgError);
				}
			});
			
			ImportParams importParams = DataCache.getInstance().importParams;
			
			String productName = importParams.productName;
			// The amount comes from productPoint, not productPrice; "100" gives 100.0.
			double productPrice = new BigDecimal(importParams.productPoint).doubleValue();
			// The order travels as the callback info, and the last argument is passed as null.
			String cbInfo = importParams.order;
			String userId = AccountManager.getCurrentAccount().getAid();
			
			ggWallet.payByGoodGamesCoin(productName, productPrice, userId, cbInfo, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a GoodGame transaction with the server, keyed only by the transaction id from the
	 * wallet callback.
	 */
	private void consumeGoodGame(String transactionId) {
		/** HTTP */
		HttpApp httpApp = new HttpApp(getContext());
		GoodGameConsumeSession httpSession = new GoodGameConsumeSession(transactionId);
		httpApp.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onHttpResult(HttpResult httpResult) {
				if (httpResult.isSuccess() == true) {
					HttpSession httpSession = httpResult.getHttpSession();
					String responseString = (String)httpSession.getResponseData();
					GoodGameConsumeSession.Response response = new GoodGameConsumeSession.Response(responseString);
					// Only code 1 shows the success toast and reports "action.payment" with the
					// stored order; any other code toasts the server message, and a failed request
					// does nothing here.
					if (response.getCode() == 1) {
						Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"), Toast.LENGTH_SHORT).show();
						
						String action = "action.payment";
						DataCache.getInstance().importParams.billingCallback.onCallback(1, action, new String[] {DataCache.getInstance().importParams.order});
					} else {
						Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		httpApp.request(httpSession);
	}
	
}
