/*
 * Starts payments through external payment SDKs or web pages for one Activity, taking order
 * parameters from the JSON in DataCache's paymentParams.orderResponse. Each SDK path first checks
 * with Class.forName that the SDK class is present, and returns quietly if it is not. Results
 * arrive through SDK callbacks or onActivityResult. On success a move to PaymentOrderPage is
 * posted; on failure or cancel a finish of the Activity is posted. The Activity must implement
 * IPageManager. For QQ wallet, initQQmoney must run before checkQQmoney and paymentQQMoney,
 * because only initQQmoney sets openApi.
 */
package com.cyrorel.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.app.pay.PayTask;
import com.cyrorel.os.IPageManager;
import com.cyrorel.page.PaymentOrderPage;
import com.cyrorel.page.PaymentWebViewPage;
import com.cyrorel.util.AlertUtil;
import com.cyrorel.util.ResUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogic
{
    private static final String TAG = "@CyroRel." + PaymentLogic.class.getSimpleName();

    private Activity activity;

    private IOpenApi openApi;

    public PaymentLogic(Activity activity)
    {
        this.activity = activity;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public Context getContext()
    {
        return activity;
    }

    /**
     * Throws ClassCastException if the Activity does not implement IPageManager.
     */
    public IPageManager getPageManager()
    {
        return (IPageManager) activity;
    }

    /**
     * Posting to the main looper makes the page change run on the UI thread even when a payment
     * callback arrives on another thread.
     */
    private void forward() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getPageManager().forward(PaymentOrderPage.class);
            }
        };
        handler.post(runnable);
    }

    /**
     * A null message finishes the Activity with no toast; the cancel path uses this.
     */
    private void backward(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (message != null)
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        };
        handler.post(runnable);
    }

    /**
     * data.getExtras() must be non-null and must hold pay_result, or the calls below throw
     * NullPointerException. Any result other than success, fail or cancel does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data == null) {
            return;
        }

    	String pay_result = "";
        pay_result = data.getExtras().getString("pay_result");

        if (pay_result.equalsIgnoreCase("success")) {
            forward();
        } else if(pay_result.equalsIgnoreCase("fail")) {
            backward("支付失败");
        } else if(pay_result.equalsIgnoreCase("cancel")) {
            backward(null);
        }
    }

    /**
     * Throws JSONException if orderResponse lacks paymentParams or its source string. The source
     * string is passed unchanged to PayTask.pay.
     */
    public void alipayApp() throws JSONException
    {
    	try
    	{
    		Class.forName("com.alipay.android.app.pay.PayTask");
    	}
    	catch(ClassNotFoundException e)
    	{
    		e.printStackTrace();
    		return;
    	}
        Log.d(TAG, "支付宝客户端");

    	String orderInfo = "";
		String orderResponse = DataCache.getInstance().paymentParams.orderResponse;
		JSONObject jsonResp = new JSONObject(orderResponse);
		JSONObject jsonParams = jsonResp.getJSONObject("paymentParams");

		orderInfo = jsonParams.getString("source");

		PayTask task = new PayTask(getActivity(), new PayTask.OnPayListener()
		{
			@Override
			public void onPaySuccess(Context context, String resultStatus, String memo, String result)
			{
				forward();
			}

			@Override
			public void onPayFailed(Context context, String resultStatus, String memo, String result)
			{
				// The SDK memo becomes the toast text; a null memo finishes the Activity without a
				// toast.
				backward(memo);
			}
		});
		task.pay(orderInfo);
    }

    /**
     * Splits unionMobilePayImprestSubmit on & and takes the first parameter that starts with tn,
     * dropping its first three characters. For example, tn=123&x=1 gives 123.
     */
    public void upompApp() throws JSONException
    {
    	try
    	{
    		Class.forName("com.unionpay.UPPayAssistEx");
    	}
    	catch(ClassNotFoundException e)
    	{
    		e.printStackTrace();
    		return;
    	}
    	Log.d(TAG, "银联客户端");
    	String orderInfo = "";
		String tn = "";
		String orderResponse = DataCache.getInstance().paymentParams.orderResponse;
		JSONObject jsonResp = new JSONObject(orderResponse);
		JSONObject jsonParams = jsonResp.getJSONObject("paymentParams");
		orderInfo = jsonParams.getString("unionMobilePayImprestSubmit");

        try {
            String[] split = orderInfo.split("&");
            for (String param : split) {
                if (param.startsWith("tn")) {

                    // A matching parameter shorter than three characters throws
                    // StringIndexOutOfBoundsException, which the catch below prints.
                    tn = param.substring(3, param.length());
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike forward(), this calls the page manager directly without posting to the main looper;
     * tenpayWeb opens the same page.
     */
    public void alipayWeb()
    {
    	Log.d(TAG, "支付宝Web");
    	getPageManager().forward(PaymentWebViewPage.class);
    }

    public void tenpayWeb()
    {
    	Log.d(TAG, "财付通Web");
    	getPageManager().forward(PaymentWebViewPage.class);
    }

    public void initQQmoney()
    {
    	Log.d(TAG, "QQ钱包初始化");
    	try
		{
			Class.forName("com.tencent.mobileqq.openpay.api.OpenApiFactory");
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

    	// The app id here comes from a string resource, while paymentQQMoney takes its appId from
    	// the order response.
    	String appId = ResUtil.getString("cyrorel_config_qq_money_app_id");

		openApi = OpenApiFactory.getInstance(getActivity(),appId);

		// Handles the Activity's current intent. A successful PayResponse goes to
		// PaymentOrderPage; a null response, a different type, or a failure shows a dialog
		// describing it.
		openApi.handleIntent(getActivity().getIntent(), new IOpenApiListener()
		{
			@Override
			public void onOpenResponse(BaseResponse response)
            {
                String title = "Callback from mqq";
				String messageStr = "";

                if (response == null)
                {
                    messageStr = "response is null.";
                }
                else if(response instanceof PayResponse)
                {
                    PayResponse payResp = (PayResponse)response;

                    if (payResp.isSuccess())
                    {
                        // Called directly, not through forward(), so it runs on whatever thread
                        // invokes the listener.
                        getPageManager().forward(PaymentOrderPage.class);

                        return;
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("apiName:").append(payResp.apiName).append("\n");
                    sb.append("serialNumber:").append(payResp.serialNumber).append("\n");
                    sb.append("retCode:").append(payResp.retCode).append("\n");
                    sb.append("retMsg:").append(payResp.retMsg);
                    messageStr = sb.toString();
                }
                else
                {
					messageStr = "response is not PayResponse.";
				}

                AlertUtil.show(getContext(), title, messageStr);
			}
		});
    }

    /**
     * Returns false and shows a toast when QQ is not installed or does not support pay, and
     * returns false silently when the SDK class is missing. openApi must already be set by
     * initQQmoney, or this throws NullPointerException.
     */
    public boolean checkQQmoney()
    {
    	Log.d(TAG, "QQ钱包检查");
    	try
		{
			Class.forName("com.tencent.mobileqq.openpay.api.OpenApiFactory");
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
    	// 判断手机QQ是否安装
		if (!openApi.isMobileQQInstalled())
		{
			Toast.makeText(getContext(), "您尚未安装QQ，请安装后再试", Toast.LENGTH_SHORT).show();
			return false;
		}

		// 判断手机QQ是否支持支付功能
		if (!openApi.isMobileQQSupportApi("pay"))
		{
			Toast.makeText(getContext(), "您的QQ版本过低，请升级后再试", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
    }

    public void paymentQQMoney() throws JSONException
    {
    	Log.d(TAG, "QQ钱包支付");
    	try
		{
			Class.forName("com.tencent.mobileqq.openpay.api.OpenApiFactory");
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		String appId = "";
		String bargainorId = "";
		String nonce = "";
		String tokenId = "";
		String sig = "";
		// Throws JSONException if paymentParams, sigMap, tokenId or any of the sigMap keys read
		// here is missing.
		String orderResponse = DataCache.getInstance().paymentParams.orderResponse;
		JSONObject jsonResp = new JSONObject(orderResponse);
		JSONObject jsonParams = jsonResp.getJSONObject("paymentParams");
		JSONObject jsonSig = jsonParams.getJSONObject("sigMap");
		appId = jsonSig.getString("appId");
		bargainorId = jsonSig.getString("bargainorId");
		nonce = jsonSig.getString("nonce");
		tokenId = jsonParams.getString("tokenId");
		sig = jsonSig.getString("sig");

		PayApi api= new PayApi();
		api.appId = appId;
		api.bargainorId = bargainorId;
		api.callbackScheme = "qwallet_snail";
		api.nonce = nonce;
		api.pubAcc = "";
		api.pubAccHint = "";
		// The serial number is the order from DataCache's importParams, not a value from the
		// response.
		api.serialNumber = DataCache.getInstance().importParams.order;
		api.sig = sig;
		api.sigType = "HMAC-SHA1";
		// Whole seconds: 5,250 ms gives 5.
		api.timeStamp = System.currentTimeMillis() / 1000;
		api.tokenId = tokenId;

		// 发起请求
		if (api.checkParams())
		{
			// This runs only when checkParams passes; otherwise the method returns with no
			// message.
			Log.d(TAG, "进入支付");
			openApi.execApi(api);
		}
    }
}
