/*
 * Checks that a screen class given to ActivityLauncher.launchProxy runs inside ProxyActivity. The
 * launch itself only records an Intent for ProxyActivity. The test then builds that activity from
 * the Intent with Robolectric, and the hosted Screen writes each callback it gets into a static
 * list the test compares. The second test gives a class name that cannot be loaded: the launch
 * still reports true, and the proxy that starts finishes itself.
 */
package cn.dallevan.base.activity.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dallevan.base.activity.ActivityLauncher;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {
    /** A screen of the platform SDK, as WebviewActivity or PermissionActivity is. */
    public static class Screen extends TargetActivity {
        /**
         * Holds callbacks in the order they arrive; nothing clears it, so the assertions compare
         * the whole history of the one hosted Screen.
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Set in onCreate so the test can reach the instance the proxy made, since the test never
         * constructs a Screen itself.
         */
        static Screen last;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            last = this;
            TextView text = new TextView(this);
            text.setText(getIntent().getStringExtra("title"));
            // The view goes on the hosting activity, so android.R.id.content of the ProxyActivity
            // holds this TextView as its first child.
            getActivity().setContentView(text);
            calls.add("create");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onBackPressed() {
            calls.add("back");
            // Passing back to the base class is what marks the host finishing, which the test
            // checks right after.
            super.onBackPressed();
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }

    @Test
    public void targetRunsInsideProxyActivity() {
        AppHost app = AppHost.startAgreed();
        Bundle extras = new Bundle();
        extras.putString("title", "Notice");
        assertTrue(ActivityLauncher.launchProxy(Screen.class.getPackage().getName(), Screen.class.getName(), extras));

        // Robolectric records started Intents instead of launching them; this takes the one
        // launchProxy issued.
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives create, start and resume, which is why Screen has recorded exactly
        // "create, resume" by the next assertion.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, next).setup();
        Activity host = proxy.get();
        assertSame(host, Screen.last.getActivity());
        ViewGroup content = host.findViewById(android.R.id.content);
        assertEquals("Notice", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("[create, resume]", Screen.calls.toString());

        host.onBackPressed();
        assertTrue(host.isFinishing());
        // Back only marks the host finishing; onDestroy reaches Screen only when the controller
        // destroys the proxy, so "destroy" comes last.
        proxy.pause().stop().destroy();
        assertEquals("[create, resume, back, destroy]", Screen.calls.toString());
    }

    @Test
    public void screenThatCannotBeCreatedFinishesTheProxy() throws Exception {
        AppHost app = AppHost.startAgreed();
        // The launch succeeds although the class does not exist; the failure shows only when the
        // proxy tries to make the screen.
        assertTrue(ActivityLauncher.launchProxy("cn.dallevan", "cn.dallevan.NoSuchScreen", null));
        Activity host = app.startNext();
        assertTrue(host instanceof ProxyActivity);
        assertTrue(host.isFinishing());
    }
}
