package com.torbenix.fenvevio.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.AlipayAuthResult;
import com.torbenix.fenvevio.utils.AlipayAuthTask;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserWebView extends WebView {
    private static final String TAG = "BrowserWebView";
    private static int CLOSE_EVENT = 1;
    private static int URL_REDIRECT = 2;
    private static int JSARGS_EVENT;
    private static final String JS_PREFIX = "javascript:";
    private static final String ON_CALLBACK_METHOD = "nativeCallback";
    /**
     * Guard skips the call when the page defines no handler. Example: cbid "7", retval {"a":1}
     * gives "if(fenvevio && fenvevio.nativeCallback) fenvevio.nativeCallback(7,{"a":1})".
     */
    private static final String CALL_JS_IF_METHOD_EXIST = "if(fenvevio && fenvevio.%s) fenvevio.%s(";

    private DialogFragment dialogFragment;
    /**
     * Per-URL config looked up by getItemByUrl; onJsPrompt and isUrlTransparentable read it
     * directly, so setInjection must be called before pages are loaded.
     */
    private BrowserInjection injection = null;
    private boolean transparentable = false;
    private String closeEventData = "";
    public static final int FILE_CHOOSER_RESULT_CODE = 10001;
    /**
     * Only one of the two file callbacks is set at a time: each chooser entry point clears the
     * other, so the result answers just the request that opened the chooser.
     */
    private ValueCallback<Uri> legacyFilePathValueCallback;
    private ValueCallback<Uri[]> mordernFilePathCallback;
    private onPageStatusChangeListener onPageStatusChangeListener;

    public BrowserWebView(DialogFragment dialogFragment, boolean transparentable, String closeEventData) {
        super(dialogFragment.getActivity());
        this.dialogFragment = dialogFragment;
        this.transparentable = transparentable;
        this.closeEventData = closeEventData;

        initSettings();
        initWebViewClient();
        initWebChromeClient();

        // The view stays hidden until onPageFinished makes it VISIBLE.
        if (transparentable) {
            this.setBackgroundColor(0x00000000);
            this.setVisibility(INVISIBLE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        setWebviewDebugEnable(false);
    }

    private void setWebviewDebugEnable(boolean debugEnable) {
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(debugEnable);
        }
    }

    public void setInjection(BrowserInjection injection) {
        this.injection = injection;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);

        try {
            Context context = dialogFragment.getActivity();
            String userAgent = DeviceInfoUtil.getUserAgentSync(context);
            // Appends fixed tokens, the package name and the app version to the system user agent;
            // if anything throws, the default user agent stays.
            webSetting.setUserAgentString(String.format("%s AliApp(HYSDK/%s) %sClient/%s",
                    userAgent, "2.0.65.1", context.getPackageName(), DeviceInfoUtil.getAppVersionName(context)));
            LogUtil.i(TAG, "userAgent:" + webSetting.getUserAgentString());
        } catch (Throwable t) {
            LogUtil.e(TAG, t.getMessage());
        }
    }

    private void initWebViewClient() {
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Lua hears of every page start, then the background is chosen per URL so a
                // transparent page shows what lies beneath it.
                jsUrlRedirectNotifyLua(url, new JSONObject());
                if (isUrlTransparentable(url)) {
                    BrowserWebView.this.setBackgroundColor(0x00000000);
                } else {
                    BrowserWebView.this.setBackgroundColor(0xFFFFFFFF);
                }
                if (onPageStatusChangeListener != null) {
                    onPageStatusChangeListener.onStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BrowserWebView.this.setVisibility(VISIBLE);
                if (onPageStatusChangeListener != null) {
                    onPageStatusChangeListener.onFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BrowserWebView.this.setBackgroundColor(0xFFFFFFFF);
                if (onPageStatusChangeListener != null) {
                    onPageStatusChangeListener.onError(failingUrl);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 21 and up, failed sub-resources such as images are ignored; only
                // main-frame errors turn the background white and reach the listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!request.isForMainFrame()) {
                        return;
                    }
                }
                BrowserWebView.this.setBackgroundColor(0xFFFFFFFF);
                if (onPageStatusChangeListener != null) {
                    onPageStatusChangeListener.onError(request.toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself.
                return false;
            }
        });
    }

    /**
     * Needs both the constructor flag and an injection item for the URL with "transparent": true.
     * Example: flag true and item {"transparent":true} gives true; flag true but no item gives
     * false.
     */
    private boolean isUrlTransparentable(String url) {
        if (transparentable == false) {
            return false;
        }
        JSONObject item = injection.getItemByUrl(url);
        if (item == null) {
            return false;
        }
        return item.optBoolean("transparent", false);
    }

    public void setOnPageChangeStatusListener(onPageStatusChangeListener listener) {
        this.onPageStatusChangeListener = listener;
    }

    /**
     * org.json drops a key whose value is null, so retval {} with error null gives {"retval":{}}.
     */
    static String createJsPromptText(JSONObject retval, String errorMessage) {
        JSONObject o = new JSONObject();
        try {
            o.put("retval", retval);
            o.put("error", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    static String createJsPromptText(String retval, String errorMessage) {
        JSONObject o = new JSONObject();
        try {
            o.put("retval", retval);
            o.put("error", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    public void initWebChromeClient() {
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (!message.startsWith("jsinterface://")) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                // URLs with no injection item are refused before the request is even parsed.
                if (injection.getItemByUrl(url) == null) {
                    result.confirm(createJsPromptText("", "not allow in current domain"));
                    return true;
                }

                JSONObject jsObj;
                String cbid;
                String name;
                JSONObject retval = null;
                String error = null;

                try {
                    // Bad JSON or a missing "name" stops here, with the parse error as the reply's
                    // "error".
                    jsObj = new JSONObject(defaultValue);
                    name = jsObj.getString("name");
                    cbid = jsObj.optString("id");
                    jsObj = jsObj.optJSONObject("args");
                } catch (JSONException e) {
                    result.confirm(createJsPromptText("", e.toString()));
                    return true;
                }

                try {
                    // An unknown name or a failing handler leaves retval null, so the reply holds
                    // only the error, e.g. {"error":"java.lang.Exception: Not Support native
                    // function name"}.
                    retval = jsMethodDispatch(name, url, jsObj, cbid);
                } catch (Exception e) {
                    error = e.toString();
                }

                // Confirming hands the string back as the prompt's return value, and returning
                // true keeps the default dialog from showing.
                result.confirm(createJsPromptText(retval, error));
                return true;
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                legacyFilePathValueCallback = uploadMsg;
                mordernFilePathCallback = null;
                openFileChooserActivity();
            }

            public boolean openFileChooser_2(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                legacyFilePathValueCallback = uploadMsg;
                mordernFilePathCallback = null;
                openFileChooserActivity();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                legacyFilePathValueCallback = null;
                mordernFilePathCallback = filePathCallback;
                openFileChooserActivity();
                return true;
            }
        });
    }

    /**
     * Only images are offered; the result reaches the fragment under FILE_CHOOSER_RESULT_CODE and
     * must be passed to onFileChooserActivityClose to answer the page.
     */
    private void openFileChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        dialogFragment.startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_RESULT_CODE);
    }

    public void onFileChooserActivityClose(int resultCode, Intent data) {
        if (mordernFilePathCallback != null) {
            // A cancelled or failed pick answers null.
            if (Activity.RESULT_OK != resultCode) {
                mordernFilePathCallback.onReceiveValue(null);
            } else {
                Uri[] results = null;
                Uri uri = data.getData();
                // One pick arrives in getData; several arrive as ClipData on API 16 and up; if
                // neither is there, results stays null and the page gets no file.
                if (uri != null) {
                    results = new Uri[]{uri};
                } else if (Build.VERSION.SDK_INT >= 16) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                }
                mordernFilePathCallback.onReceiveValue(results);
            }
        }
        if (legacyFilePathValueCallback != null) {
            if (Activity.RESULT_OK != resultCode) {
                legacyFilePathValueCallback.onReceiveValue(null);
            } else {
                Uri result = data.getData();
                legacyFilePathValueCallback.onReceiveValue(result);
            }
        }
    }

    /**
     * Safe to call from any thread, since callJS moves the work to the main thread.
     */
    public static void callbackJs(WebView webview, String retval, String cbid) {
        String script = buildOnCallbackScript(cbid, retval);
        callJS(webview, script);
    }

    private static String buildOnCallbackScript(String cbid, String retval) {
        String script =
                String.format(CALL_JS_IF_METHOD_EXIST, ON_CALLBACK_METHOD, ON_CALLBACK_METHOD)
                        + toJsCallbackId(cbid) + ","
                        + retval + ")";
        return script;
    }

    private static String toJsCallbackId(String cbid) {
        // Numeric ids go in as JS numbers and anything else as a quoted string: "7" gives 7, a1
        // gives "a1", and null gives "".
        if (cbid != null && cbid.matches("-?\\d+")) {
            return cbid;
        }
        return JSONObject.quote(cbid == null ? "" : cbid);
    }

    public static void callJS(final WebView webview, final String script) {
        LogUtil.i(TAG, "callJS script=" + script);
        // WebView must be driven from the main thread, so calls from other threads are posted to
        // the view's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callJSExecutor(webview, script);
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    callJSExecutor(webview, script);
                }
            });
        }
    }

    private static void callJSExecutor(WebView webview, String script) {
        try {
            // Below KitKat there is no evaluateJavascript, so the script runs as a javascript:
            // URL; from KitKat on it is evaluated and its result ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    if (!script.startsWith(JS_PREFIX)) {
                        script = JS_PREFIX + script;
                    }
                    LogUtil.i(TAG, "loadUrl:" + script);
                    webview.loadUrl(script);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                LogUtil.i(TAG, "evaluateJavascript:" + script);
                webview.evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeBrowser() {
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Lua gets the current URL, type "close" and the closeEventData given to the constructor.
     */
    public void sendCloseBrowserEvent() {
        JSONObject data = new JSONObject();
        try {
            data.put("url", getUrl());
            data.put("type", "close");
            data.put("args", closeEventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCall.sendWebViewEvent(CLOSE_EVENT, data, null);
    }

    private JSONObject jsGetStartupData(String url) throws Exception {
        JSONObject item = injection.getItemByUrl(url);
        if (item == null) {
            return new JSONObject();
        }
        // optJSONObject gives null when "startupData" is missing or not an object, so the reply
        // then has no retval.
        return item.optJSONObject("startupData");
    }

    private JSONObject jsCloseBrowser() throws Exception {
        closeBrowser();
        return new JSONObject();
    }

    /**
     * Passes the page's args and callback id to Lua, while the page itself gets only an empty
     * object back.
     */
    private JSONObject jsNotifyLua(String url, JSONObject args, String cbid) throws Exception {
        JSONObject data = new JSONObject();
        data.put("url", url);
        data.put("item", injection.getItemByUrl(url));
        data.put("args", args);
        data.put("cbid", cbid);
        LuaCall.sendWebViewEvent(JSARGS_EVENT, data, null);
        return new JSONObject();
    }

    /**
     * Falls back to the BrowserDialogFragment's attached activity when the fragment returns none.
     */
    private Activity getActivity() {
        Activity activity = dialogFragment.getActivity();
        if (activity == null
                && dialogFragment instanceof BrowserDialogFragment) {
            activity = ((BrowserDialogFragment) dialogFragment).getAttachActivity();
        }
        return activity;
    }

    private void jsUrlRedirectNotifyLua(String url, JSONObject args) {
        JSONObject data = new JSONObject();
        // Any exception, including a failing config lookup, is caught so a page start is never cut
        // short.
        try {
            data.put("url", url);
            data.put("item", injection.getItemByUrl(url));
            data.put("args", args);
            LuaCall.sendWebViewEvent(URL_REDIRECT, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the background from the URL config and tells the page the outcome as
     * {"transparentable":bool}.
     */
    private JSONObject jsTransparentBackground(String url) throws Exception {
        boolean transparentable = isUrlTransparentable(url);
        if (transparentable) {
            BrowserWebView.this.setBackgroundColor(0x00000000);
        } else {
            BrowserWebView.this.setBackgroundColor(0xFFFFFFFF);
        }
        JSONObject data = new JSONObject();
        data.put("transparentable", transparentable);
        return data;
    }

    /**
     * Fast functions return their result directly, and enableDebug returns {}. The two auth
     * functions read "authInfo" at once, so a missing key fails the prompt before any work. They
     * then run on a pool thread, return {} now, and later call the page's nativeCallback with the
     * same cbid.
     */
    private JSONObject jsMethodDispatch(String jsMethod, String url, final JSONObject jsObj,
                                        final String cbid) throws Exception {
        JSONObject res = new JSONObject();
        if (jsMethod.equals("getStartupData")) {
            res = jsGetStartupData(url);
        } else if (jsMethod.equals("closeBrowser")) {
            res = jsCloseBrowser();
        } else if (jsMethod.equals("notifyLua")) {
            res = jsNotifyLua(url, jsObj, cbid);
        } else if (jsMethod.equals("transparentBackground")) {
            res = jsTransparentBackground(url);
        } else if (jsMethod.equals("enableDebug")) {
            setWebviewDebugEnable(true);
        } else if (jsMethod.equals("alipayAuth")) {
            final String authInfo = jsObj.getString("authInfo");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean needH5Auth = true;

                    // Runs on a pool thread; callbackJs posts the script back to the main thread.
                    String text = createJsPromptText(AlipayAuthTask.auth(getActivity(), authInfo, needH5Auth), "");
                    callbackJs(BrowserWebView.this, text, cbid);
                }
            });
        } else if (jsMethod.equals("alipayAuthV2")) {
            final String authInfo = jsObj.getString("authInfo");
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    boolean needH5Auth = true;

                    Map<String, String> map = AlipayAuthTask.authV2(getActivity(), authInfo, needH5Auth);
                    AlipayAuthResult alipayResult = new AlipayAuthResult(map, true);
                    // The result map is turned into a string with toString, so the page receives
                    // retval as a JSON string, not an object.
                    String text = createJsPromptText(alipayResult.toString(), "");
                    callbackJs(BrowserWebView.this, text, cbid);
                }
            });
        } else {
            throw new Exception("Not Support native function name");
        }
        return res;
    }

    /**
     * onError gets the failing URL from the older error callback, but the request's toString from
     * the newer one.
     */
    interface onPageStatusChangeListener {
        void onStarted(String url);
        void onFinished(String url);
        void onError(String url);
    }
}
