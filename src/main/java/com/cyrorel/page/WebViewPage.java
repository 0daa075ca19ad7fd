/*
 * Full-screen dialog page that shows a web page, with the title and URL taken from the page args
 * under TITLE and URL. getLayoutParams sizes the page to the display width, and to the display
 * height minus the top offset of the host activity's content view. Back walks the web history
 * before leaving the page; close always leaves.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.os.DialogPage;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.ResUtil;
import com.cyrorel.util.WebViewOption;

public class WebViewPage extends DialogPage implements View.OnClickListener {
	/**
	 * Keys that callers put in the page args bundle. Both are read in onCreate.
	 */
	public static final String TITLE = "title";
	public static final String URL = "url";

	
	/** 标题 */
	private TextView textTitle;
	/** 关闭按钮 */
	private View buttonClose;
	/** 返回按钮 */
	private View buttonBack;
	/** WebView */
	private WebView webView;
	/** URL */
	private String urlString;
	private String titleString;
	
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_webview_activity");
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		int height = getContext().getResources().getDisplayMetrics().heightPixels;
		// Subtracting the content view's top keeps the page inside the visible area. For example,
		// heightPixels 1920 with a content top of 72 gives a height of 1848.
		int top = MyEngine.getEngine().getActivity().getWindow().findViewById(android.R.id.content).getTop();
		return new ViewGroup.LayoutParams(width, height-top);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleString = getPageArgs().getString(TITLE);
		urlString = getPageArgs().getString(URL);
		
		textTitle = (TextView)findViewById(ResUtil.getViewId("cyrorel_title_text"));
		textTitle.setText(titleString);
		
		buttonBack = findViewById(ResUtil.getViewId("cyrorel_title_button_back"));
		buttonBack.setOnClickListener(this);
		
		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setVisibility(View.VISIBLE);
		buttonClose.setOnClickListener(this);
		
		webView = (WebView)findViewById(ResUtil.getViewId("cyrorel_webview"));
		// The WebViewOption instance is discarded. It is built for its setup of webView, which
		// must happen before loadUrl.
		new WebViewOption(webView);
		webView.loadUrl(urlString);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonBack)) {
			// Back steps through the web history first and leaves the page only when there is no
			// history left.
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				getPageManager().backward();
			}
		} else if(v.equals(buttonClose)) {
			getPageManager().backward();
		}
	}
}
