/*
 * Asks for one runtime permission and reports the result through a callback. startRequest stores
 * the permission, request code and callback. It then does one of three things: answers at once if
 * the permission is already granted, shows a rationale dialog whose confirm button sends the
 * request, or sends the request directly. The activity must forward its permission result to
 * onResponse, which matches the stored code and permission before calling back. Only one request
 * is tracked, because each startRequest overwrites the fields.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * request a runtime permission
 */

public class PermissionRequest
{
	public interface Callback
	{
		public void onCallback(boolean agree);
	}


	private Activity activity;
	private String permission;
	private int code;
	private Callback callback;


	public PermissionRequest(Activity activity)
	{
		this.activity = activity;
	}


	public void startRequest(String permission, int code, Callback callback)
	{
		this.permission = permission;
		this.code = code;
		this.callback = callback;

		int permissionCheck = PermissionUtil.checkSelfPermission(activity, permission);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			boolean shouldShow = PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
			if (shouldShow)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder (activity, android.R.style.Theme_Material_Light_Dialog_Alert);
				dialog.setMessage("点击“确定”进入授权页面，请允许访问权限，拒绝将无法使用。");
				// Back or an outside touch would close it with no request made and no answer.
				dialog.setCancelable(false);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// This reads the fields rather than the parameters, so the click uses
						// whatever the latest startRequest stored.
						PermissionUtil.requestPermissions(activity, new String[]{PermissionRequest.this.permission}, PermissionRequest.this.code);
					}
				});
				dialog.show();
			}
			else
				PermissionUtil.requestPermissions(activity, new String[]{permission}, code);
		}
		else
		{
			// When the permission is already granted, the callback fires synchronously, and no
			// request or onResponse follows.
			if (callback != null)
				callback.onCallback(true);
		}
	}


	public void onResponse(int code, String[] permissions, int[] grantResults)
	{
		// Results carrying another request code are ignored, so several requesters can share one
		// activity callback if their codes differ.
		if (this.code != code)
			return;

		for (int i = 0; i < permissions.length; ++i)
		{
			// grantResults is indexed in parallel with permissions, and the callback fires once
			// for each matching entry.
			if (permissions[i].equals(permission))
			{
				if (callback != null)
					callback.onCallback(grantResults[i] == PackageManager.PERMISSION_GRANTED);
			}
		}
	}


}
