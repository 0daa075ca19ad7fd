/*
 * Lets a user pay the product price from a main balance, optionally splitting part of it across
 * extra pay types that the server returns, each capped at its own available amount. onCreate reads
 * the price from DataCache and starts the balance query; onHttpResult works out which request
 * finished by comparing the returned session with the session fields each request stored. A pay
 * tap builds the payment lines in list, checks the remainder against the balance, and then either
 * pays at once or first fetches user info and shows a captcha dialog that calls requestPay.
 * requestPay reads the shared list, mobile and captcha fields when its session is created, so the
 * dialog path fills mobile and captcha before paying.
 */
package com.cyrorel.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.RabbitData;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.net.BillingSessionHttpApp.RequestHttpSesssionListener;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.session.PaymentRabbitPaySession;
import com.cyrorel.session.PaymentRabbitQueryAmountSession;
import com.cyrorel.session.PaymentRabbitQueryAmountSession.Response.Data;
import com.cyrorel.session.PaymentRabbitSendSession;
import com.cyrorel.session.UserInfoSession;
import com.cyrorel.session.response.BaseJsonResponse;
import com.cyrorel.session.response.UserInfoResponse;
import com.cyrorel.util.BillingStringUtil;
import com.cyrorel.util.ButtonCountDown;
import com.cyrorel.util.ResUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page that handles its own view clicks and every HTTP result it requests, through the single
 * onClick and onHttpResult.
 */
public class PaymentRabbitPage extends AbstractDialogPage implements OnClickListener, OnHttpResultListener {

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_rabbit_activity");
	}

	private View buttonBack;
	private View buttonClose;
	private TextView textPrice;
	private TextView textRemain;
	private TextView textPay;
	
	private View layoutAdd;
	private TextView textAdd;
	private ImageView imageAdd;
	private View buttonPay;
	
	private ViewGroup layoutList;
	/**
	 * Tracks whether the pay-type list is expanded; it starts false, so the first tap on layoutAdd
	 * expands it.
	 */
	private boolean isOpenAdd;

	private HttpApp httpApp;
	/**
	 * Session fields keep the most recently created session of each kind, so onHttpResult can tell
	 * results apart with equals.
	 */
	private PaymentRabbitQueryAmountSession paymentRabbitQueryAmountSession;
	private UserInfoSession userInfoSession;

	private PaymentRabbitSendSession paymentRabbitSendSession;
	private PaymentRabbitPaySession paymentRabbitPaySession;

	private Data rabbitAmountData;
	private List<Data> allAmountData;
	private BigDecimal producePrice;
	/**
	 * Starts at zero, so a pay tap before the balance arrives treats any positive remainder as
	 * more than the balance.
	 */
	private BigDecimal rabbitPrice = new BigDecimal(0);
	/**
	 * Payment lines of payTypeId and amount, rebuilt on each pay tap and passed to the pay
	 * session.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	/**
	 * mobile comes from the user info response and captcha from the dialog input; both stay null
	 * when requestPay runs without the captcha path.
	 */
	private String mobile;
	private String captcha;
	/**
	 * 页面加载响应函数
	 * 
	 * @param 参数1：savedInstanceState保存的值
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		textPrice = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_price"));
		textRemain = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_remain"));
		textPay = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_pay"));
		layoutAdd = findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_layout_add"));
		textAdd = (TextView) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_add"));
		imageAdd = (ImageView) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_image_add"));
		layoutList = (ViewGroup) findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_layout_list"));
		buttonPay = findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button"));

		// Both stay hidden until a successful amount response fills them.
		layoutAdd.setVisibility(View.GONE);
		layoutList.setVisibility(View.GONE);
		
		layoutAdd.setOnClickListener(this);
		buttonPay.setOnClickListener(this);
		
		// The cached product price string is parsed as a BigDecimal; a non-numeric value throws
		// NumberFormatException here.
		producePrice = new BigDecimal(DataCache.getInstance().importParams.productPrice);
		textPrice.setText(ResUtil.getString("cyrorel_payment_rabbit_text_price") + BillingStringUtil.showPrice(producePrice));

		// This HttpApp is used only by the captcha dialog to send the send session; the other
		// requests each build their own BillingSessionHttpApp.
		httpApp = new HttpApp(getContext());
		httpApp.setOnHttpResultListener(this);

		// Called last so every view is bound before the result can update them.
		requestAmount();
	}

	/**
	 * 监听响应函数
	 * 
	 * @param 参数1：v 响应的view
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonClose)) {
			// Close asks for confirmation first; only the right button finishes the whole
			// activity, and the left button just leaves the dialog.
			MyTwoDialog dialog = new MyTwoDialog(getContext());
			dialog.setMessage(ResUtil.getString("cyrorel_payment_rabbit_text_message"));
			dialog.setButtonTextLeft(ResUtil.getString("cyrorel_login_alert_text_cancel"));
			dialog.setButtonTextRight(ResUtil.getString("cyrorel_payment_order_button"));
			dialog.setButtonOnClickListenerRight(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
			dialog.show();
		} else if (v.equals(layoutAdd)) {
			isOpenAdd = !isOpenAdd;
			if (isOpenAdd) {
				imageAdd.setImageResource(ResUtil.getDrawableId("cyrorel_peyment_add2"));
				layoutList.setVisibility(View.VISIBLE);
			} else {
				imageAdd.setImageResource(ResUtil.getDrawableId("cyrorel_peyment_add1"));
				layoutList.setVisibility(View.GONE);
			}
		} else if (v.equals(buttonPay)) {
			// Cleared first so repeated pay taps do not pile up old entries.
			list.clear();
			BigDecimal countDecimal = new BigDecimal(0);
			// Row i is matched to allAmountData element i, which holds because setListView adds
			// exactly one row per element, in order. Rows with empty input are skipped.
			for (int i = 0; i < layoutList.getChildCount(); i++) {
				EditText input = (EditText) layoutList.getChildAt(i).findViewById(
						ResUtil.getViewId("cyrorel_payment_rabbit_input_price"));
				String inputStr = input.getText().toString();
				if (!TextUtils.isEmpty(inputStr)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("payTypeId", allAmountData.get(i).getPayTypeId());
					map.put("amount", inputStr);
					list.add(map);
					countDecimal = countDecimal.add(new BigDecimal(inputStr));
				}
			}
			
			// Whatever the extra pay types do not cover goes on a line with payTypeId "o".
			// Example: price 10, inputs 3 and 2.5 give a remainder of 4.5. Only a nonzero
			// remainder adds a line.
			BigDecimal rabbitDecimal = producePrice.subtract(countDecimal);
			if(rabbitDecimal.compareTo(new BigDecimal(0)) != 0){
				Map<String, String> map = new HashMap<String, String>();
				map.put("payTypeId", "o");
				map.put("amount", BillingStringUtil.showPrice(producePrice.subtract(countDecimal)));
				list.add(map);
			}
			
			// If the remainder is larger than the balance, e.g. 4.5 against a balance of 4, a
			// dialog offers to go back and nothing is requested.
			if (rabbitDecimal.compareTo(rabbitPrice) > 0) {
				MyOneDialog dialog = new MyOneDialog(getContext());
				dialog.setMessage(ResUtil.getString("cyrorel_payment_rabbit_error_not_enough"));
				dialog.setButtonText(ResUtil.getString("cyrorel_payment_rabbit_error_not_enough_button"));
				dialog.setButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getPageManager().backward();
					}
				});
				dialog.show();
			} else {
				// RabbitData's isSms result on the built lines chooses between the captcha path
				// (user info first) and paying at once.
				if (RabbitData.getInstance().isSms(list)) {
					requestBindMobile();
				} else {
					requestPay();
				}
			}
		}
	}

	/**
	 * 请求金额
	 */
	private void requestAmount() {
		// The listener creates the session when the app asks for it and stores it in the field,
		// which is the one onHttpResult later compares against.
		BillingSessionHttpApp httpApp = new BillingSessionHttpApp(getContext(),
				new RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						paymentRabbitQueryAmountSession = new PaymentRabbitQueryAmountSession();
						return paymentRabbitQueryAmountSession;
					}
				});
		httpApp.setOnHttpResultListener(this);
		httpApp.request();
	}
	
	/**
	 * 请求绑定手机
	 */
	private void requestBindMobile() {
		BillingSessionHttpApp httpApp = new BillingSessionHttpApp(getContext(),
				new RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						userInfoSession = new UserInfoSession();
						return userInfoSession;
					}
				});
		httpApp.setOnHttpResultListener(this);
		httpApp.request();
	}

	/**
	 * 请求支付
	 */
	private void requestPay() {
		BillingSessionHttpApp httpApp = new BillingSessionHttpApp(getContext(),
				new RequestHttpSesssionListener() {
					@Override
					public HttpSession getRequestHttpSesssion() {
						// list, mobile and captcha are read when the session is built, not when
						// requestPay is called.
						paymentRabbitPaySession = new PaymentRabbitPaySession(mobile, captcha, list);
						return paymentRabbitPaySession;
					}
				});
		httpApp.setOnHttpResultListener(this);
		httpApp.request();
	}

	/**
	 * 请求响应函数
	 * 
	 * @param 参数1：httpResult 得到服务器返回值封装的对象
	 */
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Failed results fall through with no message or UI change.
		if (httpResult.isSuccess()) {
			HttpSession httpSession = httpResult.getHttpSession();
			String responseString = (String) httpSession.getResponseData();

			if (httpSession.equals(paymentRabbitQueryAmountSession)) {
				PaymentRabbitQueryAmountSession.Response response = new PaymentRabbitQueryAmountSession.Response(responseString);
				// A code of 1 counts as success; any other code shows the server message as a
				// toast.
				if (response.getCode() == 1) {
					RabbitData.getInstance().setAmount(response);
					rabbitAmountData = RabbitData.getInstance().getRabbitAmountData();
					allAmountData = RabbitData.getInstance().getAllAmountData();

					rabbitPrice = new BigDecimal(rabbitAmountData.getAmount());
					textRemain.setText(ResUtil.getString("cyrorel_payment_rabbit_text_remain")
							+ BillingStringUtil.showPrice(rabbitPrice));
					
					imageAdd.setImageResource(ResUtil.getDrawableId("cyrorel_peyment_add1"));
					// With no extra pay types the label becomes gray "not available" text and the
					// arrow is hidden, but layoutAdd is still shown.
					if(allAmountData.size() == 0){
						textAdd.setText(ResUtil.getString("cyrorel_payment_rabbit_text_add_not"));
						textAdd.setTextColor(0xff9fa0a0);
						imageAdd.setVisibility(View.INVISIBLE);
					}
					layoutAdd.setVisibility(View.VISIBLE);
					
					// Until the user types amounts, the amount to pay shown is the full product
					// price.
					setListView();
					viewPay(producePrice);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (httpSession.equals(userInfoSession)) {
				UserInfoResponse response = new UserInfoResponse(responseString);
				if (response.getCode() == 1) {
					// A bound mobile opens a new captcha dialog stored in the dialog field, so a
					// later send result can start its countdown; with no bound mobile an error
					// dialog is shown instead.
					if (response.isMobileBound()) {
						mobile = response.getMobile();
						dialog = new PaymentRabbitDialog(getContext());
						dialog.setMessage(ResUtil.getString("cyrorel_payment_rabbit_text_pay_mobile") 
								+ BillingStringUtil.showMobile(mobile));
						dialog.show();
					} else {
						MyOneDialog.show(getContext(), ResUtil.getString("cyrorel_payment_rabbit_error_not_mobile"));
					}
				}
			} else if (httpSession.equals(paymentRabbitSendSession)) {
				// Any successful send result starts a 120-second countdown on the captcha button;
				// the response body is not checked.
				dialog.startCountDown(120);
			} else if (httpSession.equals(paymentRabbitPaySession)) {
				BaseJsonResponse response = new BaseJsonResponse(responseString);
				if (response.getCode() == 1) {
					getPageManager().forward(PaymentOrderPage.class);
				} else {
					Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Replaced each time a user info result opens a new captcha dialog.
	 */
	private PaymentRabbitDialog dialog;
	
	/**
	 * Captcha entry dialog: the captcha button sends the code request, and the confirm button pays
	 * with the typed code.
	 */
	private class PaymentRabbitDialog {
		private Dialog dialog;
		private TextView textMessage;
		private EditText input;
		private View buttonClose;
		private Button buttonCaptcha;
		private Button button;
		private ButtonCountDown buttonCountDown;

		public PaymentRabbitDialog(Context context) {
			this.dialog = new Dialog(context);
			this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.dialog.setCancelable(true);
			this.dialog.setCanceledOnTouchOutside(false);

			View view = this.dialog.getLayoutInflater().inflate(
					ResUtil.getLayoutId("cyrorel_payment_rabbit_dialog"), null);
			
			// Portrait uses half the screen height as width, landscape half the screen width, e.g.
			// portrait 1080x1920 gives 960 px; any other orientation wraps content.
			int orientation = getContext().getResources().getConfiguration().orientation;
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
			int width = LayoutParams.WRAP_CONTENT;
			int height = LayoutParams.WRAP_CONTENT;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				width = (int) (screenHeight * 0.5);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = (int) (screenWidth * 0.5);
			}
			this.dialog.setContentView(view, new LayoutParams(width, height));

			this.buttonClose = this.dialog.findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
			this.textMessage = (TextView) this.dialog
					.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_text_mobile"));
			this.input = (EditText) this.dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input"));
			this.buttonCaptcha = (Button) this.dialog.findViewById(ResUtil
					.getViewId("cyrorel_payment_rabbit_button_captcha"));
			this.button = (Button) this.dialog.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_button"));

			// One shared listener decides by comparing the clicked view with each of the three
			// buttons.
			this.buttonClose.setOnClickListener(onlistener);
			this.buttonCaptcha.setOnClickListener(onlistener);
			this.button.setOnClickListener(onlistener);

			// The countdown is bound to the captcha button; startCountDown is called from
			// onHttpResult after a send succeeds.
			this.buttonCountDown = new ButtonCountDown(buttonCaptcha);
		}

		private void startCountDown(int seconds) {
			this.buttonCountDown.start(seconds);
		}

		public void show() {
			this.dialog.show();
		}

		public void setMessage(CharSequence text) {
			textMessage.setText(text);
		}

		private OnClickListener onlistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(buttonClose)) {
					dialog.dismiss();
				} else if (v.equals(buttonCaptcha)) {
					// The new send session is stored in the outer field before the request, so
					// onHttpResult can match its result.
					paymentRabbitSendSession = new PaymentRabbitSendSession(mobile);
					httpApp.request(paymentRabbitSendSession);
				} else if (v.equals(button)) {
					// Confirm dismisses the dialog, keeps the typed code (possibly empty) in
					// captcha, then pays.
					dialog.dismiss();
					captcha = input.getText().toString();
					requestPay();
				}
			}
		};
	}

	/**
	 * Rebuilds one row per allAmountData element in list order; the pay tap relies on that order
	 * to match rows to pay types.
	 */
	private void setListView(){
		layoutList.removeAllViews();
		for (final Data data : allAmountData) {
			final View view = getActivity().getLayoutInflater().inflate(
					ResUtil.getLayoutId("cyrorel_payment_rabbit_item"), null);

			TextView textMessage = (TextView) view.findViewById(ResUtil
					.getViewId("cyrorel_payment_rabbit_text_name"));
			// Label is the pay type name, a full-width colon and the formatted available amount.
			textMessage.setText(data.getPayTypeName() + "：" + BillingStringUtil.showPrice(new BigDecimal(data.getAmount())));

			TextView textTime = (TextView) view.findViewById(ResUtil
					.getViewId("cyrorel_payment_rabbit_text_time"));
			
			StringBuilder html = new StringBuilder();
			html.append("<span>");
			html.append(ResUtil.getString("cyrorel_payment_rabbit_text_add_end_time"));
			html.append("<font color=\"#fc0606\">");
			html.append(data.getEndTime());
			html.append("</font>");
			html.append("</span>");
			textTime.setText(Html.fromHtml(html.toString()));

			final EditText input = (EditText) view.findViewById(ResUtil
					.getViewId("cyrorel_payment_rabbit_input_price"));
			
			input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Amounts are normalised only on the Done action; returning false leaves the
					// usual IME handling in place.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						String inputString = input.getText().toString();
						
						// Empty text is treated as 0; the value is formatted by showPrice and
						// parsed again, and a zero result clears the field.
						if(inputString.length() == 0){
							inputString = "0";
						}
						
						String inputPrice = BillingStringUtil.showPrice(new BigDecimal(inputString));
						BigDecimal inputDecimal = new BigDecimal(inputPrice);
						if(inputDecimal.compareTo(new BigDecimal(0)) == 0){
							input.setText("");
						}else{
							input.setText(inputPrice);
						}
						
						// First clamp: the entry cannot exceed this pay type's available amount.
						BigDecimal inputMaxDecimal = new BigDecimal(data.getAmount());
						if(inputDecimal.compareTo(inputMaxDecimal) > 0){
							inputPrice = BillingStringUtil.showPrice(inputMaxDecimal);
							inputDecimal = new BigDecimal(inputPrice);
							input.setText(inputPrice);
						}
						
						// Second clamp: the entry cannot exceed the price minus the other rows.
						// Example: price 10, other rows 7, entry 5 gives a delta of 3, so the
						// field is reset to 3 and the amount shown to pay becomes 0.
						BigDecimal countDecimal = new BigDecimal(0);
						for(int i=0; i < layoutList.getChildCount(); i++){
							EditText oneInput = (EditText) layoutList.getChildAt(i)
									.findViewById(ResUtil.getViewId("cyrorel_payment_rabbit_input_price"));
							if(!oneInput.equals(input)){
								String inputStr = oneInput.getText().toString();
								if(!TextUtils.isEmpty(inputStr)){
									countDecimal = countDecimal.add(new BigDecimal(inputStr));
								}
							}
						}
						BigDecimal deltaDecimal = producePrice.subtract(countDecimal);
						if(inputDecimal.compareTo(deltaDecimal) > 0){
							inputPrice = BillingStringUtil.showPrice(deltaDecimal);
							inputDecimal = new BigDecimal(inputPrice);
							input.setText(inputPrice);
						}
						
						countDecimal = countDecimal.add(inputDecimal);
						viewPay(producePrice.subtract(countDecimal));
					}
					return false;
				}
			});
			
			layoutList.addView(view);
		}
	}
	
	/**
	 * Shows the amount still to pay in red (#fc0606) after the label text, using Html.fromHtml.
	 */
	private void viewPay(BigDecimal decimal){
		StringBuilder html = new StringBuilder();
		html.append("<span>");
		html.append(ResUtil.getString("cyrorel_payment_rabbit_text_pay"));
		html.append("<font color=\"#fc0606\">");
		html.append(BillingStringUtil.showPrice(decimal));
		html.append("</font>");
		html.append("</span>");
		textPay.setText(Html.fromHtml(html.toString()));
	}
}
