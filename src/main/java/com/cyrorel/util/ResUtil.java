/*
 * Looks resource ids up by name and type in the package of the Context held by MyEngine, so that
 * context must be set before any call. getString first resolves the string id by name, then reads
 * its text.
 */
package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.os.MyEngine;

/** 按名字查找资源, 对应 MyEngine 中保存的 Context **/
public class ResUtil {

	private static int getId(String name, String type) {
		Context context = MyEngine.getEngine().getContext();
		// getIdentifier searches this package only, with the type as the folder, e.g. "layout" or
		// "string".
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getViewId(String name) {
		return getId(name, "id");
	}

	/** 未知名字返回 0 **/
	public static int getDrawableId(String name) {
		return getId(name, "drawable");
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	/** 未知名字抛出 Resources.NotFoundException **/
	public static String getString(String name) {
		return MyEngine.getEngine().getContext().getResources().getString(getStringId(name));
	}
}
