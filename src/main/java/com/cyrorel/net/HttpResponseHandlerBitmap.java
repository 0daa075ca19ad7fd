/*
 * Decodes the whole response body into a Bitmap with BitmapFactory, for use as a session's
 * response handler.
 */
package com.cyrorel.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HttpResponseHandlerBitmap implements HttpResponseHandler<Bitmap>{
	
	public Bitmap handleResponse(byte[] data) throws Exception{
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
