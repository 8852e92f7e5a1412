/*
 * Shows a web page in a dialog over the task's activity and reports through a DialogCallback
 * whether the dialog could be shown. deliverResult builds the dialog with createDialog, then
 * either shows it and calls success, or calls failed when building threw. The dismiss listener is
 * the shared exit for a back press and for onFinish. There the task callback gets onSuccess only
 * for a cancelable dialog, and the web view is destroyed.
 */
package cn.dallevan.ftimpl.login.checkstatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.DialogWebViewClient;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;

public class H5AfterLoginDialogTask extends ActivityTask {

	private final String tag = getClass().getSimpleName();
	private String url;
	private boolean cancelable;
	private Dialog dialog;
	private Task.Callback<Integer> resultCallback;
	private NativeWebViewClient.WebViewStateCallback webViewCallback;
	private DialogCallback dialogCallback ;
	private boolean transparentContainer;

	public H5AfterLoginDialogTask(boolean cancelable, String url, Activity activity, Task.Callback<Integer> resultCallback, NativeWebViewClient.WebViewStateCallback webViewCallback,
			DialogCallback dialogCallback, boolean transparentContainer) {
		super(activity, resultCallback);
		this.url = url;
		this.cancelable = cancelable;
		this.resultCallback = resultCallback;
		this.webViewCallback = webViewCallback;
		this.dialogCallback=dialogCallback;
		this.transparentContainer = transparentContainer;
	}

	/**
	 * False before any dialog is built and after the back key has cleared the field; the key
	 * listener relies on this to act only once.
	 */
	public boolean isDialogShowing() {
		if (null != dialog) {
			return dialog.isShowing();
		}
		return false;
	}

	@Override
	protected void deliverResult(Task.Callback callback) {
		// createDialog returns null when any step while building throws, and that case is reported
		// through failed instead of being shown.
		dialog = createDialog(webViewCallback);
		if (null==dialog) {
			dialogCallback.failed();
		} else {
			dialog.show();
			dialogCallback.success();
		}
	}

	/**
	 * Refers to the web view of the dialog created by this task.
	 */
	private NativeWebView sharedWebView;

	private Dialog createDialog(NativeWebViewClient.WebViewStateCallback webViewStateCallback) {

		Activity activity = getActivity();
		LayoutInflater layoutInflater = LayoutInflater.from(activity);

		try {

			int layoutId = RHelper.getLayout("flysdk_dialog_nwb");
			Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
			dialog.setCanceledOnTouchOutside(false);
			// Runs on every dismissal, from the back key or from onFinish, so the web view is
			// released on each path.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only a cancelable dialog completes the task callback here; a non-cancelable
					// one never calls it from this listener.
					if (cancelable) {
						callback.onSuccess(null);
					}
					if (null != sharedWebView) {
						sharedWebView.destroy();
					}
				}
			});
			if (cancelable) {
				dialog.setCancelable(true);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
						// onKey fires for both key-down and key-up. Clearing the dialog field on
						// the first back event makes isDialogShowing false, so backspace and
						// dismiss happen once.
						if (i == KeyEvent.KEYCODE_BACK && isDialogShowing()) {
							LogHelper.d(tag, "被关闭，通过返回键");
							//这时返回键会关闭dialog
							dialogCallback.backspace();
							H5AfterLoginDialogTask.this.dialog.dismiss();
							H5AfterLoginDialogTask.this.dialog = null;
						}
						// Returning false leaves the event unconsumed, so the dialog's own back
						// handling still runs.
						return false;
					}
				});
			} else {
				dialog.setCancelable(false);
			}

			FrameLayout contentLayout = (FrameLayout) layoutInflater.inflate(layoutId, null);
			dialog.setContentView(contentLayout);

			if (transparentContainer) {
				View containerLayout = contentLayout.findViewById(RHelper.getId("fl_webView_container"));
				// 背景透明
				containerLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			sharedWebView = (NativeWebView) contentLayout.findViewById(RHelper.getId("flysdk_dialog_webview"));

			// The caller's state callback is passed to DialogWebViewClient unwrapped, so page
			// events go straight to it.
			sharedWebView.setWebViewClient(new DialogWebViewClient(dialog, webViewStateCallback));
			sharedWebView.setBackgroundColor(Color.TRANSPARENT);
			sharedWebView.loadUrl(url);

			return dialog;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onFinish() {
		// Dismissing runs the dismiss listener above, which destroys the web view and calls
		// onSuccess for a cancelable dialog.
		dialog.dismiss();
	}
	/**
	 * success and failed say whether the dialog was shown; backspace reports a close by the back
	 * key.
	 */
	public interface DialogCallback {
		void success();
		void failed();
		void backspace();
		void error();
	}
}
