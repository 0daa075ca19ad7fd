/*
 * Base for screens hosted in an Activity. The host sets itself and the page arguments, then
 * forwards lifecycle calls to the empty hooks that subclasses override. Views are looked up on the
 * Activity itself, and Back asks the host, cast to IPageManager, to go back.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

//页面的父类, 由 PageActivity 管理; 内容视图设在 Activity 上
public class Page {

	private Activity activity;
	private Bundle pageArgs;

	/**
	 * Must be called before getContext, findViewById or getPageManager, which otherwise return
	 * null or throw NullPointerException.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return activity;
	}

	public IPageManager getPageManager() {
		// Throws ClassCastException when the host Activity does not implement IPageManager.
		return (IPageManager) activity;
	}

	public void setPageArgs(Bundle pageArgs) {
		this.pageArgs = pageArgs;
	}

	public Bundle getPageArgs() {
		return pageArgs;
	}

	public View findViewById(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Returns 0, not a valid layout resource, so subclasses that inflate a view must override it.
	 */
	public int createLayoutId() {
		return 0;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onBackPressed() {
		getPageManager().backward();
	}
}
