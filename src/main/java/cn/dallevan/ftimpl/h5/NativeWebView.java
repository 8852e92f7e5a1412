/*
 * A WebView that applies fixed settings, a custom user agent and a JavaScript bridge in every
 * constructor. init sets up the view, exposes JSInterface to pages as "NativeApp", and removes
 * three other interface names. A download of a URL that UrlSecurityHelper rates as 1 is handed to
 * an external browser chooser. setWebViewClient remembers the client when it is a
 * NativeWebViewClient so others can reach it, and destroyWebView tears the view down in a fixed
 * order.
 */
package cn.dallevan.ftimpl.h5;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.utils.DeviceInfo;

public class NativeWebView extends WebView {
    /**
     * Pages call the bridge as NativeApp.prompt(message).
     */
    public final static String JS_INTERFACE_NAME = "NativeApp";
    private static final String TAG = "NativeWebView";
    /**
     * Stays null until a NativeWebViewClient is set; setting a different client type leaves the
     * previous value in place.
     */
    private NativeWebViewClient nativeWebViewClient = null;

    public NativeWebView(Context context) {
        super(context);
        init(context);
    }

    public NativeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NativeWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(context);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);

        if (client instanceof NativeWebViewClient) {
            nativeWebViewClient = (NativeWebViewClient) client;
        }
    }

    public NativeWebViewClient getNativeWebViewClient() {
        return nativeWebViewClient;
    }

    /**
     * All four constructors end here, so each instance gets the same settings and bridge.
     */
    private void init(Context context) {
        LogHelper.d(TAG, "init");
        setupWebViewAttributes(this);

        addJavascriptInterface(new JSInterface(), JS_INTERFACE_NAME);
        // The bridge is added first and then the three names that some system WebViews register on
        // their own are removed, leaving NativeApp as the one exposed object.
        removeUnsafeJavascriptInterfaces();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeUnsafeJavascriptInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    @SuppressWarnings("deprecation")
    private void setupWebViewAttributes(WebView webView) {
        LogHelper.d(TAG, "setupWebViewAttributes");

        WebSettings settings = webView.getSettings();
        // Enabling JavaScript is guarded so a failure is only printed and setup goes on.
        if (!settings.getJavaScriptEnabled()) {
            try {
                settings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        settings.setLoadWithOverviewMode(true);//支持双击缩放到屏幕大小
        // With wide viewport off and zoom off, pages lay out at device width and cannot be zoomed;
        // the display-controls flag has no effect while built-in zoom is off.
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(true);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//渲染优先级
        settings.setDomStorageEnabled(true);//开启 DOM storage API 功能//localStorage
        settings.setLightTouchEnabled(false);//降低 touch 事件频率的高亮效果

        // 屏蔽js跨域请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean on, scripts in file URLs may not reach other origins; earlier
            // versions only repeat the file-access block already set above.
            settings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            settings.setAllowFileAccess(false);
        }

        // 禁止密码保存
        settings.setSavePassword(false);

        // 禁止横竖纵向滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // 设置硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers are used from KitKat on, software layers before.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // SDK above 20 means Lollipop or later, where mixed-content mode can be set.
        if (Build.VERSION.SDK_INT > 20) {
            //5.0以上设置混合按照方式
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        try {
            String newUA = settings.getUserAgentString();
            // The user agent becomes "<default> <sdk name>/<sdk version>(<game id>/<game version>)
            // NetType/<network> <resolution>"; a missing game id prints as "null", and any failure
            // is logged and keeps the default agent.
            newUA = String.format("%s %s/%s(%s/%s) NetType/%s %s", newUA,
                    FTGameSdk.getSdkName(), FTGameSdk.getVersion(),
                    String.valueOf((Object) PersistStore.get("ft_game_id")), PersistStore.getOr("ft_game_ver_name", ""),
                    NetworkUtil.getNetworkType().getName(), DeviceInfo.getScreenResolution(AppContextHelper.appContext()));
            settings.setUserAgentString(newUA);
            LogHelper.i(TAG, "userAgent:" + settings.getUserAgentString());
        } catch (Throwable e) {
            LogHelper.ex(e);
        }

        // 监听下载动作
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                LogHelper.d(TAG, String.format("onDownloadStart, url = %s , userAgent = %s, contentDisposition = %s, mimeType = %s , contentLength = %d",
                        url, userAgent, contentDisposition, mimetype, contentLength));
                // 检查结果为1时拉起外部浏览器
                if (UrlSecurityHelper.getInstance().checkUrl(url) == 1) {
                    try {
                        LogHelper.d("拉起外部浏览器");
                        Intent mIntent = new Intent();
                        mIntent.setAction(Intent.ACTION_VIEW);
                        mIntent.setData(Uri.parse(url));
                        Intent chooser = Intent.createChooser(mIntent, "请选择浏览器");
                        // NEW_TASK is required because the chooser is started from the application
                        // context, not an activity.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContextHelper.application().startActivity(chooser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void destroyWebView() {
        // clearCache(false) clears only the in-memory cache, then the blank page, child views and
        // drawing cache go before destroy().
        clearCache(false);
        loadUrl("about:blank");
        removeAllViews();
        destroyDrawingCache();
        destroy();
    }

    class JSInterface {
        @JavascriptInterface
        public String prompt(String message) {
            LogHelper.d(TAG, "prompt = " + message);
            return NativeAppCaller.handlePrompt(NativeWebView.this, message);
        }
    }
}
