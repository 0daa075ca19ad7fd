/*
 * Signs a user in with Login with Amazon and reports the e-mail, user id and access token to one
 * listener. Each step's listener starts the next: authorization success asks for the profile, the
 * profile stores the e-mail and user id and asks for a token, and the token reply ends the flow. A
 * loading dialog covers the profile and token steps. It is shown and dismissed through a
 * main-thread handler, so both run on the UI thread whichever thread the callback uses.
 */
package com.cyrorel.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.cyrorel.util.DialogUtil;

/**
 * 
 * Amazon登入
 *
 */

public class AmazonLogin {
	
	private static final String TAG = "@CyroRel." + AmazonLogin.class.getSimpleName();
	/**
	 * The same scopes are used for the authorize call and for the token request.
	 */
	private static final String[] APP_SCOPE = new String[]{"profile", "postal_code"};
	private AmazonAuthorizationManager mAuthManager;
	
    private Dialog dialog;
	/**
	 * Bound to the main looper so that dialog show and dismiss always run on the UI thread.
	 */
	private Handler handler;
	private Context context;
    /**
     * Filled from the profile's e-mail entry, not from a display name.
     */
    private String userName;
    private String userId;
    private String token;
	
    public AmazonLogin(Context context){
    	this.context = context;
		dialog = DialogUtil.createLoadDialog(getContext());
    	handler = new Handler(Looper.getMainLooper());
    }
    
    private void showDialog(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
    }
    
    private void dismissDialog(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
    }
    
	private Context getContext(){
		return context;
	}
    
    /**
     * Flow is authorize, then profile, then token. The token success reports isSuccess true; a
     * cancel or an error at any step reports false, and a bad API key only shows a toast. The
     * listener is stored first so the later steps can reach it.
     */
    public void login(OnLoginListener listener){
    	this.listener = listener;
        try {
        	Log.d(TAG,"amazon auth start");
            // A new manager is built on each login call, and the step listeners below reach it
            // through this field.
            mAuthManager = new AmazonAuthorizationManager(getContext(), Bundle.EMPTY);
            mAuthManager.authorize(APP_SCOPE, Bundle.EMPTY, new AuthorizationListenerImp());
        }
        catch (IllegalArgumentException e) {
            Toast.makeText(getContext(), "APIKey is incorrect or does not exist.", Toast.LENGTH_SHORT).show();
            Log.e(TAG,"Unable to Use Amazon Authorization Manager. APIKey is incorrect or does not exist.", e);
        }
    }
    
    private class AuthorizationListenerImp implements AuthorizationListener {
        
        @Override
        public void onSuccess(Bundle response) {
        	Log.d(TAG,"amazon auth success");
        	// The dialog appears only after authorization, and every later end of the flow
        	// dismisses it.
        	showDialog();
            mAuthManager.getProfile(new ProfileListener());
        }
        
        @Override
        public void onCancel(Bundle cause) {
        	// Cancel and error here come before the dialog is shown, so there is nothing to
        	// dismiss.
        	Log.d(TAG,"amazon auth cancel");
        	if(listener != null){
        		listener.onLoginResult(false, null, null, null);
        	}
        }
        
        @Override
        public void onError(AuthError ae) {
        	Log.d(TAG,"amazon auth error");
        	if(listener != null){
        		listener.onLoginResult(false, null, null, null);
        	}
        }
     }
    
    private class ProfileListener implements APIListener {
        
        @Override         
        public void onSuccess(Bundle response) {
            final Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
        	if(profileBundle != null){
            	Log.d(TAG,"amazon auth get profile success");

                userName = profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
                userId = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);
            	Log.d(TAG,"amazon userName="+userName);
            	Log.d(TAG,"amazon userId="+userId);
                // userName and userId are set before the token request, so TokenListener can
                // report them together with the token.
                mAuthManager.getToken(APP_SCOPE,new TokenListener());
        	}
        	else{
        		// Without a profile bundle the flow ends here as a failure.
        		dismissDialog();
            	Log.d(TAG,"amazon get profile retrieving");
            	if(listener != null){
            		listener.onLoginResult(false, null, null, null);
            	}
        	}
         }
        
        @Override         
        public void onError(AuthError ae) {
        	Log.d(TAG,"amazon get profile error");
        	dismissDialog();
        	if(listener != null){
        		listener.onLoginResult(false, null, null, null);
        	}
        }
   
    }    
    
    private class TokenListener implements APIListener {
    	@Override
    	public void onSuccess(Bundle response) {
        	Log.d(TAG,"amazon auth get token success");
    		token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
    		dismissDialog();
    		if(listener != null){
        		// This is the only success path. All three values go to the listener, and any of
        		// them is null if its key was missing from the bundle.
        		listener.onLoginResult(true, userName, userId, token);
    		}
	    }
	    
	    @Override         
	    public void onError(AuthError ae) {
	    	dismissDialog();
        	Log.d(TAG,"amazon auth get token error");
        	if(listener != null){
        		listener.onLoginResult(false, null, null, null);
        	}
	    }
	    
    }
    
    /**
     * 取得結果回應
     * 
     *
     */
    public interface OnLoginListener{
    	/**
    	 * isSuccess false always comes with three null values.
    	 */
    	void onLoginResult(boolean isSuccess,String userName,String userId,String token);
    }
    
    /**
     * Set by login and read by every step listener; a later login call replaces it for any flow
     * still running.
     */
    private OnLoginListener listener;
}
