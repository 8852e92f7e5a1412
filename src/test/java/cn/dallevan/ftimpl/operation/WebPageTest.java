/*
 * Starts a logged-in app whose config carries customerServiceUrl and sends the CAST_CUSTOM_SERVICE
 * cast from the game's JS. It follows the started Intent into a ProxyActivity that Robolectric
 * builds. The test checks that the web view's URL starts with the configured one, the landscape
 * orientation, the toolbar backgrounds and the disabled back icon. It then closes and destroys the
 * page and expects exactly one event 13, recorded by PageReceiver in the static pageEvents list.
 * Both the receiver and the list are static, so the receiver stays reachable after registration.
 */
package cn.dallevan.ftimpl.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;

/** The game asks for the customer service page: it opens in the proxy activity with the config's URL. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /** The page-state events (13) seen so far: "pageName pageState hasPaySuccessInMall". */
    public static final List<String> pageEvents = new ArrayList<>();
    public static PageReceiver receiver; // receivers are held weakly

    public static class PageReceiver extends BaseReceiver {
        @Subscribe(event = 13)
        private void onPageState(SDKParams params) {
            // Each event becomes one string such as "customer 2 false", with "", 0 and false used
            // when a key is absent.
            pageEvents.add(params.get("pageName", "") + " " + params.get("pageState", 0) + " " + params.get("hasPaySuccessInMall", false));
        }
    }

    @Test
    public void customerServiceOpensConfiguredPageAndReportsClose() throws Exception {
        AppHost app = AppHost.startLoggedIn(AppHost.startServer(), "{\"customerServiceUrl\":\"https://cs.example/help?biz_str=O%3Alandscape\"}");
        // Created before the cast so events from the page opened afterwards are recorded.
        receiver = new PageReceiver();

        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"cast\",\"chl\":\"SELBERIX\","
                + "\"type\":\"CAST_CUSTOM_SERVICE\",\"params\":{}}");
        // The cast only asks for the activity to start; the test takes the recorded Intent and
        // builds ProxyActivity from it.
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ProxyActivity> controller = Robolectric.buildActivity(ProxyActivity.class, next).setup();
        Activity proxy = controller.get();
        // findWebView looks only at the container itself and its direct children.
        WebView page = findWebView(proxy.findViewById(RHelper.getId("flysdk_activity_bottom_container")));
        // startsWith allows for anything appended after the configured URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://cs.example/help?biz_str=O%3Alandscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, proxy.getRequestedOrientation());
        // the toolbar's skin: its bars and the disabled back button draw skin/img's pictures
        assertEquals(0xFFFFFFFF, pixel(proxy.findViewById(RHelper.getId("flysdk_activity_bottom_menu")).getBackground()));
        // Both toolbar backgrounds must be BitmapDrawables whose first pixel is opaque white;
        // pixel casts, so any other drawable type fails with ClassCastException.
        assertEquals(0xFFFFFFFF, pixel(proxy.findViewById(RHelper.getId("ll_left_tool_bar")).getBackground()));
        ImageButton back = proxy.findViewById(RHelper.getId("ibBack"));
        // Disabled first so getCurrent returns the picture drawn for the disabled state, whose
        // first pixel is 0xFFEEEEEE.
        back.setEnabled(false);
        assertEquals(0xFFEEEEEE, pixel(back.getDrawable().getCurrent()));

        proxy.findViewById(RHelper.getId("ibClose")).performClick();
        assertTrue(proxy.isFinishing());
        controller.destroy();
        // The event is checked only after both close and destroy: page name customer, pageState 2
        // and no mall payment.
        assertEquals("[customer 2 false]", pageEvents.toString());
    }

    private static int pixel(Drawable d) {
        // Reads pixel (0, 0) of the bitmap behind the drawable, which must be a BitmapDrawable.
        return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // A view that is not a WebView is cast to ViewGroup: a plain View throws
        // ClassCastException here, and null throws NullPointerException at getChildCount.
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof WebView) {
                return (WebView) g.getChildAt(i);
            }
        }
        // Returns null when no direct child is a WebView; deeper descendants are not searched.
        return null;
    }
}
