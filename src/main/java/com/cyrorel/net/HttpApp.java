/*
 * Wraps HttpConnect for screen code: request shows an optional loading dialog, starts a
 * connection, and gets each result back through onHttpResult on the main thread. There it passes
 * the result to the caller's listener, closes the dialog and, on failure, shows a toast chosen by
 * error type. The dialog, the auto-dismiss flag and the current connection are kept across
 * requests, so one HttpApp tracks one request at a time.
 */
package com.cyrorel.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.cyrorel.util.DialogUtil;
import com.cyrorel.util.ResUtil;

public class HttpApp implements OnHttpResultListener {

	private Context context;

	private OnHttpResultListener onHttpResultListener;

	private HttpConnect httpConnect;

	private Dialog dialog;
	private boolean isDialogUseful = true;

	/**
	 * Set to false through setDialogAutoDismiss to keep the dialog open after a successful result.
	 * Every result and every dialogDismiss set it back to true, so the setting covers only one
	 * request.
	 */
	private boolean isAutoDismiss = true;

	private boolean isShowErrorToast = true;

	public HttpApp(Context context) {
		this.context = context;
	}

	public void setOnHttpResultListener(
			OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	public void setDialogUseful(boolean isDialogUseful) {
		this.isDialogUseful = isDialogUseful;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setDialogAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	public void dialogDismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		isAutoDismiss = true;
	}

	public void setShowErrorToast(boolean isShowErrorToast) {
		this.isShowErrorToast = isShowErrorToast;
	}

	/**
	 * A dialog passed to setDialog is reused, while turning the dialog off drops it. The cancel
	 * listener is replaced on each call and cancels whichever connection is current when the user
	 * cancels.
	 */
	public void request(final HttpSession httpSession) {
		if (isDialogUseful) {
			if (dialog == null) {
				dialog = DialogUtil.createLoadDialog(context);
			}
		} else {
			dialog = null;
		}
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					httpConnect.cancel();
					// The cancelled result never comes, so it cannot turn auto-dismiss back on.
					isAutoDismiss = true;
					if (onHttpResultListener != null)
						onHttpResultListener.onHttpResult(new HttpResult(
								httpSession)
								.setHttpError(HttpResult.HttpError.CANCEL));
				}
			});
			dialog.show();
		}
		// Only the newest connection is kept; any earlier one is cancelled first and its result dropped.
		if (httpConnect != null) {
			httpConnect.cancel();
		}
		httpConnect = new HttpConnect();
		httpConnect.setOnHttpResultListener(this);
		httpConnect.request(httpSession);
	}

	public void onHttpResult(HttpResult httpResult) {
		if (onHttpResultListener != null) {
			onHttpResultListener.onHttpResult(httpResult);
		}
		if (dialog != null && isAutoDismiss) {
			dialog.dismiss();
		}
		isAutoDismiss = true;
		// Failures close the dialog even when auto-dismiss is off. CANCEL has no case, so it gets
		// no toast. A RESPONSE_ERROR with code 404 shows the resource text followed by 404. When a
		// resource lookup throws, the built-in fallback text is used instead.
		if (!httpResult.isSuccess()) {
			dialogDismiss();
			if (isShowErrorToast) {
				String tips = null;
				switch (httpResult.getHttpError()) {
				case CONNECT_FAILED:
					try {
						tips = ResUtil
								.getString(HttpConstString.HTTP_CONNECT_ERROR);
					} catch (Exception e) {
						tips = "无法连接服务器";
					}
					break;
				case CONNECT_TIME_OUT:
					try {
						tips = ResUtil
								.getString(HttpConstString.HTTP_CONNECT_TIME_OUT_ERROR);
					} catch (Exception e) {
						tips = "连接服务器超时";
					}
					break;
				case RESPONSE_ERROR:
					try {
						tips = ResUtil
								.getString(HttpConstString.HTTP_RESPONSE_ERROR)
								+ String.valueOf(httpResult.getExtra()[0]);
					} catch (Exception e) {
						tips = "服务器返回：" + String.valueOf(httpResult.getExtra()[0]);
					}
					break;
				case ERROR:
					try {
						tips = ResUtil.getString(HttpConstString.HTTP_ERROR);
					} catch (Exception e) {
						tips = "未知错误";
					}
					break;
				case OUT_OF_MEMORY:
					try {
						tips = ResUtil.getString(HttpConstString.HTTP_OUT_OF_MEMORY);
					} catch (Exception e) {
						tips = "内存不足";
					}
					break;
				}
				if (tips != null) {
					Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
