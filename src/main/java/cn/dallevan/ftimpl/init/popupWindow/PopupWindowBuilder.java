/*
 * Assembles a PopupWindowUiTask from either a fixed URL or a PopupDataSupplier that decides at run
 * time whether to show and which URL to load. The three public create overloads all funnel into
 * build, which wraps the caller's WebViewStateCallback and OnDismissListener in local adapters
 * that log each page event and then forward it. The task's completion callback is a
 * Task.EmptyCallback, signalled on timeout, load error, the page closing itself, or dismissal.
 * Window options are read from SDKParams before the task is configured and returned; nothing is
 * shown until the task runs.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.h5.NativeWebViewClient.WebViewStateCallback;

/**
 * 弹窗任务构造类
 */
public class PopupWindowBuilder {

    private static final String TAG = "PopupWindowBuilder";

    /**
     * Supplier-driven variant: url is null here, so the address must come from
     * dataSupplier.getUrl() when the task delivers; with a fresh SDKParams both window flags fall
     * back to true.
     */
    public static ActivityTask create(Activity activity, PopupWindowUiTask.PopupDataSupplier dataSupplier, WebViewStateCallback stateCallback, OnDismissListener onDismissListener) {
        return build(activity, null, dataSupplier, new SDKParams(), stateCallback, onDismissListener);
    }

    public static ActivityTask create(Activity activity, String url, WebViewStateCallback stateCallback, OnDismissListener onDismissListener) {
        return build(activity, url, null, new SDKParams(), stateCallback, onDismissListener);
    }

    public static ActivityTask create(Activity activity, String url, SDKParams params, WebViewStateCallback stateCallback, OnDismissListener onDismissListener) {
        return build(activity, url, null, params, stateCallback, onDismissListener);
    }

    /**
     * Returns null when activity is null, so callers of every create overload must check the
     * result; url, dataSupplier, params, stateCallback and onDismissListener may each be null.
     */
    private static ActivityTask build(Activity activity, String url, PopupWindowUiTask.PopupDataSupplier dataSupplier, SDKParams params, WebViewStateCallback stateCallback, OnDismissListener onDismissListener) {
        if (activity == null) {
            return null;
        }
        // Shared by the page-event adapter and the dismiss adapter; an error path calls onFailed
        // and the later dismissal calls onSuccess, so one popup can signal both.
        final Task.Callback<Void> dilaogfinishCallback = new Task.EmptyCallback<>();
        // Installed as the task's state callback; PopupWindowUiTask wraps it again in
        // ForwardingStateCallback, so these methods run before the task switches its loading or
        // error views.
        WebViewStateCallback webViewStateCallback = new WebViewStateCallback() {
            @Override
            public void onPageStart(WebView view, String url, Bitmap favicon) {
                LogHelper.d(TAG, "弹窗页面开始加载，url:" + url);
                if (stateCallback != null) {
                    stateCallback.onPageStart(view, url, favicon);
                }
            }

            @Override
            public void onPageFinish(WebView view, String url) {
                LogHelper.d(TAG, "弹窗页面加载完成，url:" + url);
                if (stateCallback != null) {
                    stateCallback.onPageFinish(view, url);
                }
            }

            @Override
            public void onPageLoadSuccess(WebView view, String url) {
                LogHelper.d(TAG, "弹窗页面加载成功，url:" + url);
                if (stateCallback != null) {
                    stateCallback.onPageLoadSuccess(view, url);
                }
            }

            @Override
            public void onTimeout(String failUrl) {
                LogHelper.d(TAG, "弹窗页面加载超时");
                // Failure is reported to the completion callback before the caller's callback
                // hears of it.
                dilaogfinishCallback.onFailed(null);
                if (stateCallback != null) {
                    stateCallback.onTimeout(failUrl);
                }
            }

            @Override
            public void onLoadError(String failUrl, int errorCode, String description) {
                LogHelper.d(TAG, "弹窗页面链接出错");
                dilaogfinishCallback.onFailed(null);
                if (stateCallback != null) {
                    stateCallback.onLoadError(failUrl, errorCode, description);
                }
            }

            @Override
            public void onH5CloseSelf(String url) {
                LogHelper.d(TAG, "初始化弹窗页面关闭");
                // The page closing itself counts as a normal finish.
                dilaogfinishCallback.onSuccess(null);
                if (stateCallback != null) {
                    stateCallback.onH5CloseSelf(url);
                }
            }
        };
        // Only onDismiss carries information outward; success, error and failed are accepted and
        // ignored.
        PopupWindowUiTask.DialogCallback dialogCallback = new PopupWindowUiTask.DialogCallback() {

            @Override
            public void onDismiss(int result, int summary) {
                dilaogfinishCallback.onSuccess(null);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(result, summary);
                }
            }

            @Override
            public void success() {
            }

            @Override
            public void error() {
            }

            @Override
            public void failed() {
            }
        };
        // Both flags stay true when params is null or lacks the key, so by default the popup is
        // closable and closes itself on a load error.
        boolean canClose = true;
        boolean autoCloseOnError = true;
        if (params != null) {
            canClose = params.get(PopupWindowUiTask.WINDOW_CAN_CLOSE, true);
            autoCloseOnError = params.get(PopupWindowUiTask.WINDOW_AUTO_CLOSE_ON_ERR, true);
        }

        // The task is configured through setters before it is returned; deliverResult and
        // createDialog read these values, so they must be set before the task runs.
        PopupWindowUiTask task = new PopupWindowUiTask(activity, url, dilaogfinishCallback);
        task.setDataSupplier(dataSupplier);
        task.setCanClose(canClose);
        task.setAutoCloseOnError(autoCloseOnError);
        task.setStateCallback(webViewStateCallback);
        task.setDialogCallback(dialogCallback);
        return task;

    }

    public interface OnDismissListener {
        /**
         * 返回
         *
         * @param resultCode 结果参看PopupWindowUiTask中定义的RESULT_XXX常量
         * @param state      当前页面加载状态， 参看PopupWindowUiTask中定义的STATE_XXX常量
         */
        void onDismiss(int resultCode, int state);
    }
}
