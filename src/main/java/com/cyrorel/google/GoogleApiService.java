/*
 * Lazily builds one shared GoogleApiClient for the engine's activity, with the Plus and Games APIs
 * and their scopes, and forwards its connection results to a single static callback. Building does
 * not connect, so callers connect the returned client themselves. setCallback replaces any earlier
 * callback, and with none set the events are only logged.
 */
package com.cyrorel.google;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.cyrorel.os.MyEngine;

/**
 *
 * 處發遊戲服務登入
 *
 */
public class GoogleApiService{
	private static final String TAG = "@CyroRel." + GoogleApiService.class.getSimpleName();
	private static GoogleApiClient googleApiClient;
	private static Callback callback;
	
	public static GoogleApiClient getGoogleApiClient(){
		if(googleApiClient == null){
			Log.d(TAG,"GoogleApiClient create");
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MyEngine.getEngine().getActivity());
			builder.addConnectionCallbacks(connectionCallbacks);
			builder.addOnConnectionFailedListener(connectionFailedListener);
			builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			googleApiClient = builder.build();
		}
		return googleApiClient;
	}
	
	public static void setCallback(Callback cb){
		GoogleApiService.callback = cb;
	}
	
	private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks(){
		@Override
		public void onConnectionSuspended(int cause) {
			// A suspended connection is reconnected at once, without telling the callback.
			googleApiClient.connect();
		}
		
		@Override
		public void onConnected(Bundle bundle) {
			Log.d(TAG,"GoogleApiClient onConnected");
			if(callback != null){
				callback.onConnected(bundle);
			}
		}
	};

	private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			Log.d(TAG,"GoogleApiClient onConnectionFailed");
			if(callback != null){
				callback.onConnectionFailed(result);
			}
		}
	};
	
	/**
	 * Receives the connected bundle or the failure result passed through from the client.
	 */
	public interface Callback{
		void onConnected(Bundle bundle);
		void onConnectionFailed(ConnectionResult result);
	}
}
