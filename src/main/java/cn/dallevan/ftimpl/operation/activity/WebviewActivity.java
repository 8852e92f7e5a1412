/*
 * Shows a URL in an embedded web page screen with a bottom toolbar (back, forward, reload, close)
 * and reports page events to a caller-supplied listener. The static open() stores the listener in
 * a shared map keyed by its hashCode and passes only that key and the URL in the launch Bundle.
 * onCreate reads them back, sets screen orientation from the URL's query parameters, builds the
 * view and starts loading. Page callbacks and button clicks refresh the toolbar state, swap
 * between the web view and an error image, and forward events through the notify* helpers. These
 * helpers look the listener up by key on each call. onDestroy releases the web view and removes
 * the map entry.
 */
package cn.dallevan.ftimpl.operation.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dallevan.base.activity.ActivityLauncher;
import cn.dallevan.base.activity.proxy.TargetActivity;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AndroidBug5497Workaround;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.operation.CustomerServiceWebChromeClient;
import cn.dallevan.utils.UrlParamParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebviewActivity extends TargetActivity {

    private static final String TAG = "WebviewActivity";

    /**
     * Bundle key that carries the listener's hash from open() to onCreate, so no listener object
     * travels in the Intent.
     */
    private static final String KEY_CALLER_HASH = "key_caller_hash";
    /**
     * Shared across instances and accessed from static and instance code, hence a concurrent map;
     * entries are keyed by listener hashCode and removed in onDestroy.
     */
    private static final Map<Integer, WebPageListener> LISTENERS = new ConcurrentHashMap<>();

    /**
     * Passed to UrlParamParser alongside the URL when reading the orientation parameter.
     */
    private String bizParamKey = "biz_str";

    private RelativeLayout container;

    private NativeWebView webView;
    private CustomerServiceWebChromeClient chromeClient;

    private int reserved;
    /**
     * Key into LISTENERS for this screen; 0 when open() was given no listener.
     */
    private int callerHash;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton reloadButton;
    private ImageView closeButton;

    private View bottomMenu;
    private ImageView loadErrorView;

    public static int defaultFlag = 1;

    public interface WebPageListener {
        /**
         * 当开始加载url
         */
        void onStartLoadUrl();

        /**
         * 页面加载成功
         */
        void onPageLoadSuccess();

        /**
         * 当点击关闭按钮
         */
        void onClickClose();

        /**
         * activity销毁
         */
        void onPageDestroyed();

        /**
         * 返回上一页面
         */
        void onPageGoBack();

        /**
         * 返回下一页面
         */
        void onPageGoForward();

        /**
         * 重新加载页面
         */
        void onPageReload();

        /**
         * 发生错误
         * @param errorCode 错误代码
         * @param msg 错误消息
         */
        void onError(int errorCode, String msg);
    }

    private String url = null;

    /**
     * When true, a timeout or load error closes the screen instead of leaving the error image
     * shown.
     */
    private boolean exitOnLoadError;
    private static final String KEY_EXIT_ON_LOAD_ERR = "exitOnWebViewLoadErr";

    /**
     * Reported through onError when initView throws; ERROR_TIMEOUT below is reported on load
     * timeout, while other load errors pass the web client's own code.
     */
    public static final int ERROR_LOAD_EXCEPTION = -11;
    public static final int ERROR_TIMEOUT = -12;

    /**
     * 打开网页界面
     * @param url
     * @param bundle
     *      可选字段 "exitOnWebViewLoadErr"
     */
    public static void open(String url, Bundle bundle, WebPageListener listener) {
        // Empty or null URLs are rejected here, so onCreate normally receives a non-empty
        // "loadUrl".
        if(TextUtils.isEmpty(url)) {
            throw new RuntimeException("url should not be empty!");
        }

        if(bundle == null) {
            bundle = new Bundle();
        }
        // With no listener the key stays 0, and notify lookups for it find nothing unless a
        // listener with hash 0 was registered.
        int caller_hash = 0;
        if(listener != null) {
            caller_hash = listener.hashCode();
        }
        bundle.putInt(KEY_CALLER_HASH, caller_hash);
        bundle.putString("loadUrl", url);

        // Launches through the proxy launcher with this class's package and name; the Bundle
        // becomes the Intent extras read in onCreate.
        ActivityLauncher.launchProxy(WebviewActivity.class.getPackage().getName(), WebviewActivity.class.getName(), bundle);

        // The listener is only reached later through LISTENERS.get in the notify helpers, so it is
        // stored by the same key written into the Bundle.
        if(listener != null) {
            LISTENERS.put(caller_hash, listener);
        }
    }

    /**
     * 创建activity
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Bundle bd = getIntent().getExtras();
        // getInt returns 0 when the key is absent, matching the no-listener case.
        callerHash = bd.getInt(KEY_CALLER_HASH);

        // Absent key reads as false, so by default the screen stays open on errors.
        exitOnLoadError = bd.getBoolean(KEY_EXIT_ON_LOAD_ERR);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // readUrl must run first because applyOrientation and initView both use the url field it
        // sets.
        readUrl();
        applyOrientation(url);
        initView();
    }

    /**
     * 获取参数
     */
    private void readUrl() {
        try {
            // Any failure reading extras is swallowed; url then stays null and is replaced with ""
            // below.
            url = getIntent().getExtras().getString("loadUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(url))
            url = "";
    }

    /**
     * 解析屏幕方向参数，给该界面设置适应的显示模式
     * @param url
     */
    private void applyOrientation(String url) {
        // A null result means no parameters were found, and the screen follows the sensor in any
        // orientation.
        Map<String, String> params = UrlParamParser.parseQueryParams(url, bizParamKey);
        // 没有参数
        if (params == null) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            LogHelper.d("onPage", "无下发参数");
            return;
        }
        try {
            // The "O" value picks the orientation: "all" follows the sensor, "landscape" and
            // "portrait" lock to sensor-driven landscape or portrait.
            String screenStr = params.get("O");
            LogHelper.d("onPage", "screenStr：" + screenStr);
            if (StringUtil.isEmpty(screenStr)) {
                // 空值用默认处理动做
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
            // These are separate ifs, not else-ifs; any other non-empty value matches none of them
            // and leaves the current orientation unchanged.
            if ("all".equals(screenStr)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            // 横屏参数
            if ("landscape".equals(screenStr)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            // 竖屏
            if ("portrait".equals(screenStr)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化 activity ui
     */
    private void initView() {
        try {
            // The layout must be set before the findViewById calls below, which look up the bottom
            // menu, container, error image and toolbar buttons inside it.
            this.setContentView(RHelper.getLayout("flysdk_activity_nwb_bottom"));

            // The web view is built in code, not taken from the layout, and is added to the
            // container further down.
            webView = new NativeWebView(this.getActivity());

            // Views passed to the keyboard workaround; only the bottom menu is included.
            final List<View> tops = new ArrayList<>();

            bottomMenu = findViewById(RHelper.getId("flysdk_activity_bottom_menu"));

            tops.add(bottomMenu);
            View leftLayout = findViewById(RHelper.getId("ll_left_tool_bar"));

            // The skin colour is set first; a skin drawable, when one loads, then replaces it as
            // the background.
            bottomMenu.setBackgroundColor(cn.dallevan.skin.SkinResources.getColor(this.getActivity(),"c_web_navi_bg"));
            Drawable drawable = cn.dallevan.skin.SkinResources.loadDrawable(this.getActivity(),"webview_bar_bg");
            if (drawable != null){
                cn.dallevan.scan.qrcode.core.util.ViewBackgroundUtil.setBackground(bottomMenu, drawable);
            }
            drawable = cn.dallevan.skin.SkinResources.loadDrawable(this.getActivity(),"webview_bar_bg_left");
            cn.dallevan.scan.qrcode.core.util.ViewBackgroundUtil.setBackground(leftLayout, drawable);

            // 给键盘弹起增加对应的适应的底部的view
            AndroidBug5497Workaround.assistActivity(this, tops);

            // setAcceptThirdPartyCookies exists from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            container = (RelativeLayout) this.findViewById(RHelper.getId("flysdk_activity_bottom_container"));
            // The container gets its semi-transparent loading background before the web view is
            // added on top of it.
            setLoadingBackground();
            container.addView(webView);

            LogHelper.i(TAG, "getLayerType：" + webView.getLayerType());

            loadErrorView = (ImageView) this.findViewById(RHelper.getId("iv_load_error"));

            // Every page start or finish, timeout and error refreshes the enabled state of back
            // and forward; a page start also re-reads orientation from the new URL.
            webView.setWebViewClient(new NativeWebViewClient(this, new NativeWebViewClient.WebViewStateCallback() {
                @Override
                public void onPageStart(WebView view, String url, Bitmap favicon) {
                    WebviewActivity.this.applyOrientation(url);
                    updateNavigationState();
                }

                @Override
                public void onPageFinish(WebView view, String url) {
                    updateNavigationState();
                }

                @Override
                public void onPageLoadSuccess(WebView view, String url) {
                    notifyPageLoadSuccess();
                }

                @Override
                public void onTimeout(String url) {
                    // The error image is shown and the listener told even when the screen then
                    // closes because exitOnLoadError is set.
                    WebviewActivity.this.showLoadError(ERROR_TIMEOUT, "load url onTimeout");
                    WebviewActivity.this.updateNavigationState();
                    if(exitOnLoadError) { // 网页加载时间过长放弃操作
                        finishOnUiThread();
                    }
                }

                @Override
                public void onLoadError(String url, int errorCode, String description) {
                    WebviewActivity.this.showLoadError(errorCode, description);
                    WebviewActivity.this.updateNavigationState();
                    if(exitOnLoadError) { // 网页加载错误放弃操作
                        finishOnUiThread();
                    }
                }

                @Override
                public void onH5CloseSelf(String url) {
                    // The page itself asked to close, so the screen finishes without calling
                    // onClickClose.
                    finishOnUiThread();
                }
            }));
            // A transparent web view lets the container's background show through while the page
            // loads.
            webView.setBackgroundColor(Color.TRANSPARENT);

            chromeClient = new CustomerServiceWebChromeClient(this);
            webView.setWebChromeClient(chromeClient);

            // Must run after the web view exists, since the click handlers and state drawables use
            // it.
            initToolbar(webView);

            LogHelper.d(TAG, "loadUrl:" + url);
            // The listener hears onStartLoadUrl just before loadUrl is called.
            notifyStartLoadUrl();
            webView.loadUrl(url);
        } catch(Exception e) {
            // Any failure while building the view or starting the load is reported as
            // ERROR_LOAD_EXCEPTION rather than thrown out of onCreate.
            e.printStackTrace();
            notifyError(ERROR_LOAD_EXCEPTION, "load url err:"+e.toString());
        }
    }

    /**
     * 关闭界面
     */
    private void finishOnUiThread() {
        // finish() is not called in place but posted through UIHandler, so it runs after the
        // current callback returns.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void initToolbar(final WebView webView) {
        View.OnClickListener listener;

        backButton = (ImageButton) this.findViewById(RHelper.getId("ibBack"));
        forwardButton = (ImageButton) this.findViewById(RHelper.getId("ibNext"));
        reloadButton = (ImageButton) this.findViewById(RHelper.getId("ibRenovate"));
        closeButton = (ImageView) this.findViewById(RHelper.getId("ibClose"));

        // One listener serves all four buttons and tells them apart by view id.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == backButton.getId()) {
                    // Back and forward only notify the listener when navigation actually happened.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        notifyPageGoBack();
                    }
                } else if (v.getId() == forwardButton.getId()) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        notifyPageGoForward();
                    }
                } else if (v.getId() == reloadButton.getId()) {
                    // The error image is hidden and the web view shown again before reloading,
                    // undoing showLoadError.
                    showReload();
                    webView.reload();
                    notifyPageReload();
                } else if (v.getId() == closeButton.getId()) {
                    // The web view is released before finish(), and the listener hears
                    // onClickClose only after both; onDestroy later calls releaseWebView again,
                    // and it then skips the web view and chrome client, already null.
                    WebviewActivity.this.releaseWebView();
                    WebviewActivity.this.finish();
                    notifyClickClose();
                }
            }
        };

        Drawable drawable;
        // Each button gets a state drawable built from normal, pressed and disabled skin images,
        // so setEnabled in updateNavigationState changes how back and forward look.
        drawable = cn.dallevan.skin.SkinResources.getStateDrawable(webView.getContext(),
                "webview_back_normal","webview_back_normal",
                "webview_back_press","webview_back_disable");
        backButton.setImageDrawable(drawable);
        drawable = cn.dallevan.skin.SkinResources.getStateDrawable(webView.getContext(),
                "webview_forward_normal","webview_forward_normal",
                "webview_forward_press","webview_forward_disable");
        forwardButton.setImageDrawable(drawable);
        drawable = cn.dallevan.skin.SkinResources.getStateDrawable(webView.getContext(),
                "webview_reload_normal","webview_reload_normal",
                "webview_reload_press","webview_reload_disable");
        reloadButton.setImageDrawable(drawable);
        drawable = cn.dallevan.skin.SkinResources.getStateDrawable(webView.getContext(),
                "webview_close_normal","webview_close_normal",
                "webview_close_press","webview_close_disable");
        closeButton.setImageDrawable(drawable);

        backButton.setOnClickListener(listener);
        forwardButton.setOnClickListener(listener);
        reloadButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    /**
     * 页面前进后退不能状态
     */
    private void updateNavigationState() {
        // webView is null after releaseWebView, and callbacks may still arrive then.
        if (webView != null) {
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the chrome client, which started the activity that returns them;
        // skipped once released.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * activity 销毁
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseWebView();
        notifyPageDestroyed();
        // Drops this screen's listener so the static map does not keep it after the screen is
        // gone.
        LISTENERS.remove(callerHash);
    }

    public void releaseWebView() {
        // The web view is detached from the container before it is destroyed.
        if (container != null) {
            container.removeAllViews();
        }

        if(chromeClient != null) {
            chromeClient = null;
        }
        if (webView != null) {
            webView.destroyWebView();
            webView = null;
        }
    }

    private void showLoadError(final int errorCode, final String msg) {
        LogHelper.d(TAG, "loadError");
        // The listener is told at once; only the view changes are posted through UIHandler.
        notifyError(errorCode, msg);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                setErrorBackground();
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showReload() {
        LogHelper.d(TAG, "reload");
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoadingBackground();
                // Null checks guard against the web view having been released before the posted
                // task runs.
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (loadErrorView != null) {
                    loadErrorView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setLoadingBackground() {
        if (container != null) {
            // Alpha 0x80 is 128 of 255, so the loading background is black at about 50% opacity.
            container.setBackgroundColor(Color.argb(0x80, 0x0, 0x0, 0x0));
        }
    }

    private void setErrorBackground() {
        if (container != null) {
            container.setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.i(TAG, "onResume");
        // Tells the page the app returned to the foreground by dispatching a bubbling, cancelable
        // DOM event named WV.Event.APP.Active.
        if (webView != null) {
            NativeAppCaller.evaluateScript(webView, "(function() { var e = document.createEvent('HTMLEvents');" +
                       "e.initEvent(\"WV.Event.APP.Active\", true, true);" +
                       "document.dispatchEvent(e); })()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.i(TAG, "onPause");
        if (webView != null) {
            // Matches onResume with a WV.Event.APP.Background event when the screen is paused.
            NativeAppCaller.evaluateScript(webView, "(function() { var e = document.createEvent('HTMLEvents');" +
                    "e.initEvent(\"WV.Event.APP.Background\", true, true);" +
                    "document.dispatchEvent(e); })()");
        }
    }

    // =========================================================================
    // listener
    // =========================================================================
    private void notifyStartLoadUrl() {
        // Each notify helper looks up the listener again by callerHash and does nothing when none
        // is registered or it was already removed.
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onStartLoadUrl();
        }
    }

    private void notifyPageLoadSuccess() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onPageLoadSuccess();
        }
    }

    private void notifyPageGoBack() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onPageGoBack();
        }
    }

    private void notifyPageGoForward() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onPageGoForward();
        }
    }

    private void notifyPageReload() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onPageReload();
        }
    }

    private void notifyClickClose() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onClickClose();
        }
    }

    private void notifyError(int errCode, String errMsg) {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onError(errCode, errMsg);
        }
    }

    private void notifyPageDestroyed() {
        WebPageListener pt = LISTENERS.get(callerHash);
        if(pt != null) {
            pt.onPageDestroyed();
        }
    }
}
