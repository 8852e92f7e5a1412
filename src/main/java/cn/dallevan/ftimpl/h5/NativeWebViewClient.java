/*
 * Tracks the lifecycle of a page load and reports it through WebViewStateCallback. onPageStarted
 * starts a 10-second Timer if none is running and resets the load flags; onPageFinished cancels
 * the timer and reports either success or a blank-page error. Errors from onReceivedError,
 * main-frame HTTP errors and the timeout all pass through reportError, which sets loadFailed so
 * the following finish does not count as success. Favicon requests are answered with an empty
 * response, and whitelisted schemes are opened outside the WebView.
 */
package cn.dallevan.ftimpl.h5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.ToastUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import cn.dallevan.ftimpl.h5.scheme.SchemeUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NativeWebViewClient extends WebViewClient {

    /**
     * Codes for the blank-page and timeout cases, passed to onLoadError or onTimeout.
     */
    public final static int ERROR_BLANK_PAGE = -51;
    public final static int ERROR_TIMEOUT = -52;
    /**
     * The timeout counts from the first onPageStarted of a load, in milliseconds.
     */
    private static final long TIMEOUT_MILLIS = 10000;
    private static String TAG = "web#" + NativeWebViewClient.class.getSimpleName();
    protected Context context;
    /**
     * Non-null while a load is being timed; cleared when the page finishes or the timer fires.
     */
    private Timer timer;
    private boolean loadSucceeded = false;
    private boolean loadFailed = false;
    private List<String> urlWhitelist;
    private WebViewStateCallback callback;

    public NativeWebViewClient(Context context, WebViewStateCallback callback) {
        this.context = context;
        this.callback = callback;

        // The whitelist is read once here, so later changes are not seen by this client.
        urlWhitelist = SchemeUtil.getWhiteList();
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        LogHelper.d(TAG, "[onPageFinished]" + url);
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Finishing on about:blank is reported as a load error with ERROR_BLANK_PAGE instead of a
        // finish.
        if ("about:blank".equals(url)) {
            ToastUtil.show("页面加载异常！");
            reportError(false, url, ERROR_BLANK_PAGE, "load blank url!");
        } else {
            notifyPageFinished(view, url);
        }

    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.d(TAG, "[onPageStarted]" + url);
        // A second onPageStarted, as on a redirect, does not restart the timer, so 10 s after the
        // first start the timeout fires unless a finish came between.
        if (timer == null) {
            final Timer current = new Timer();
            timer = current;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "Load is onTimeout!!");
                    current.cancel();
                    current.purge();
                    // Only clears the field if it still holds this timer, so a newer timer started
                    // after a finish is not lost.
                    if (timer == current) {
                        timer = null;
                    }

                    ToastUtil.show("网络不好，请稍后重试");
                    // TimerTask runs on the Timer's own thread, so the error report is posted to
                    // the UI thread before callbacks run.
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportError(true, url, ERROR_TIMEOUT, "timeout");
                        }
                    });
                }
            };
            timer.schedule(task, TIMEOUT_MILLIS);
        }
        // Each start clears both flags, so errors from an earlier load do not block success for
        // this one.
        loadSucceeded = false;
        loadFailed = false;

        if (callback != null) {
            callback.onPageStart(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogHelper.d(TAG, "url 加载异常:" + failingUrl);
        LogHelper.d(TAG, "errorCode:" + errorCode + "\n" +
                "description:" + description);

        ToastUtil.show("网络不好，请稍后重试");

        reportError(false, failingUrl, errorCode, description);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // 忽略favicon.ico请求异常
        if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
            LogHelper.e(TAG, "favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
            return;
        }

        String url = request.getUrl().toString();
        int statusCode = errorResponse.getStatusCode();
        String msg = errorResponse.getReasonPhrase();
        LogHelper.d(TAG, String.format(" onReceivedHttpError , url = %s, msg = %s, errorCode = %d  ", url, msg, statusCode));

        // HTTP errors of subresources are logged but not reported.
        if (request.isForMainFrame()) {
            reportError(false, url, statusCode, msg);
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        // 忽略favicon.ico请求异常
        if (!request.isForMainFrame()) {
            if (!TextUtils.isEmpty(request.getUrl().getPath()) && request.getUrl().getPath().endsWith("/favicon.ico")) {
                // 返回一空白数据，避免404
                try {
                    // A response with a null data stream answers the favicon request instead of
                    // fetching it; returning null lets the WebView load the request normally.
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
        // This older overload matches "/favicon.ico" anywhere in the URL, ignoring case.
        if (url.toLowerCase().contains("/favicon.ico")) {
            // 返回一空白数据，避免404
            try {
                return new WebResourceResponse("image/png", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @KeepMe
    public void onH5Cloase(WebView view, ProtocolParser.BridgeRequest request) {
        LogHelper.d(TAG, "关闭webview");
        if (callback != null) {
            callback.onH5CloseSelf(view.getUrl());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;

        // 拦截某些url打开的页面
        if (SchemeUtil.isSchemeAllowed(url, urlWhitelist)) {
            SchemeUtil.openScheme(url, context);
            ret = true;
        }

        return ret;
    }

    /**
     * Only URLs matching Patterns.WEB_URL are reported. For start, error, finish the callback gets
     * onLoadError, then onPageFinish, but no onPageLoadSuccess. loadFailed is then reset, so a
     * later finish without a new error reports success.
     */
    private void notifyPageFinished(WebView view, String url) {
        if (callback != null) {
            if (isValidUrl(url)) {
                callback.onPageFinish(view, url);
                if (!loadFailed) {
                    loadSucceeded = true;
                    callback.onPageLoadSuccess(view, url);
                }
                loadFailed = false;
            }
        }
    }

    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Timeouts go to onTimeout and all other errors to onLoadError; the flags are set even when no
     * callback exists.
     */
    private void reportError(boolean isTimeout, String url, int errorCode, String desc) {
        if (callback != null) {
            if (isTimeout) {
                callback.onTimeout(url);
            } else {
                callback.onLoadError(url, errorCode, desc);
            }
        }
        loadFailed = true;
        loadSucceeded = false;
    }


    public interface WebViewStateCallback {

        void onPageStart(WebView view, String url, Bitmap favicon);

        void onPageFinish(WebView view, String url);

        void onPageLoadSuccess(WebView view, String url);

        void onTimeout(String url);

        void onLoadError(String url, int errorCode, String message);

        void onH5CloseSelf(String url);

    }

}
