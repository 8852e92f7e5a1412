/*
 * Shows that the init popup stays shown when a resource inside its page fails. It reuses
 * InitPopupTest.initWithPopup to reach a shown popup, then calls the page's NativeWebViewClient by
 * hand: page started, an HTTP 404 for an image, page finished. subresource builds the failed
 * request and marks it as not for the main frame, which is the difference between a broken image
 * and a broken page.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.NativeWebView;

/** The init popup's page loads, but an image in it is missing: the page still shows. */
@RunWith(RobolectricTestRunner.class)
public class InitPopupImageErrorTest {

    /** A GET the page makes for a resource in it. */
    static WebResourceRequest subresource(final String url) {
        // Only the fields a WebViewClient reads are given; isForMainFrame false makes the request
        // one for a resource in the page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void anImageMissingFromThePopupPageDoesNotFailThePage() throws Exception {
        // Returns with the popup shown and its page loading.
        InitPopupTest.initWithPopup();
        Dialog popup = AppHost.showingDialog();
        NativeWebView page = popup.findViewById(RHelper.getId("flysdk_dialog_webview"));
        // configUrl plus the configValue zone, as in InitPopupTest.
        String url = "https://h5.example/notice?zone=1";

        // the page loads, but one of its images answers 404
        page.getNativeWebViewClient().onPageStarted(page, url, null);
        // The error arrives between start and finish, as it would during a real load.
        page.getNativeWebViewClient().onReceivedHttpError(page, subresource("https://h5.example/img/banner.png"),
                new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        page.getNativeWebViewClient().onPageFinished(page, url);
        // The 404 neither closes the popup nor hides the page.
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
        // The popup counts as shown once the page finished, so it cannot be shown again.
        assertFalse(PopupWindowModel.getInstance().canShowPopup());
    }
}
