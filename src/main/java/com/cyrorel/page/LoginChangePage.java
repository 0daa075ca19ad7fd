/*
 * Shows the stored accounts so the user can pick one and continue, or move on to LoginMainPage.
 * onCreate preselects AccountManager's current account in the text field. The arrow button builds
 * a drop-down PopupWindow on first use, listing AccountManager.getAccountList(), and choosing a
 * row replaces currentAccount by position. Each row's delete button asks for confirmation in a
 * MyTwoDialog, then removes the account from AccountManager and the matching entry from the
 * adapter's list, so both lists must stay in the same order. Login makes currentAccount active,
 * hands it to BlackDialogPage through DataCache, finishes this activity and starts that page.
 */
package com.cyrorel.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号切换页面
 */
public class LoginChangePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private View buttonClose;
	private View layoutAccount;
	private TextView textAccount;
	private ImageView buttonPopup;
	private View buttonLogin;
	private View buttonLoginOther;
	
	private PopupWindow popupWindow;
	/**
	 * Set once the popup is built, so later taps reuse the same window, list and adapter instead
	 * of building them again.
	 */
	private boolean isCreate;
	private int pwidth;
	private ListView listView;
	
	/**
	 * Adapter rows, one map per account under the key "account"; row indices match the account
	 * list, which onItemClick and the delete handler rely on.
	 */
	private List<Map<String, String>> data;
	private SimpleAdapter adapter;
	/**
	 * The account login will use; null when none is stored or after the shown one is deleted, and
	 * then the login button does nothing.
	 */
	private Account currentAccount;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_change_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		
		layoutAccount = findViewById(ResUtil.getViewId("cyrorel_login_change_layout_account"));
		textAccount = (TextView)findViewById(ResUtil.getViewId("cyrorel_login_change_text_account"));
		buttonPopup = (ImageView)findViewById(ResUtil.getViewId("cyrorel_login_change_button_popup"));
		buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_change_button"));
		buttonLoginOther = findViewById(ResUtil.getViewId("cyrorel_login_change_button_other"));
		
		buttonPopup.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		buttonLoginOther.setOnClickListener(this);
		
		currentAccount = AccountManager.getCurrentAccount();
		if (currentAccount != null) {
			textAccount.setText(currentAccount.getAccount());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Closing finishes the activity and reports code 0 for "action.login" with null data to
		// the host's billing callback.
		if (v.equals(buttonClose)) { // 关闭
			getActivity().finish();

			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);

		} else if (v.equals(buttonPopup)) { // 弹出框
			// initPopupWindow does nothing when the window is already built or there are no
			// accounts; showPopup checks the empty list again, so it never touches a popupWindow
			// that was never created.
			initPopupWindow();
			showPopup();

		} else if (v.equals(buttonLogin)) { // 登录
			if (currentAccount != null) { // 当前账号
                getActivity().finish();
                // The chosen account is made active before BlackDialogPage starts, and a new
                // BlackDialogAccount replaces any earlier one in DataCache to carry it there.
                AccountManager.setAccount(currentAccount);
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = currentAccount;
                BillingActivity.startPage(BlackDialogPage.class);
			}
		} else if (v.equals(buttonLoginOther)) { // 其他登录
			getPageManager().forward(LoginMainPage.class);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismissPopup();
		
		// Positions map straight into the account list because initDatas built one row per account
		// in the same order; e.g. tapping the second row picks getAll().get(1).
		currentAccount = AccountManager.getAccountList().getAll().get(position);
		textAccount.setText(currentAccount.getAccount());
	}
	
	// ============================
	
	private void showPopup() {
		if (AccountManager.getAccountList().length() == 0) {
			return;
		}
		popupWindow.showAsDropDown(layoutAccount);
		// The arrow shows "cyrorel_popup2" while the list is open; the dismiss listener sets
		// "cyrorel_popup1" again however the window closes.
		buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
	}
	
	private void dismissPopup() {
		popupWindow.dismiss();
	}
	
	// ============================
	
	private void initDatas() {
		data = new ArrayList<Map<String, String>>();
		List<Account> accounts = AccountManager.getAccountList().getAll();

		for (Account a : accounts) {
			Map<String, String> map = new HashMap<String, String>();
			// Both random-account types get the localized prefix before the account name, and
			// other types show the name alone; only the display text changes, not the Account.
			if (a.getType().equals("type.random") || a.getType().equals("type.random.old")) {
				map.put("account", ResUtil.getString("cyrorel_login_text_random_account") + a.getAccount());
			} else {
				map.put("account", a.getAccount());
			}

			data.add(map);
		}
	}

	private void initPopupWindow() {
		if (AccountManager.getAccountList().length() == 0)
			return;
		if (isCreate)
			return;
		isCreate = true;
		initDatas();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);
		listView = (ListView) view.findViewById(ResUtil.getViewId("cyrorel_login_popup_listview"));
		listView.setOnItemClickListener(this);

		// Width is read from the account row on first open, after layout, so the drop-down lines
		// up with it; since the window is built once, later size changes are not picked up.
		pwidth = layoutAccount.getWidth();
		// Focusable, outside-touchable and a transparent background together let a tap outside the
		// list dismiss it.
		popupWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				buttonPopup.setImageResource(ResUtil.getDrawableId("cyrorel_popup1"));
			}
		});

		int resource = ResUtil.getLayoutId("cyrorel_login_popup_item");
		String[] from = { "account" };
		int[] to = { ResUtil.getViewId("cyrorel_login_popup_text") };

		adapter = new PopupAdapter(getContext(), data, resource, from, to);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Adds a delete handler to the button in each row that SimpleAdapter binds.
	 */
	private class PopupAdapter extends SimpleAdapter {

		public PopupAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View button = view.findViewById(ResUtil.getViewId("cyrorel_login_popup_button"));
			// The row position is captured for the confirm handler; rows are recycled, so each
			// getView call sets a fresh listener with the current position.
			final int index = position;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissPopup();
					
					MyTwoDialog dialog = new MyTwoDialog(getContext());
					dialog.setMessage(ResUtil.getString("cyrorel_login_alert_text_message"));
					dialog.setButtonTextLeft(ResUtil.getString("cyrorel_login_alert_text_cancel"));
					dialog.setButtonTextRight(ResUtil.getString("cyrorel_login_alert_text_delete"));
					dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Entry 0 is treated as the current account. Deleting it also clears
							// the stored current account.
							if (index == 0) { //清除当前账号
								AccountManager.clearCurrentAccount();
							}
							// The account is read from AccountManager at the same index as the
							// row; e.g. deleting row 2 removes getAll().get(2) and data entry 2.
							Account a = AccountManager.getAccountList().getAll().get(index);
							AccountManager.removeAccount(a);
							// Deleting the shown selection clears it, so login cannot store it again.
							if (a.getAccount().equals(textAccount.getText().toString())) {
								textAccount.setText("");
								currentAccount = null;
							}
							// Removing the row and notifying keeps list positions aligned with
							// AccountManager's list for later taps.
							data.remove(index);
							adapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}
			});
			
			return view;
		}
		
	}

}
