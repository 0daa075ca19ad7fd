/*
 * Performs one HTTP exchange per request with HttpURLConnection on a background thread. It builds
 * a form-encoded parameter string and sends it as the query for GET or as the body for POST. It
 * then applies headers and timeouts and reads the body into the session through the session's
 * response handler. Every outcome, success or any kind of failure, becomes an HttpResult that
 * onResult posts to the main looper. The worker thread reads the session from a field, so a new
 * request on the same instance replaces it.
 */
package com.cyrorel.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs each request on a new thread and posts the result to the main looper. After cancel() no
 * result is delivered; subclasses can read the flag through isCancelled.
 */
public class HttpConnect {

	private static final String TAG = "@CyroRel.Http";
	
	private HttpSession httpSession;

	protected OnHttpResultListener onHttpResultListener;

	/**
	 * Zero, the default, means 15000 ms for both the connect and the read timeout.
	 */
	private int timeoutMillis;

	private boolean isCancel;

	public void setOnHttpResultListener(
			OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public void cancel() {
		isCancel = true;
	}

	protected boolean isCancelled() {
		return isCancel;
	}

	/**
	 * A null session is ignored and no result is delivered. Otherwise the worker thread starts at
	 * once, so the listener and timeout must be set before this call.
	 */
	public void request(HttpSession httpSession) {
		if (httpSession == null) {
			return;
		}

		this.httpSession = httpSession;

		requestThread();
	}

	private void requestThread() {
		new Thread() {
			@Override
			public void run() {
				try {
					String address = httpSession.getAddress();
					// Each pair becomes name=value, joined by &, with only the value URL-encoded
					// as UTF-8. For example, a=1 and b=x y give a=1&b=x+y.
					StringBuilder requestParams = new StringBuilder();
					if (httpSession.getRequestParams() != null) {
						for (HttpPair httpPair : httpSession
								.getRequestParams()) {
							if (requestParams.length() > 0) {
								requestParams.append("&");
							}
							requestParams.append(httpPair.getName()).append(
									"=");
							requestParams.append(URLEncoder.encode(httpPair
									.getValue(), "utf-8"));
						}
					}
					URL url = null;
					HttpURLConnection httpURLConnection = null;

					// When no method is set, the session picks POST if any parameter was added and
					// GET otherwise.
					httpSession.defaultHttpMethod();
					if (httpSession.getHttpMethod() == HttpSession.HttpMethod.GET) {
						if (!TextUtils.isEmpty(requestParams)) {
							address += "?" + requestParams.toString();
						}
						Log.d(TAG + ":request", address);
						url = new URL(address);
						httpURLConnection = (HttpURLConnection) url
								.openConnection();
						httpURLConnection.setRequestMethod("GET");
						httpURLConnection.setDoOutput(false);
						httpURLConnection.setDoInput(true);
					} else if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
						Log.d(TAG + ":request", address);
						if (httpSession.getRequestParams() != null) {
							for (HttpPair httpPair : httpSession.getRequestParams()) {
								Log.d(TAG + ":requestParams", httpPair.getName()
										+ "=" + httpPair.getValue());
							}
						}
						url = new URL(address);
						httpURLConnection = (HttpURLConnection) url
								.openConnection();
						httpURLConnection.setRequestMethod("POST");
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setDoInput(true);
					}
					httpURLConnection
							.setConnectTimeout(timeoutMillis != 0 ? timeoutMillis
									: 15000);
					httpURLConnection
							.setReadTimeout(timeoutMillis != 0 ? timeoutMillis
									: 15000);
					if (httpSession.getRequestHeaders() != null) {
						for (HttpPair httpPair : httpSession
								.getRequestHeaders()) {
							httpURLConnection.setRequestProperty(httpPair
									.getName(), httpPair.getValue());
						}
					}
					if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
						// The length is the byte count of the same string written below, and both
						// use the platform default charset.
						httpURLConnection.setRequestProperty("Content-Length",
								String.valueOf(requestParams.toString()
										.getBytes().length));
						OutputStream outputStream = httpURLConnection
								.getOutputStream();
						try {
							outputStream.write(requestParams.toString()
									.getBytes());
							outputStream.flush();
						} catch (Exception e) {
							Log.e(TAG, "", e);
						} finally {
							outputStream.close();
						}
					}

					int responseCode = httpURLConnection.getResponseCode();
					Log.d(TAG + ":responseCode", String.valueOf(responseCode));
					httpSession.setResponseCode(responseCode);
					// Any code other than 200, including other 2xx codes, skips the body and
					// reports RESPONSE_ERROR with the code as extra[0], such as 404.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						httpURLConnection.disconnect();
						onResult(new HttpResult(httpSession)
								.setHttpError(HttpResult.HttpError.RESPONSE_ERROR)
								.setExtra(responseCode));
						return;
					}

					Map<String, List<String>> headersMap = httpURLConnection
							.getHeaderFields();
					Set<String> headers = headersMap.keySet();
					// A header with values x and y prints as [x, y] and is stored as x, y. The
					// status line's null key is dropped by addResponseHeaders.
					for (String header : headers) {
						String value = headersMap.get(header).toString();
						// strip the surrounding brackets of the list's string form
						value = value.substring(1, value.length() - 1);
						httpSession.addResponseHeaders(header, value);
					}

					InputStream inputStream = httpURLConnection
							.getInputStream();
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					try {
						byte[] buffer = new byte[1024];
						int length = 0;
						while ((length = inputStream.read(buffer)) != -1) {
							byteArrayOutputStream.write(buffer, 0, length);
						}
						byte[] temp = byteArrayOutputStream.toByteArray();
						// When no handler is set, the body is decoded as a UTF-8 string, and that
						// handler stays set on the session for later requests.
						if (httpSession.getResponseHandler() == null) {
							httpSession
									.setResponseHandler(new HttpResponseHandlerString());
						}
						Object responseData = httpSession.getResponseHandler()
								.handleResponse(temp);
						httpSession.setResponseData(responseData);
						if (responseData instanceof String) {
							Log.d(TAG + ":response", (String) responseData);
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
						// the catches below report a body that cannot be read or handled as a failure
						throw e;
					} finally {
						inputStream.close();
						byteArrayOutputStream.close();
						httpURLConnection.disconnect();
					}
					onResult(new HttpResult(httpSession));
				} catch (UnknownHostException e) {
					Log.d(TAG + ":responseError",
							HttpResult.HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_FAILED));
				} catch (SocketException e) {
					Log.d(TAG + ":responseError",
							HttpResult.HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_FAILED));
				} catch (SocketTimeoutException e) {
					Log.d(TAG + ":responseError",
							HttpResult.HttpError.CONNECT_TIME_OUT.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_TIME_OUT));
				} catch (Exception e) {
					Log.d(TAG + ":responseError", HttpResult.HttpError.ERROR.toString());
					Log.w(TAG, e);
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.ERROR));
				} catch (OutOfMemoryError e) {
					Log.d(TAG + ":responseError",
							HttpResult.HttpError.OUT_OF_MEMORY.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.OUT_OF_MEMORY));
				}
			}
		}.start();
	}

	/**
	 * Nothing is posted when no listener is set. The cancel flag is read when the posted task runs
	 * on the main thread, not when the result is made. A cancel called before then still drops the
	 * result.
	 */
	private void onResult(final HttpResult httpResult) {
		if (onHttpResultListener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					if (!isCancelled()) {
						onHttpResultListener.onHttpResult(httpResult);
					}
				}
			});
		}
	}
}
