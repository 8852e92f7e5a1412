/*
 * Loads a URL into a NativeWebView inside a dialog and reports window and page events to two
 * optional listeners. deliverResult calls createDialog, which inflates the layout, wires the
 * dismiss and back-key handlers, and calls bindWebViewClient before loading the URL; any throw
 * there yields null and onFailed. Page events pass through isCurrentUrl, so only the configured
 * URL reaches pageListener, and mPagePageLoadError keeps onPageFinished from reporting success
 * after an error. Any dismissal runs the dismiss listener, which reports onSuccess and destroys
 * the web view.
 */
package cn.dallevan.ftimpl.login.h5page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.h5.DialogWebViewClient;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;

/**
 * h5显示任务
 */
public class H5PageUiTask extends ActivityTask {
	private final String tag = getClass().getSimpleName();

	// webview要加载的url
	private String url;

	// webview中的布局是是否是透明布局
	private boolean fullscreen;

	// webview是否可以被手动关闭
	private boolean cancelable;

	// 窗口打开与关闭的状态回调
	private WindowStateListener windowListener;

	// 加载页面打开与加载状态的回调
	private PageStateListener pageListener;

	/**
	 * Set by deliverResult and cleared after a back-key or onFinish dismissal, which makes
	 * isDialogShowing false once the dialog is closed here.
	 */
	private Dialog dialog;
	/**
	 * Found in the inflated layout by createDialog; the dismiss listener pauses and destroys it.
	 */
	private NativeWebView nativeWebView;

	// 页面发生过错误
	private boolean mPagePageLoadError;

	/**
	 * Either listener may be null, since every call on them in this class is null-checked.
	 */
	public H5PageUiTask(Activity activity, String url, boolean cancelable, Task.Callback callback, WindowStateListener windowListener, PageStateListener pagePageListener, boolean fullscreen) {
		super(activity, callback);
		this.url = url;
		this.cancelable = cancelable;
		this.fullscreen = fullscreen;
		this.windowListener = windowListener;
		this.pageListener = pagePageListener;
	}

	/**
	 * No listeners, so only the task callback hears about the close.
	 */
	public H5PageUiTask(Activity activity, String url, boolean cancelable, Task.Callback callback, boolean fullscreen) {
		this(activity, url, cancelable, callback, null, null, fullscreen);
	}

	/**
	 * Cancelable form: the back key can close the dialog.
	 */
	public H5PageUiTask(Activity activity, String url, Task.Callback callback, boolean fullscreen) {
		this(activity, url, true, callback, null, null, fullscreen);
	}

	/**
	 * fullscreen defaults to true, which makes the web view container transparent.
	 */
	public H5PageUiTask(Activity activity, String url, boolean cancelable, Task.Callback callback, WindowStateListener windowListener, PageStateListener pagePageListener) {
		this(activity, url, cancelable, callback, windowListener, pagePageListener, true);
	}


	private boolean isDialogShowing() {
		if (null != dialog) {
			return dialog.isShowing();
		}
		return false;
	}

	@Override
	protected void deliverResult(Task.Callback callback) {
		// A null dialog means building it threw. An exception from show() is logged and reported
		// as a failure.
		dialog = createDialog();
		if (null == dialog) {
			this.callback.onFailed(null);
		} else {
			try {
				dialog.show();
			} catch (Exception e) {
				LogHelper.e(tag, "showUI with exception:" + e.getMessage());
				e.printStackTrace();
				this.callback.onFailed(null);
			}
		}
	}

	private Dialog createDialog() {
		Activity activity = getActivity();
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		Dialog dialog = null;
		try {
			int layoutId = RHelper.getLayout("flysdk_dialog_nwb");
			dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
			// Outside touches never close the dialog. The back key closes it only when cancelable,
			// and the key listener checks that flag again.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(cancelable);

			// Every close of this dialog passes through here. It reports success to the task
			// callback, pauses and destroys the web view, then calls windowListener.onDismiss.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LogHelper.d(tag, "窗口关闭");
					// This is the inherited task callback. It gets onSuccess on every close,
					// including the close that follows an HTTP error.
					if (null != callback) {
						callback.onSuccess(null);
					}
					if (null != nativeWebView) {
						nativeWebView.onPause();
						nativeWebView.destroy();
					}
					if (null != windowListener) {
						windowListener.onDismiss();
					}
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
					// The listener is installed even on a non-cancelable dialog, so cancelable is
					// tested here. onKey fires for key-down and key-up, and nulling the field on
					// the first event makes the second do nothing.
					if (i == KeyEvent.KEYCODE_BACK && isDialogShowing() && cancelable) {
						LogHelper.d(tag, "被关闭，通过返回键");
						//这时返回键会关闭dialog
						H5PageUiTask.this.dialog.dismiss();
						H5PageUiTask.this.dialog = null;
						if (null != windowListener) {
							windowListener.onClosedByBackspace();
						}
					}
					// Unconsumed, so the dialog's own back handling still runs after this.
					return false;
				}
			});
			FrameLayout contentLayout = (FrameLayout) layoutInflater.inflate(layoutId, null);
			dialog.setContentView(contentLayout);

			if (fullscreen) {
				// Only the container is made transparent here; the web view is made transparent
				// below in every case.
				contentLayout.findViewById(RHelper.getId("fl_webView_container")).setBackgroundColor(Color.TRANSPARENT);
			}

			nativeWebView = (NativeWebView) contentLayout.findViewById(RHelper.getId("flysdk_dialog_webview"));
			// Needs nativeWebView assigned first, and it runs before loadUrl so the client sees
			// the first page's callbacks.
			bindWebViewClient(dialog);
			nativeWebView.setBackgroundColor(Color.TRANSPARENT);
			nativeWebView.loadUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
			// Drops a partly built dialog, so deliverResult reports failure instead of showing it.
			dialog = null;
		}
		return dialog;
	}


	private void bindWebViewClient(Dialog dialog) {
		// Only timeout and JS close are forwarded from here. onLoadError just logs, while the
		// overridden onReceivedError and onReceivedHttpError below notify the listeners.
		NativeWebViewClient.WebViewStateCallback webViewStateCallback = new NativeWebViewClient.WebViewStateCallback() {

			@Override
			public void onTimeout(String url) {
				LogHelper.d(tag, "加载页面超时，url:" + url);
				if (null != pageListener) {
					// 加载超时取个固定错误码
					pageListener.onPageLoadFailed("onTimeout", -8);
				}
				if (null != windowListener) {
					windowListener.onClosedByLoadPageTimeOut();
				}
			}

			@Override
			public void onLoadError(String url, int errCode, String errMsg) {
				LogHelper.d(tag, "加载页面出错, url:" + url + ", errCode:" + errCode + ", errMsg:" + errMsg);
			}

			@Override
			public void onH5CloseSelf(String url) {
				LogHelper.d(tag, "通过JS接口关闭页面, url:" + url);
				if (null != windowListener) {
					windowListener.onClosedByJsInvoke();
				}
			}

			@Override
			public void onPageStart(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinish(WebView view, String url) {

			}

			@Override
			public void onPageLoadSuccess(WebView view, String url) {

			}
		};
		// Each override calls super first so DialogWebViewClient keeps its own handling. It then
		// passes on only events for the configured URL, so a redirect target or other URL doesn't
		// reach the listeners.
		nativeWebView.setWebViewClient(new DialogWebViewClient(dialog, webViewStateCallback) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogHelper.d(tag, String.format(" 加载页面开始, url = %s", url));
				if (isCurrentUrl(url)) {
					if (null != pageListener) {
						pageListener.onPageStarted();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogHelper.d(tag, String.format(" 加载页面完成, url = %s", url));
				if (isCurrentUrl(url)) {
					// After an error, onPageLoadSuccess is skipped but onPageFinished is still
					// sent. The flag is not reset in this class, so later finishes of the same URL
					// report no success either.
					if (!mPagePageLoadError && null != pageListener) {
						pageListener.onPageLoadSuccess();
					}
					if (null != pageListener) {
						pageListener.onPageFinished();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogHelper.d(tag, String.format(" onReceivedError, description = %s，url = %s, errorCode = %d", description, failingUrl, errorCode));
				if (isCurrentUrl(failingUrl)) {
					if (null != pageListener) {
						pageListener.onPageLoadFailed(description, errorCode);
					}
					mPagePageLoadError = true;
					if (null != windowListener) {
						windowListener.onCloseByLoadPageNetError();
					}
				}
			}

			// onReceivedHttpError exists only from API 23 (M), hence the annotation.
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				String url = request.getUrl().toString();
				LogHelper.d(tag, String.format(" onReceivedHttpError , url = %s, msg = %s, errorCode = %d  ", url, errorResponse.getReasonPhrase(), errorResponse.getStatusCode()));
				// Example: a 404 for the configured URL sends (reasonPhrase, 404) to pageListener
				// and notifies windowListener. It then sets the error flag and calls onFinish,
				// whose dismissal runs the dismiss listener.
				if (isCurrentUrl(url)) {
					if (null != pageListener) {
						pageListener.onPageLoadFailed(errorResponse.getReasonPhrase(), errorResponse.getStatusCode());
					}
					if (null != windowListener) {
						windowListener.onCloseByLoadPageNetError();
					}
					mPagePageLoadError = true;
					H5PageUiTask.this.onFinish();
				}
			}

		});
	}

	@Override
	protected void onFinish() {
		// Dismisses only a showing dialog, so a repeat call, or a call after a back-key close,
		// does nothing.
		if (isDialogShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Exact string match with the configured url. An empty configured url matches nothing, and a
	 * variant that differs only by a trailing slash doesn't match.
	 */
	private boolean isCurrentUrl(String url) {
		return !StringUtil.isEmpty(H5PageUiTask.this.url) && H5PageUiTask.this.url.equals(url);
	}


	/**
	 * onDismiss comes from the dismiss listener for any close; the other methods name the cause
	 * wherever this class detects one.
	 */
	public interface WindowStateListener {
		void onDismiss();

		void onCloseByLoadPageNetError();

		void onClosedByLoadPageTimeOut();

		void onClosedByJsInvoke();

		void onClosedByBackspace();
	}

	/**
	 * For the configured URL, events arrive as onPageStarted, then onPageLoadSuccess unless an
	 * error was seen, then onPageFinished. onPageLoadFailed comes from an error or a timeout.
	 */
	public interface PageStateListener {
		void onPageFinished();

		void onPageStarted();

		void onPageLoadSuccess();

		void onPageLoadFailed(String description, int errorCode);
	}
}
