/*
 * Shows a configurable web page inside a Dialog as an ActivityTask. deliverResult decides whether
 * to show, asking the PopupDataSupplier when one is set, then builds a dialog whose layout holds
 * the web view, a loading view, an error view with refresh, and a close button, and shows it.
 * ForwardingStateCallback relays page events to the caller's callback and switches the three
 * views, recording pageState. The close button, back key, load errors with autoCloseOnError, and
 * the page closing itself go through finish, which stores a RESULT_ code and dismisses on the UI
 * thread; the dismiss listener then reports resultCode and pageState through DialogCallback.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.NoDoubleClickUtils;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.h5.NativeWebViewClient.WebViewStateCallback;

/**
 * 弹窗界面任务
 *
 */
public class PopupWindowUiTask extends ActivityTask implements View.OnClickListener {
    // 窗口相关设置
    public static final String WINDOW_CAN_CLOSE = "windowCanClose";// 是否可关闭，gone or visible, 默认可关闭
    public static final String WINDOW_AUTO_CLOSE_ON_ERR = "windowAutoCloseOnErr";// 错误后是否自动关闭，默认自动关闭

    // 关闭类型
    public static final int RESULT_ERROR = 1;           // 错误
    public static final int RESULT_USER_CLOSE = 2;      // 用户关闭
    public static final int RESULT_H5_CLOSE = 3;        // H5页面关闭
    // 页面加载状态
    public static final int STATE_NONE = -1;            // 还未开始加载
    public static final int STATE_LOADING = 2;          // 正在加载
    public static final int STATE_LOADED = 1;           // 加载完成
    public static final int STATE_ERROR = 0;            // 加载失败
    private final String tag = this.getClass().getSimpleName();
    /**
     * Start page; replaced at delivery by a non-empty URL from dataSupplier.
     */
    private String url;
    private PopupDataSupplier dataSupplier;
    private Dialog dialog;
    private boolean canClose = true;
    private boolean autoCloseOnError = true;
    private DialogCallback dialogCallback;
    private NativeWebView webView;
    private WebViewStateCallback stateCallback;
    /**
     * Loading state reported at dismissal: STATE_NONE until createDialog calls showLoading, then
     * moved by showLoading, showPage and showError.
     */
    private int pageState = STATE_NONE;
    /**
     * Set by finish; a dismissal without finish being called reports RESULT_USER_CLOSE.
     */
    private int resultCode;
    /**
     * Looked up in createDialog; the show methods use both views without null checks, so they are
     * only valid after the layout is inflated.
     */
    private View loadingView;
    private View errorView;

    /**
     * callback is the completion callback held by ActivityTask; it is signalled when the popup is
     * skipped, cannot be built, or is dismissed.
     */
    public PopupWindowUiTask(Activity activity, String url, Task.Callback<Void> callback) {
        super(activity, callback);
        this.url = url;
    }

    public void setDataSupplier(PopupDataSupplier dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    public void setStateCallback(WebViewStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    public void setAutoCloseOnError(boolean autoCloseOnError) {
        this.autoCloseOnError = autoCloseOnError;
    }

    /**
     * Used by the back-key handler so a key event after dismissal does not finish again.
     */
    public boolean isDialogShowing() {
        if (this.dialog != null) {
            return this.dialog.isShowing();
        }

        return false;
    }

    /**
     * With a supplier that answers no, completes at once without any UI; otherwise may swap in the
     * supplier's URL, builds and shows the dialog, and calls dialogCallback.success.
     */
    @Override
    protected void deliverResult(Task.Callback helperCallback) {
        if (dataSupplier != null) {
            if (!dataSupplier.needPopup()) {
                callback.onSuccess(null);
                return;
            }
            String url = dataSupplier.getUrl();
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
        }
        dialog = this.createDialog(stateCallback);
        // When creation fails dialogCallback.failed is called and the task completes without a
        // dialog.
        if (dialog == null) {
            if (dialogCallback != null) {
                dialogCallback.failed();
            }
            callback.onSuccess(null);
            return;
        }
        // Completion is not signalled here; it comes from the dismiss listener once the dialog
        // closes.
        dialog.show();
        if (dialogCallback != null) {
            dialogCallback.success();
        }
    }

    /**
     * Returns null on any exception during resource lookup, inflation or setup, which
     * deliverResult treats as a failed popup. Assigns webView, loadingView and errorView as a side
     * effect and starts loading url.
     */
    private Dialog createDialog(final WebViewStateCallback stateCallback) {
        final Activity mActivity = getActivity();
        final LayoutInflater mInflater = LayoutInflater.from(mActivity);
        try {
            final int layoutId = RHelper.getLayout("flysdk_dialog_nwb_state");
            Dialog tmpDialog = new Dialog(mActivity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
            tmpDialog.setCanceledOnTouchOutside(false);
            // Cancelling with back is allowed only when the popup is closable; touches outside
            // never close it.
            tmpDialog.setCancelable(canClose);
            // Runs on every dismissal however it was triggered: completes the task, pauses the
            // page, reports resultCode and pageState to dialogCallback, then asks onFinish to
            // clean up.
            tmpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    callback.onSuccess(null);
                    if (webView != null) {
                        webView.onPause();
                    }
                    if (resultCode == 0) {
                        resultCode = RESULT_USER_CLOSE;
                    }
                    if (dialogCallback != null) {
                        dialogCallback.onDismiss(resultCode, pageState);
                    }
                    // onFinish posts another clean-up; its dismiss and release steps check for
                    // null, so repeating them does nothing further.
                    onFinish();
                }
            });
            tmpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // When the popup is not closable, keys pass through unhandled; since the
                    // dialog is also not cancelable then, back does nothing.
                    if (!canClose) {
                        return false;
                    }
                    // Repeated key events in quick succession are ignored.
                    if (NoDoubleClickUtils.isDoubleClick()) {
                        LogHelper.d(tag, "1秒内多次点击");
                        return false;
                    }
                    // Returns false even after finishing, so the Dialog's own back handling still
                    // cancels it; the dismiss listener then finds RESULT_USER_CLOSE already set.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && isDialogShowing()) {
                        LogHelper.d(tag, "被关闭，通过返回键");
                        finish(RESULT_USER_CLOSE);
                    }
                    return false;
                }
            });

            FrameLayout root = (FrameLayout) mInflater.inflate(layoutId, null);
            tmpDialog.setContentView(root);

            webView = (NativeWebView) root.findViewById(RHelper.getId("flysdk_dialog_webview"));
            loadingView = root.findViewById(RHelper.getId("flysdk_loading_vg"));
            errorView = root.findViewById(RHelper.getId("flysdk_err_view"));

            View closeBtn = root.findViewById(RHelper.getId("flysdk_close_btn"));
            // Hidden when the popup is not closable, leaving back, errors and the page itself as
            // the only ways out.
            closeBtn.setVisibility(canClose ? View.VISIBLE : View.GONE);
            closeBtn.setOnClickListener(this);
            root.findViewById(RHelper.getId("flysdk_refresh_btn")).setOnClickListener(this);
            // Page events pass through ForwardingStateCallback, which notifies stateCallback first
            // and then updates the views.
            webView.setWebViewClient(new NativeWebViewClient(mActivity, new ForwardingStateCallback(autoCloseOnError, stateCallback)));
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadUrl(url);

            // Starts in the loading state, so pageState is STATE_LOADING if the dialog closes
            // before the page reports.
            showLoading();
            return tmpDialog;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records why the popup ends before dismissing; if several calls happen before the dismiss
     * listener runs, the last code wins.
     */
    protected void finish(int resultCode) {
        this.resultCode = resultCode;
        onFinish();
    }

    /**
     * Posted to the UI thread so it can be called from web view callbacks; dismissing triggers the
     * dismiss listener, which reports the result.
     */
    @Override
    protected void onFinish() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                releaseWebView();
            }
        });
    }

    /**
     * Detaches the web view from its parent before destroying it and drops the reference, so later
     * calls do nothing.
     */
    public void releaseWebView() {
        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroyWebView();
            webView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name through RHelper on each click.
        int refreshIdId = RHelper.getId("flysdk_refresh_btn");
        int closeBtnId = RHelper.getId("flysdk_close_btn");
        int id = v.getId();
        if (id == refreshIdId) {
            reloadPage();
        } else if (id == closeBtnId) {
            finish(RESULT_USER_CLOSE);
        }
    }

    /**
     * Shows the loading view even when webView has already been released.
     */
    private void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
        showLoading();
    }

    /**
     * Each show method sets pageState and makes exactly one of the web view, loading view and
     * error view visible.
     */
    private void showLoading() {
        pageState = STATE_LOADING;
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showPage() {
        pageState = STATE_LOADED;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showError() {
        pageState = STATE_ERROR;
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Consulted once in deliverResult: needPopup false skips the popup entirely; getUrl overrides
     * the constructor URL only when non-empty.
     */
    public interface PopupDataSupplier {
        /**
         * 是否需要弹窗
         */
        public boolean needPopup();

        /**
         * 弹窗地址
         */
        public String getUrl();
    }

    /**
     * success follows the dialog being shown, failed follows createDialog returning null, and
     * onDismiss follows every dismissal.
     */
    public interface DialogCallback {
        public void success();

        public void failed();

        public void onDismiss(int resultCode, int pageState);

        public void error();
    }

    /**
     * Inner class so it can call showPage, showError and finish on the task; the delegate is
     * always notified before the views change.
     */
    private class ForwardingStateCallback implements WebViewStateCallback {
        private WebViewStateCallback delegate;
        private boolean autoCloseOnError;

        public ForwardingStateCallback(boolean autoCloseOnError, WebViewStateCallback delegate) {
            this.delegate = delegate;
            this.autoCloseOnError = autoCloseOnError;
        }

        @Override
        public void onPageStart(WebView webview, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStart(webview, url, favicon);
            }
        }

        @Override
        public void onPageFinish(WebView webview, String url) {
            if (delegate != null) {
                delegate.onPageFinish(webview, url);
            }
        }

        @Override
        public void onPageLoadSuccess(WebView webview, String url) {
            if (delegate != null) {
                delegate.onPageLoadSuccess(webview, url);
            }
            // Only this event reveals the page; onPageFinish alone does not.
            showPage();
        }

        @Override
        public void onTimeout(String failUrl) {
            if (delegate != null) {
                delegate.onTimeout(failUrl);
            }
            // The error view is shown even when autoCloseOnError is false, leaving the user the
            // refresh button; when true the dialog closes with RESULT_ERROR and pageState
            // STATE_ERROR.
            showError();
            if (autoCloseOnError) {
                finish(RESULT_ERROR);
            }
        }

        @Override
        public void onLoadError(String failUrl, int errorCode, String description) {
            if (delegate != null) {
                delegate.onLoadError(failUrl, errorCode, description);
            }
            showError();
            if (autoCloseOnError) {
                finish(RESULT_ERROR);
            }
        }

        @Override
        public void onH5CloseSelf(String url) {
            if (delegate != null) {
                delegate.onH5CloseSelf(url);
            }
            // Closes regardless of autoCloseOnError or canClose.
            finish(RESULT_H5_CLOSE);
        }

    }

}
