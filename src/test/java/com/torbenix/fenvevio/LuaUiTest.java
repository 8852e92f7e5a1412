/*
 * Drives the UI-facing Lua calls through LuaVm under Robolectric and checks what the app shows or
 * starts. The first test covers a one-shot timer, the reuse and dismissal of a toast, and the
 * answers of modal dialogs. The second covers URL view intents, the can-open query against the
 * package manager, the app-settings intent, the review calls and the process kill. Each async
 * result is read back by its cbid from the lines the app printed toward Lua, so every async call
 * in a test uses its own cbid.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.toast.ToastDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LuaUiTest {

    /**
     * The toast's root view is cast to a ViewGroup, and its first child is taken as the TextView
     * holding the message, so a different layout makes this cast fail.
     */
    private static TextView toastText(ToastDialogFragment toast) {
        return (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
    }

    @Test
    public void timerToastAndModal() throws Exception {
        AppHost.startAgreed();
        LuaVm.async("TIMER_ONCE", 61, "{\"interval\":1}");
        // After the immediate idle the one-second timer has not fired, so nothing is printed yet;
        // answer then polls for up to 5 s and expects an empty JSON object.
        assertNull(LuaVm.last("ASYNC_CALL", 61));
        assertEquals("{}", LuaVm.answer(61).toString());

        LuaVm.invoke("TOAST_OPEN", "{\"message\":\"Saved\",\"option\":{\"modal\":true}}");
        ToastDialogFragment toast = ToastDialogFragment.getShowingInstance();
        assertEquals("Saved", String.valueOf(toastText(toast).getText()));
        // The modal option makes the toast non-cancelable.
        assertFalse(toast.isCancelable());
        LuaVm.invoke("TOAST_OPEN", "{\"message\":\"Saved again\"}");
        // A TOAST_OPEN while a toast is showing keeps the same fragment and only replaces its
        // text.
        assertEquals(toast, ToastDialogFragment.getShowingInstance());
        assertEquals("Saved again", String.valueOf(toastText(toast).getText()));
        // A message that is only a space hides the showing toast instead of opening one.
        LuaVm.invoke("TOAST_OPEN", "{\"message\":\" \"}");
        assertNull(ToastDialogFragment.getShowingInstance());

        LuaVm.async("MODAL_OPEN", 62, "{\"title\":\"Exit\",\"option\":{\"content\":\"Leave?\",\"buttons\":[\"Stay\",\"Leave\"]}}");
        LuaVm.async("MODAL_OPEN", 63, "{\"title\":\"Second\",\"option\":{\"content\":\"x\"}}");
        // While the first modal is open, a second MODAL_OPEN is answered at once with index -1.
        assertEquals(-1, LuaVm.answer(63).getInt("index"));
        assertTrue(AppHost.tap("Leave"));
        // "Leave" is at position 1 in the buttons array, so tapping it answers modal 62 with index
        // 1.
        assertEquals(1, LuaVm.answer(62).getInt("index"));
        LuaVm.async("MODAL_OPEN", 64, "{\"title\":\"Wait\",\"option\":{\"content\":\"...\"}}");
        // MODAL_CLOSE returns nothing synchronously; the dialog left open for cbid 64 answers -1
        // only after the next idle, and then no dialog is showing.
        assertNull(LuaVm.sync("MODAL_CLOSE", "{}"));
        AppHost.idle(0);
        assertEquals(-1, LuaVm.answer(64).getInt("index"));
        assertNull(AppHost.showingDialog());
    }

    @Test
    public void urlsSettingsReviewsAndKill() throws Exception {
        Activity activity = AppHost.startAgreed().activity();
        LuaVm.invoke("SYSINFO_OPEN_URL", "{\"url\":\"www.example.com/news\"}");
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/news", view.getDataString());

        // The check is false until a resolver is registered for a view intent with exactly this
        // URI, after which it is true.
        assertFalse(LuaVm.sync("SYSINFO_CAN_OPEN_URL", "{\"url\":\"weixin://dl\"}").getBoolean("value"));
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.Launcher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl")), wechat);
        assertTrue(LuaVm.sync("SYSINFO_CAN_OPEN_URL", "{\"url\":\"weixin://dl\"}").getBoolean("value"));

        LuaVm.invoke("GOTO_APPLICATION_SETTINGS", "{}");
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a "package:" URI naming the app's own package.
        assertEquals("package:com.Selberix.lxqw", settings.getDataString());

        // the app names no review shop (string ejoy_app_shop)
        assertFalse(LuaVm.sync("SUPPORT_APP_REVIEWS", "{}").getBoolean("support"));
        LuaVm.async("APP_REVIEWS", 65, "{}");
        // With no review shop named, APP_REVIEWS answers with code -2.
        assertEquals(-2, LuaVm.answer(65).getInt("code"));

        // LuaCall is called directly because KILL_APP returns an empty string, which LuaVm.sync
        // would fail to parse as a JSON object.
        assertEquals("", LuaCall.sync_call("KILL_APP", "{}", null));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
