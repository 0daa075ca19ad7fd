/*
 * Signs a user in with Facebook and reports the user id, the token and, after a login, the profile
 * name to one listener. The constructor initializes the SDK and registers one callback with the
 * shared LoginManager. Login results reach that callback only when the host activity forwards
 * onActivityResult here. autoLogin reuses a cached token or waits for the first token change,
 * while login clears the stored account and starts a fresh read-permission login.
 */
package com.cyrorel.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cyrorel.data.AccountManager;
import com.cyrorel.util.DialogUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 
 * Facebook登入
 *
 */

public class FacebookLogin {
	
	private static final String TAG = "@CyroRel." + FacebookLogin.class.getSimpleName();
	private Context context;
	private CallbackManager callbackManager;
	
    public FacebookLogin(Context context){
    	this.context = context;
    	
	    FacebookSdk.sdkInitialize(context.getApplicationContext());
	    callbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
	
    /**
     * Must be called from the activity's onActivityResult, or a login never reaches the callback
     * below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
    
	private Context getContext(){
		return context;
	}
	
	/**
	 *  遊戲開啟時，自動進行登入
	 * 
	 * @param l
	 */
	public void autoLogin(OnLoginListener l){
		listener = l;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			String userId = accessToken.getUserId();
        	String token = accessToken.getToken();
        	if(listener != null){
        		// The cached-token paths report no user name, only the id and the token.
        		listener.onLoginResult(true, null, userId, token);
        	}
		}
		else{
			// The tracker stops itself after its first change, so it reports at most one result.
			new AccessTokenTracker() {
			    @Override
			    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
			    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
			        if (accessToken != null) {
			        	String userId = accessToken.getUserId();
			        	String token = accessToken.getToken();
			        	if(listener != null){
			        		listener.onLoginResult(true, null, userId, token);
			        	}
			        }
			        else{
			        	if(listener != null){
			        		listener.onLoginResult(false, null, null, null);
			        	}
			        }
			        stopTracking();
			    }
			};
		}
	}
	
	/**
	 * 遊戲選單，點選登入時，進行登入
	 * 
	 * @param l
	 */
	public void login(OnLoginListener l){
		listener = l;
		AccountManager.clearCurrentAccount();
		// Logging out first clears the current token, so the login below starts with no session.
		LoginManager.getInstance().logOut();
	    // The context given to the constructor must be an Activity for this cast.
	    LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(),Arrays.asList("public_profile","user_status"));
	}
	
	private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>(){
		@Override
		public void onSuccess(LoginResult loginResult) {
			AccessToken accessToken = loginResult.getAccessToken();
			final String token = accessToken.getToken();
			final String userId = accessToken.getUserId();
	    	Log.d(TAG,"login facebook success");
	    	Log.d(TAG,"userId="+userId);
			// A loading dialog covers the Graph request and is dismissed when the request
			// completes.
			final Dialog dialog = DialogUtil.createLoadDialog(getContext());
	    	dialog.show();
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					dialog.dismiss();
					// If the response has no name or the parse fails, the name stays empty and the
					// login is still reported as a success.
					String userName = "";
					try {
						userName = object.getString("name");
						Log.d(TAG,"userName="+userName);
					} catch (Exception e) {
					}
		        	if(listener != null){
		        		listener.onLoginResult(true, userName, userId, token);
		        	}
				}
			});
			request.executeAsync();
		}

		@Override
		public void onCancel() {
        	// Cancel and error only log; the listener receives no result in these cases.
        	Log.d(TAG,"login facebook cancel");
		}

		@Override
		public void onError(FacebookException exception) {
        	Log.d(TAG,"login facebook error");
        	Log.w(TAG,exception);
		}
	};
    
    /**
     * 取得結果回應
     * 
     *
     */
    public interface OnLoginListener{
    	void onLoginResult(boolean isSuccess,String userName,String userId,String token);
    }
    
    /**
     * Shared by autoLogin, login and the callbacks; the listener from the most recent call gets
     * the result.
     */
    private OnLoginListener listener;
}
