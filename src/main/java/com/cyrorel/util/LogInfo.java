/*
 * Writes a debug message to the Android log and also sends it to a remote log endpoint as an HTTP
 * request built from cached game, server and account data plus the device's local IP and MAC. Each
 * call to d builds a new session and request, and no state is kept between calls.
 */
package com.cyrorel.util;

import android.util.Log;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpSession;

/**
 * Log打印类
 */
public class LogInfo {

	/**
	 * Log打印
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		// The upload runs after the local log line on every call, so each d call also issues a
		// network request.
		uploadLog(tag, msg);
	}

	/**
	 * 上传日志
	 * @param tag
	 * @param msg
	 */
	private static void uploadLog(String tag, String msg) {
		HttpSession uploadLogSession = new HttpSession();
		uploadLogSession.setAddress(String.format("http://%s/actionimp.json?", DataCache.getInstance().hostParams.hostAbroadLog));
		
		String gameId = DataCache.getInstance().gameId;
		
		// 游戏ID左侧补零至3位
		while(gameId.length() < 3)
		{
			gameId = "0" + gameId;
		}
		
		uploadLogSession.addParam("game_id", gameId);
		uploadLogSession.addParam("server_id", DataCache.getInstance().serverId);
		uploadLogSession.addParam("acount", AccountManager.getCurrentAccount().getAid());
		uploadLogSession.addParam("c_ip", BillingUtil.getLocalIp());
		uploadLogSession.addParam("mac_addr", BillingUtil.getLocalMac());
		uploadLogSession.addParam("act_id", "074001");
		uploadLogSession.addParam("c_type", "19");
		uploadLogSession.addParam("extend_data", msg);

		// No dialog and no error toast are shown, so a failed upload stays invisible to the user.
		HttpApp app = new HttpApp(null);
		app.setDialogUseful(false);
		app.setShowErrorToast(false);
		app.request(uploadLogSession);
	}
	
}
