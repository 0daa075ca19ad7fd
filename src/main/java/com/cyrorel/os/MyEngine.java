/*
 * Lazily created process-wide holder for one Context set through setContext; getActivity casts it
 * and throws ClassCastException for a non-Activity, and getApplicationContext throws
 * NullPointerException before any setContext.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;

//引擎，保存当前Context
public class MyEngine {

	protected static MyEngine engine;

	public static MyEngine getEngine() {
		if (engine == null) {
			engine = new MyEngine();
		}
		return engine;
	}

	private Context context;
	
	private MyEngine() {

	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return context;
	}

	public final Activity getActivity() {
		return (Activity) context;
	}

	public final Context getApplicationContext() {
		return context.getApplicationContext();
	}
}
