/*
 * Applies a fixed set of settings to a WebView in its constructor: file access, an app cache,
 * UTF-8 default encoding, DOM storage, JavaScript, zoom, a wide viewport and scroll bars. It then
 * installs a client that keeps link navigation inside the same view. The object holds no state, so
 * constructing it is its whole effect.
 */
package com.cyrorel.util;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView设置
 */
public class WebViewOption
{
	/**
	 * This is the tag for the navigation log line in the client below.
	 */
	private static final String TAG = "@CyroRel." + WebViewOption.class.getSimpleName();

	/**
	 * 构造函数，初始化WebView的相关设置
	 * @param webView
	 */
	public WebViewOption(WebView webView)
	{
		//获得WebView的配置信息
		WebSettings webSettings = webView.getSettings();

		/* 文件设置  */
		//允许访问本地文件
		webSettings.setAllowFileAccess(true);

		/* 缓存设置  */
		//设置本地缓存
		webSettings.setAppCacheEnabled(true);
		//缓存的最大尺寸
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		//设置模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		/* 编码设置  */
		//网页内容的编码
		webSettings.setDefaultTextEncodingName("UTF-8");

		/* DOM设置  */
		//设置DOM存储
		webSettings.setDomStorageEnabled(true);

		/* JS设置  */
		//允许JS执行
		webSettings.setJavaScriptEnabled(true);

		/* 自适应设置  */
		//支持概览模式
		webSettings.setLoadWithOverviewMode(true);

		/* 缩放控制  */
		//支持缩放
		webSettings.setSupportZoom(true);
		//支持缩放按钮
		webSettings.setBuiltInZoomControls(true);
		
		/* 窗口设置 */
        //设置网页适应窗口
        webSettings.setUseWideViewPort(true);
        
        /* 滚动条设置  */
		//设置水平滚动条能够使用
		webView.setHorizontalScrollBarEnabled(true);
		//设置垂直滚动条能够使用
		webView.setVerticalScrollBarEnabled(true);
		
		//设置WebViewClient
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d(TAG, "LoadUrl=" + url);
				// Loading the URL in the same view and returning true makes links open inside this
				// WebView instead of being passed to another app.
				view.loadUrl(url);
				return true;
			}

		});

	}

}
