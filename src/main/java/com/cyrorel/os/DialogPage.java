/*
 * Page variant that builds its own view from createLayoutId and supplies full-size layout
 * parameters. It also adds empty save-state and permission hooks for subclasses to override.
 */
package com.cyrorel.os;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//对话框式页面的父类, 由 DialogPageActivity 管理
public class DialogPage extends Page {

	public View onCreateView() {
		// Inflating with a null root means the layout root's XML layout parameters are not
		// applied.
		return LayoutInflater.from(getContext()).inflate(createLayoutId(), null);
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
