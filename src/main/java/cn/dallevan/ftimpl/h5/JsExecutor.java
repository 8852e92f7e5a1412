package cn.dallevan.ftimpl.h5;

import android.os.Build;
import android.webkit.WebView;

/**
 * Runs a script in a page.
 */
public class JsExecutor {

    public static void evaluate(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }
}
