/*
 * Shows a timed dialog for the account held in DataCache.blackDialogAccount. After three seconds
 * it closes the activity and reports a login through the import billing callback. Accounts of type
 * "type.random" or "type.random.old" get upgrade text and an upgrade button image, while others
 * show the account name. Tapping the button closes the activity and opens the bind-account page
 * for those random types or the login-change page for the rest. The delay is posted in onResume
 * and removed in onPause, so it restarts after every pause.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.BillingActivity;
import com.cyrorel.BillingLoginCallbackType;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.login.LoginChangeLogicPage;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.ResUtil;

public class BlackDialogPage extends AbstractDialogPage implements View.OnClickListener {
	
	private TextView text1;
	private TextView text2;
	private ImageView buttonImage;
	private TextView buttonText;
	
	private View button;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_black_dialog_activity");
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// In portrait the height is 60 percent of the screen height and the width keeps a 9:16
		// ratio: a 1080x1920 screen gives height 1152 and width 648. In landscape the roles swap:
		// 1920x1080 gives width 1152 and height 648. Any other orientation keeps WRAP_CONTENT for
		// both.
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		int width = ViewGroup.LayoutParams.WRAP_CONTENT, height =  ViewGroup.LayoutParams.WRAP_CONTENT;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int) (screenHeight * 0.6 * 9 / 16);
			height = (int) (screenHeight * 0.6);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (screenWidth * 0.6);
			height = (int) (screenWidth * 0.6 * 9 / 16);
		}
		return new ViewGroup.LayoutParams(width, height);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		text1 = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_text1"));
		text2 = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_text2"));
		buttonImage = (ImageView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_image"));
		buttonText = (TextView) findViewById(ResUtil.getViewId("cyrorel_black_dialog_button_text"));
		
		button = findViewById(ResUtil.getViewId("cyrorel_black_dialog_button"));
		button.setOnClickListener(this);
		
		// blackDialogAccount must be set before this page is created, since its account is
		// dereferenced here. Its type picks both the texts shown and the page opened on click.
		tempAccount = DataCache.getInstance().blackDialogAccount;
		if (tempAccount.account.getType().equals("type.random") ||
				tempAccount.account.getType().equals("type.random.old")) {
			text1.setText(ResUtil.getString("cyrorel_black_dialog_update_text1"));
			text2.setText(ResUtil.getString("cyrorel_black_dialog_update_text2"));
			buttonImage.setImageResource(ResUtil.getDrawableId("cyrorel_black_dialog_update"));
			buttonText.setText(ResUtil.getString("cyrorel_black_dialog_button_update"));
		} else {
			text1.setText(tempAccount.account.getAccount());
		}
	}
	
	private Handler handler;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new main-looper handler is made on each resume, and the 3000 ms delay counts from that
		// resume.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(waitingRunnable, 3000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		handler.removeCallbacks(waitingRunnable);
	}
	
	@Override
	public void onClick(View v) {
		getActivity().finish();
		
		if (tempAccount.account.getType().equals("type.random") ||
				tempAccount.account.getType().equals("type.random.old")) {
			BillingActivity.startPage(BindAccountPage.class);
		} else {
			BillingActivity.startPage(LoginChangeLogicPage.class);
		}
	}

	private BlackDialogAccount tempAccount;
	
	/**
	 * Reports the login that this dialog was shown for once the delay passes without a pause.
	 */
	protected Runnable waitingRunnable = new Runnable() {
		@Override
		public void run() {
			// The activity is finished before the callback is invoked.
			getActivity().finish();
			
			// Without a userId or token, the login is reported with the account's credentials. The
			// password is sent as typed for NORMAL, or as its MD5 for PWD_MD5, and any other
			// callback type passes null args.
			if (tempAccount.userId == null || tempAccount.token == null) {
				String action = "action.login";
				String[] args;
				
				if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.NORMAL) {
					args = new String[] {
							tempAccount.account.getType(),
							tempAccount.account.getAccount(),
							tempAccount.account.getPwd(),
							tempAccount.isRegister
							};
				} else if (DataCache.getInstance().billingLoginCallbackType == BillingLoginCallbackType.PWD_MD5) {
					args = new String[] {
							tempAccount.account.getType(),
							tempAccount.account.getAccount(),
							BillingEncode.MD5(tempAccount.account.getPwd()),
							tempAccount.isRegister
							};
				} else {
					args = null;
				}
				
				DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
			} else {
				String action = "action.login";
				// With a userId and token, "type.vk" accounts add the secret as a fifth element,
				// while every other type sends four elements.
				if ("type.vk".equals(tempAccount.account.getType())) {
					String[] args = {
							tempAccount.account.getType(),
							tempAccount.account.getAccount(),
							tempAccount.userId,
							tempAccount.token,
							tempAccount.secret
							};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
				} else {
					String[] args = {
							tempAccount.account.getType(),
							tempAccount.account.getAccount(),
							tempAccount.userId,
							tempAccount.token
							};
					DataCache.getInstance().importParams.billingCallback.onCallback(1, action, args);
				}
			}
		}
	};
}
