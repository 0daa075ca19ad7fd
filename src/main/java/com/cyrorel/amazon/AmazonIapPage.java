/*
 * Shows a loading dialog while an Amazon in-app purchase runs, then closes the activity once the
 * purchase fails or consumption finishes. onCreate shows the cancellable dialog, creates the
 * manager, attaches the result listener and registers the manager's purchasing listener with
 * PurchasingService. onStart then requests the cached product's data, the user data and purchase
 * updates. Results come back through the inner listener, which shares the dialog field set in
 * onCreate.
 */
package com.cyrorel.amazon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.cyrorel.amazon.iap.AmazonIapListener;
import com.cyrorel.amazon.iap.AmazonIapManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.AbstractEmptyDialogPage;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 亚马逊支付
 *
 */
public class AmazonIapPage extends AbstractEmptyDialogPage {
	
	private AmazonIapManager iapManager;
	
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建进度条对话框
		dialog = DialogUtil.createLoadDialog(getContext());
		// Cancelling the loading dialog ends the whole page, since it has no other visible
		// content.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				//取消支付，直接结束page
				getActivity().finish();
			}
		});
		dialog.show();
		iapManager = new AmazonIapManager(getContext());
		// 设置支付成功与否的回调
		iapManager.setListener(new AmazonIapListenerImp());
		// 注册监听PurchasingService变化
		PurchasingService.registerListener(
				getContext().getApplicationContext(),
				iapManager.getPurchasingListener());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 获取物品数据
		Set<String> productSkus = new HashSet<String>();
		// Only one SKU is requested: the product id from the cached import params.
		productSkus.add(DataCache.getInstance().importParams.productId);
		PurchasingService.getProductData(productSkus);//询问Amazon服务器指定商品的具体信息（例如：商品描述信息、商品售价等）
		// 获取用户信息
		PurchasingService.getUserData();//询问Amazon服务器获取当前Amazon用户的帐号以及所处的市场信息
		// 查询订单更新
		PurchasingService.getPurchaseUpdates(false);
	}

	/**
	 * Turns manager results into page actions: close on failure, or close and report on
	 * consumption.
	 */
	private class AmazonIapListenerImp implements AmazonIapListener {

		/**
		 * A successful purchase keeps the dialog showing; the page waits for onConsumeFinish to
		 * close it.
		 */
		@Override
		public void onPurchaseFinish(boolean result) {
			// 判断是否支付失败
			if (!result) {
				dialog.dismiss();
				getActivity().finish();
			}
		}

		@Override
		public void onConsumeFinish(boolean result) {
			// Dismiss and finish run for both outcomes; only success adds the toast and the
			// billing callback.
			dialog.dismiss();
			getActivity().finish();
			if (result) {
				Toast.makeText(getContext(), ResUtil.getString("cyrorel_payment_ok"),
						Toast.LENGTH_SHORT).show();

				String action = "action.payment";//回调动作

				// Reports code 1 with the payment action and the cached order as the single
				// argument.
				DataCache.getInstance().importParams.billingCallback.onCallback(
						1, action,
						new String[] { DataCache.getInstance().importParams.order });
			}
		}

	}

}
