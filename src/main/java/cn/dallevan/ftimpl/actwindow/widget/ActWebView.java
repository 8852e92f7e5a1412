/*
 * Hosts an activity page in a full-size NativeWebView. setData builds the URL, optionally with a
 * bizId query parameter, and loads it. setPageVisible tells the page about visibility changes by
 * dispatching a DOM event through NativeAppCaller. release tears the web view down, after which
 * setPageVisible does nothing.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import cn.dallevan.base.utils.UrlUtils;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.NativeWebView;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *
 * Web
 */
public class ActWebView extends BaseActView {

    private NativeWebView webView;
    /**
     * Last rule passed to setData, returned by getData.
     */
    private ActRule data2;

    public ActWebView(Context context) {
        super(context);
    }

    public ActWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initContent() {
        webView = new NativeWebView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        this.addView(webView);

        // A plain WebViewClient makes links load inside this view rather than being handed to an
        // external app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void setData(ActRule data) {
        this.data2 = data;
        String url = data.url;
        // Only a non-empty bizId is added: with bizId "42", UrlUtils.appendQuery adds bizId=42 to
        // the query of data.url; otherwise data.url is loaded unchanged. data must be non-null.
        if (!TextUtils.isEmpty(data.bizId)) {
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("bizId", data.bizId);
            url = UrlUtils.appendQuery(data.url, urlParams);
        }

        webView.loadUrl(url);
    }

    @Override
    public void setPageVisible(boolean visible) {
        if (webView != null) {
            String state = visible ? "visible" : "invisible";
            StringBuilder sb = new StringBuilder();
            // The script is an immediately invoked function that fires a bubbling, cancelable
            // 'WV.Event.Page.State' event on document, with e.data.state set to 'visible' or
            // 'invisible'. Page scripts listen for that event name.
            sb.append("(function() {\n")
                    .append("  var event_name = 'WV.Event.Page.State';\n")
                    .append("  var data = { state: '").append(state).append("' };\n")
                    .append("  var e = document.createEvent('HTMLEvents');\n")
                    .append("  e.initEvent(event_name, true, true);\n")
                    .append("  e.data = data;\n")
                    .append("  document.dispatchEvent(e);\n")
                    .append("})()");
            NativeAppCaller.runScript(webView, sb.toString());
        }
    }

    @Override
    public void release() {
        super.release();
        this.removeView(webView);
        if (webView != null) {
            // The web view is destroyed and then nulled, so later setPageVisible calls skip the
            // script.
            webView.destroyWebView();
            webView = null;
        }
    }

    public ActRule getData() {
        return data2;
    }
}
