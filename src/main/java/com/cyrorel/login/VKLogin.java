/*
 * Wraps the VK Android SDK to sign a user in and report the outcome through OnLoginListener. The
 * constructor registers the hosting Activity with VKUIHelper and initializes VKSdk with
 * sdkListener, so the SDK's callbacks land in that anonymous listener. login stores the caller's
 * listener and starts authorization. When a new token arrives, a users.get request fetches the
 * user's name, and the stored listener receives the name, user id, token and secret. autoLogin
 * answers at once from any token the SDK already holds. The lifecycle methods are meant to be
 * called from the hosting Activity's own callbacks.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrorel.os.MyEngine;
import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;

public class VKLogin {
	private static final String TAG = "@CyroRel." + VKLogin.class.getSimpleName();

	// 授权时申请的权限
	private static final String[] sMyScope = new String[] { 
			"friends",
			"wall",
			"photos",
			"nohttps",
			};
	
	/**
	 * Must be an Activity, because every VKUIHelper call and the captcha dialog cast it.
	 */
	private Context context;

	private OnLoginListener listener;

	/**
	 * The app id comes from the string resource "vk_app_id". The logged fingerprint is the first
	 * one for the signing certificate of the engine Activity's package.
	 */
	public VKLogin(Context aContext) {
		context = aContext;
		VKUIHelper.onCreate((Activity)getContext());
		final String vkAppId = ResUtil.getString("vk_app_id");
		Log.d(TAG, "vkAppId=" + vkAppId);
		VKSdk.initialize(sdkListener, vkAppId);
		String[] fingerPrints = VKUtil.getCertificateFingerprint(getContext(), MyEngine.getEngine().getActivity().getPackageName());
		Log.d(TAG, "Fingerprint=" + fingerPrints[0]);
	}

	private Context getContext() {
		return context;
	}
	
	public void onResume() {
		VKUIHelper.onResume((Activity)getContext());
	}
	
	public void onDestroy() {
		VKUIHelper.onDestroy((Activity)getContext());
	}
	
	/**
	 * Call from the hosting Activity's onActivityResult, passing its arguments unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		VKUIHelper.onActivityResult((Activity)getContext(), requestCode, resultCode, data);
	}
	
	/**
	 * 自动登录验证，是否保存过授权信息
	 */
	public void autoLogin(OnLoginListener listener) {
		// Answers synchronously and uses only the argument. It neither reads nor changes the
		// listener field that login sets, and it reports no nickname.
		if(VKSdk.getAccessToken() != null){
			//授权后获得的用户登陆标识
			String userId = VKSdk.getAccessToken().userId;
			String token = VKSdk.getAccessToken().accessToken;
			String secret = VKSdk.getAccessToken().secret;
			if(listener !=null)
				listener.onLoginResult(true,null, userId, token, secret);
		}
		else{
			if(listener !=null)
				listener.onLoginResult(false,null, null, null, null);
		}
	}
	
	public void login(OnLoginListener aListener) {
		// Kept in a field because the result arrives later in sdkListener's token callback, not
		// through this call.
		listener = aListener;
		
		VKSdk.authorize(sMyScope, true, false);
	}

	private final VKSdkListener sdkListener = new VKSdkListener() {
		@Override
		public void onCaptchaError(VKError captchaError) {
			Log.d(TAG, "onCaptchaError-------" + captchaError.toString());
			new VKCaptchaDialog(captchaError).show((Activity)getContext());
		}
		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			Log.d(TAG, "VKAccessToken-------" + expiredToken.toString());
			// Re-authorizes with the same scope. The listener hears of it only after a new token
			// comes through onReceiveNewToken.
			VKSdk.authorize(sMyScope);
		}
		@Override
		public void onAccessDenied(VKError authorizationError) {
			// Only logged; the login listener receives no result on this path.
			Log.d(TAG, "onAccessDenied-------" + authorizationError.toString());
		}
		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			// Stores the new token in the SDK, which is what autoLogin later reads back through
			// getAccessToken.
			VKSdk.setAccessToken(newToken, true);
			final String userId = newToken.userId;
			final String token = newToken.accessToken;
			final String secret = newToken.secret;
			Log.d(TAG, "login vk success");
			Log.d(TAG, "userId=" + userId);

			// The loading dialog stays up until the users.get request completes, errors or reports
			// a failed attempt.
			final Dialog dialog = DialogUtil.createLoadDialog(getContext());
			dialog.show();
			//获取用户信息
			VKRequest request =VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,sex"));
			request.secure = false;
			request.useSystemLanguage = false;
	      long requestID = request.registerObject();
	      request = VKRequest.getRegisteredRequest(requestID);
	      request.unregisterObject();
	      // These callbacks report to the listener field, so the caller of login gets the result,
	      // not the caller of autoLogin.
	      request.executeWithListener(new VKRequest.VKRequestListener() {
				@Override
				public void onComplete(VKResponse response) {
					dialog.dismiss();

					String name = "";
					try {  
			            String first_name = "";
						String last_name = "";
						Log.d(TAG, response.json.getJSONArray("response").toString());
			            // The first element of the "response" array holds the signed-in user's
			            // fields.
			            first_name = response.json.getJSONArray("response").getJSONObject(0).getString("first_name");
						last_name = response.json.getJSONArray("response").getJSONObject(0).getString("last_name");
			            // Joined last name first with no separator, so "Li" and "Wei" give
			            // "LiWei".
			            name = (last_name + first_name);
			        } catch (JSONException e) {  
			            e.printStackTrace();  
			        }  

					// Success is still reported if parsing failed, with an empty nickname, because
					// name keeps its "" default.
					if (listener != null) {
						listener.onLoginResult(true, name, userId, token, secret);
					}
				}
				@Override
				public void onError(VKError error) {
					dialog.dismiss();
					if (listener != null) {
						listener.onLoginResult(false, null, null, null, null);
					}
				}
				@Override
				public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {

				}
				@Override
				public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
					// Only closes the dialog; the listener is not called from here.
					dialog.dismiss();
				}

			});
		}
		@Override
		public void onAcceptUserToken(VKAccessToken token) {
			Log.d(TAG, "onAcceptUserToken" + token.toString());
		}
	};
	
	/**
	 * On success the string arguments are filled, though nickname is null from autoLogin and "" if
	 * parsing failed. On failure every string argument is null.
	 */
	public interface OnLoginListener {
		void onLoginResult(boolean isSuccess, String nickname, String userId, String accessToken, String secret);
	}

}
