package com.cyrorel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrorel.data.DataCache;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the Google advertising id off the main thread into importParams.adId, then calls
 * onComplete on the main thread, whether the id was read or not. Starts on construction.
 */
public class GoogleAdId {

	private static final String TAG = "@CyroRel." + GoogleAdId.class.getSimpleName();

	public interface OnCompleteListener {
		void onComplete();
	}

	public GoogleAdId(final Context context, final OnCompleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					if (adId != null) {
						DataCache.getInstance().importParams.adId = adId;
					}
				} catch (Exception e) {
					Log.w(TAG, "advertising id not read", e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
			}
		}).start();
	}
}
