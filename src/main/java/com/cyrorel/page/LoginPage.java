/*
 * Shows a login page where the user types an account and password or picks a saved account, then
 * hands the credentials to BlackDialogPage for the actual login. On create it pre-fills both
 * fields from AccountManager's current account. Picking a row in the saved-account drop-down sets
 * currentAccount and fills the fields. The isClear flag separates typing from fills done by code:
 * typing drops currentAccount, while the inputAccount and inputPwd helpers suppress that. The
 * drop-down is built once, on first use, and each row's delete button removes that saved account
 * after a confirmation dialog.
 */
package com.cyrorel.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cyrorel.BillingActivity;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.view.MyOneDialog;
import com.cyrorel.page.view.MyTwoDialog;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPage extends AbstractDialogPage implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View buttonClose;
	private View buttonBack;
	private EditText inputAccount;
	private EditText inputPwd;
	private View buttonLogin;
	private View buttonForgetPwd;
	private ImageView buttonPopup;
	private View layoutAccount;

	/**
	 * Set once the popup is built, so later taps reuse the same popup, row data and adapter
	 * instead of rebuilding them.
	 */
	private boolean isCreate;
	/**
	 * Stays null until initPopupWindow runs with at least one saved account; showPopup and
	 * dismissPopup use it without a check.
	 */
	private PopupWindow popupWindow;
	private int pwidth;
	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * One row map per saved account, in the same order as AccountManager's list, so a list
	 * position is also an index into getAll().
	 */
	private List<Map<String, String>> data;
	/**
	 * Saved account whose stored credentials are in the fields; null means the fields hold text
	 * the user typed.
	 */
	private Account currentAccount;

	private String accountString; // 用户输入的账号
	private String pwdString; // 用户输入的密码
	/**
	 * True while the user edits; the input helpers set it false around setText so the watchers
	 * ignore fills done by code.
	 */
	private boolean isClear = true;

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_login_activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buttonClose = findViewById(ResUtil
				.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);
		buttonBack = findViewById(ResUtil
				.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		inputAccount = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_login_input_account"));
		inputPwd = (EditText) findViewById(ResUtil
				.getViewId("cyrorel_login_input_pwd"));
		inputPwd.setTypeface(Typeface.SANS_SERIF);
		buttonLogin = findViewById(ResUtil.getViewId("cyrorel_login_button_login"));
		buttonForgetPwd = findViewById(ResUtil
				.getViewId("cyrorel_login_button_forget_pwd"));
		buttonPopup = (ImageView) findViewById(ResUtil
				.getViewId("cyrorel_login_button_popup"));
		layoutAccount = findViewById(ResUtil
				.getViewId("cyrorel_login_layout_account"));
		buttonForgetPwd.setOnClickListener(this);
		buttonLogin.setOnClickListener(this);
		buttonPopup.setOnClickListener(this);
		inputAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: a saved account is picked, then the user edits the account text; the
				// password is blanked and currentAccount becomes null, so the saved password is
				// not sent with a different name.
				if (isClear) {
					inputPwd("");
					currentAccount = null;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		inputPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Editing the password by hand also breaks the link to the saved account, so login
				// uses the typed text.
				if (isClear) {
					currentAccount = null;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 如果存在当前账号，填入其账号与密码
		if (AccountManager.getCurrentAccount() != null) {
			// The helpers keep the watchers from nulling currentAccount, which is set just after
			// both fills.
			inputAccount(AccountManager.getCurrentAccount().getAccount());
			inputPwd(AccountManager.getCurrentAccount().getPwd());
			currentAccount = AccountManager.getCurrentAccount();
		}
	}

	@Override
	public void onClick(View v) {
		// Closing finishes the activity and reports code 0 with action "action.login" and no data
		// to the import callback.
		if (v.equals(buttonClose)) {
			getActivity().finish();
			// 用户点击了关闭，就当做登录失败处理
			String action = "action.login";
			DataCache.getInstance().importParams.billingCallback.onCallback(
					0, action, null);
		} else if (v.equals(buttonBack)) {
			getPageManager().backward();
		} else if (v.equals(buttonForgetPwd)) {
			// 跳转到找回密码的页面
			getPageManager().forward(ForgetPwdPage.class);
		} else if (v.equals(buttonLogin)) {

			// Each empty field shows a one-button dialog and returns before the activity is
			// finished.
			accountString = inputAccount.getText().toString();
			if (TextUtils.isEmpty(accountString)) {
				MyOneDialog.show(getContext(),
						ResUtil.getString("cyrorel_login_input_account"));
				return;
			}
			pwdString = inputPwd.getText().toString();
			if (TextUtils.isEmpty(pwdString)) {
				MyOneDialog.show(getContext(),
						ResUtil.getString("cyrorel_login_input_pwd"));
				return;
			}

			// 登录
			getActivity().finish();// 点了立刻关闭

			// A picked saved account is passed to AccountManager.setAccount and handed over as is;
			// typed text becomes a new "type.common" Account that is not stored through
			// AccountManager here.
			if (currentAccount != null) {
				AccountManager.setAccount(currentAccount);
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = currentAccount;
				BillingActivity.startPage(BlackDialogPage.class);
			} else {
				DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
				DataCache.getInstance().blackDialogAccount.account = new Account();
				DataCache.getInstance().blackDialogAccount.account
						.setAccount(accountString);
				DataCache.getInstance().blackDialogAccount.account
						.setPwd(pwdString);
				DataCache.getInstance().blackDialogAccount.account
						.setType("type.common");
				BillingActivity.startPage(BlackDialogPage.class);
			}
		} else if (v.equals(buttonPopup)) {
			// Init is a no-op after the first call or with no saved accounts, and showPopup also
			// returns on an empty list, so with no saved accounts a tap does nothing.
			initPopupWindow();
			showPopup();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismissPopup(); // 关闭PopupWindow
		// The tapped position indexes getAll() directly; this holds because data was built in that
		// order and deletions remove the same index from both.
		currentAccount = AccountManager.getAccountList().getAll()
				.get(position); // 记录当前点击的是哪个account
		inputAccount(currentAccount.getAccount()); // 切换
		inputPwd(currentAccount.getPwd()); // 切换
	}

	private void showPopup() {
		if (AccountManager.getAccountList().length() == 0) {
			return;
		}
		popupWindow.showAsDropDown(layoutAccount);
		// Swaps the arrow icon while open; the dismiss listener restores cyrorel_popup1.
		buttonPopup
				.setImageResource(ResUtil.getDrawableId("cyrorel_popup2"));
	}

	private void dismissPopup() {
		popupWindow.dismiss();
	}

	private void initDatas() {
		data = new ArrayList<Map<String, String>>();
		for (Account account : AccountManager.getAccountList().getAll()) {
			Map<String, String> map = new HashMap<String, String>();
			// Accounts of type "type.random" get a localized prefix before the name; all other
			// types show the bare account name.
			if (account.getType().equals("type.random")) {
				map.put("account", ResUtil
						.getString("cyrorel_login_text_random_account")
						+ account.getAccount());
			} else {
				map.put("account", account.getAccount());
			}
			data.add(map);
		}

	}

	private void initPopupWindow() {
		if (AccountManager.getAccountList().length() == 0) {
			return;
		}
		if (isCreate) {
			return;
		}
		isCreate = true;

		initDatas();

		// 加载要显示的布局
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(
				ResUtil.getLayoutId("cyrorel_login_popup_layout"), null);
		listView = (ListView) view.findViewById(ResUtil
				.getViewId("cyrorel_login_popup_listview"));
		listView.setOnItemClickListener(this);

		// The width is read when the popup is first built and kept for later showings; getWidth
		// returns 0 before the view has been laid out.
		pwidth = layoutAccount.getWidth();
		popupWindow = new PopupWindow(view, pwidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Outside touches dismiss the popup; the transparent background means only the inflated
		// layout is visible.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				buttonPopup
						.setImageResource(ResUtil
								.getDrawableId("cyrorel_popup1"));
			}
		});

		int resource = ResUtil.getLayoutId("cyrorel_login_popup_item");
		// Maps each row's "account" value to the row text view.
		String[] from = { "account" };
		int[] to = { ResUtil.getViewId("cyrorel_login_popup_text") };

		adapter = new PopupAdapter(getContext(), data, resource, from, to);

		listView.setAdapter(adapter);
	}

	private class PopupAdapter extends SimpleAdapter {
		public PopupAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
                            ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View button = view.findViewById(ResUtil
					.getViewId("cyrorel_login_popup_button"));
			// Captured as a final copy so the delete listener can use the row index.
			final int index = position;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopup();
					MyTwoDialog dialog = new MyTwoDialog(getContext());
					dialog.setMessage(ResUtil
							.getString("cyrorel_login_alert_text_message"));
					dialog.setButtonTextLeft(ResUtil
							.getString("cyrorel_login_alert_text_cancel"));
					dialog.setButtonTextRight(ResUtil
							.getString("cyrorel_login_alert_text_delete"));
					dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting the row at index 0 also clears AccountManager's current
							// account before the removal.
							if (index == 0) {
								AccountManager.clearCurrentAccount();
							}
							Account account = AccountManager.getAccountList()
									.getAll().get(index);
							AccountManager.removeAccount(account);
							// If the deleted name matches the account field, both fields are
							// emptied through the helpers, so the watchers do not fire their
							// clearing.
							if (account.getAccount().equals(
									inputAccount.getText().toString())) {
								inputAccount("");
								inputPwd("");
							}
							// Removing the same index from data keeps the rows aligned with
							// getAll(); notifyDataSetChanged redraws the list.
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

	/**
	 * TextWatcher callbacks run synchronously inside setText, so restoring the flag right after
	 * covers every callback this fill triggers.
	 */
	private void inputAccount(String account) {
		isClear = false;
		inputAccount.setText(account);
		isClear = true;
	}

	private void inputPwd(String pwd) {
		isClear = false;
		inputPwd.setText(pwd);
		isClear = true;
	}
}
