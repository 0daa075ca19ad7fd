/*
 * Builds a floating ball with a horizontal menu beside it and attaches both to the Activity's
 * content frame at construction. setFloatData fills the menu with one item per FloatData entry and
 * then the hide item. Every click comes to this view's onClick: the ball toggles the menu, and an
 * item closes it and then either reports its index or asks to hide. Only the hide confirmation
 * writes persistent state, through BillingConfiguration, and it leaves the view gone.
 */
package com.cyrorel.page.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.util.BillingConfiguration;
import com.cyrorel.util.ResUtil;

import java.util.List;
import java.util.Map;

/**
 * 悬浮球: 加在游戏 Activity 的内容上。点球展开 FloatData 的各项和最后的"隐藏"项，
 * 点某一项调用 FloatData.onClick(index)；"隐藏"先询问，确认后记下 floatHide，直到下次 loginSuccess。
 */
public class FloatView extends LinearLayout implements View.OnClickListener {

	private Activity activity;
	private ImageView ball;
	private LinearLayout menu;
	private View hideItem;
	private FloatData floatData;

	public FloatView(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		ball = new ImageView(activity);
		ball.setImageResource(ResUtil.getDrawableId("cyrorel_float_image"));
		ball.setOnClickListener(this);
		addView(ball);

		menu = new LinearLayout(activity);
		menu.setOrientation(HORIZONTAL);
		menu.setBackgroundResource(ResUtil.getDrawableId("cyrorel_float_bg"));
		menu.setVisibility(GONE);
		addView(menu);

		// Added over the Activity's content at the left edge, vertically centered, so it floats
		// above the game's own views.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * Rebuilds the menu on each call. Data items go in list order and the hide item last, so with
	 * three entries, indices 0 to 2 reach FloatData.onClick and index 3 is hide.
	 */
	public void setFloatData(FloatData floatData) {
		this.floatData = floatData;
		menu.removeAllViews();
		List<Map<String, String>> data = floatData.getData();
		for (Map<String, String> map : data) {
			menu.addView(newItem(map.get(FloatData.FLOAT_ICON), map.get(FloatData.FLOAT_TEXT)));
		}
		hideItem = newItem("cyrorel_float_icon_hide", "cyrorel_float_text_hide");
		menu.addView(hideItem);
	}

	private View newItem(String icon, String text) {
		LinearLayout item = new LinearLayout(activity);
		item.setOrientation(VERTICAL);
		item.setGravity(Gravity.CENTER);
		// Padding values are in pixels, not dp.
		item.setPadding(12, 6, 12, 6);
		ImageView image = new ImageView(activity);
		image.setImageResource(ResUtil.getDrawableId(icon));
		item.addView(image);
		TextView textView = new TextView(activity);
		textView.setText(ResUtil.getString(text));
		textView.setTextColor(Color.WHITE);
		item.addView(textView);
		item.setOnClickListener(this);
		return item;
	}

	@Override
	public void onClick(View v) {
		// The ball only toggles the menu; no item action runs.
		if (v.equals(ball)) {
			showMenu(menu.getVisibility() != VISIBLE);
			return;
		}
		// Any item click closes the menu before its action.
		showMenu(false);
		if (v.equals(hideItem)) {
			askHide();
		} else {
			// The menu index equals the entry's position in getData() because the data items were
			// added first.
			floatData.onClick(menu.indexOfChild(v));
		}
	}

	private void showMenu(boolean show) {
		menu.setVisibility(show ? VISIBLE : GONE);
		// The ball image changes with the menu state.
		ball.setImageResource(ResUtil.getDrawableId(show ? "cyrorel_float_image2" : "cyrorel_float_image"));
	}

	private void askHide() {
		MyTwoDialog dialog = new MyTwoDialog(activity);
		dialog.setMessage(ResUtil.getString("cyrorel_float_alert_hide"));
		dialog.setButtonTextLeft(ResUtil.getString("cyrorel_float_alert_cancel"));
		dialog.setButtonTextRight(ResUtil.getString("cyrorel_float_text_hide"));
		// Only the confirm button gets an action here; the other button makes no change.
		dialog.setButtonOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the hidden flag and hides the view for the rest of this screen.
				new BillingConfiguration(activity).setFloatHide(true);
				setVisibility(GONE);
			}
		});
		dialog.show();
	}

	/** 从游戏 Activity 上移除 */
	public void destory() {
		// The parent is null once removed, so a second call does nothing.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}
}
