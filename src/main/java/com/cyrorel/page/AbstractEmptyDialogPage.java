/*
 * Dialog page base whose view is an empty RelativeLayout, sized like AbstractDialogPage to a 16:9
 * box.
 */
package com.cyrorel.page;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrorel.os.DialogPage;

public class AbstractEmptyDialogPage extends DialogPage {
	@Override
	public View onCreateView() {
		// A fresh layout is built on each call, so each rebuild by backward gets a new empty view.
		return new RelativeLayout(getContext());
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
		// On a 1920x1080 landscape screen, width is 1920*0.8 = 1536 and height is 1536*9/16 = 864;
		// the int casts truncate any fraction.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
			width = (int) (screenHeight * 0.8 * 9.0 / 16.0);
			height = (int) (screenHeight * 0.8);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
			width = (int) (screenWidth * 0.8);
			height = (int) (screenWidth * 0.8 * 9.0 / 16.0);
		}
		return new ViewGroup.LayoutParams(width, height);
	}
}
