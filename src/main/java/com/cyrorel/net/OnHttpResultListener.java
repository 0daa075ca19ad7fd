/*
 * Callback for finished requests; HttpConnect calls it on the main thread.
 */
package com.cyrorel.net;

public interface OnHttpResultListener {
	public void onHttpResult(HttpResult httpResult);
}
