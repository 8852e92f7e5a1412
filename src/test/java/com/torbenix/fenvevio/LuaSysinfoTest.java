/*
 * Checks the device, app and SDK info calls, each answered as JSON, against values the Robolectric
 * shadows are set to. The identifier calls must return the same value every time, and the
 * phone-based id needs READ_PHONE_STATE. GPU info comes back asynchronously once a GL surface
 * renderer reports its strings, and is then reused. Keystore entries are kept per service, and a
 * log switch controls whether parameters are logged.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.Selberix.lxqw.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class LuaSysinfoTest {

    @Test
    public void deviceAndAppInfo() throws Exception {
        Activity activity = AppHost.startAgreed().activity();
        assertEquals("com.Selberix.lxqw", LuaVm.sync("SYSINFO_PACKAGE_NAME", "{}").getString("value"));
        assertEquals("lxqw", LuaVm.sync("SYSINFO_APP_NAME", "{}").getString("value"));
        assertEquals("1.0", LuaVm.sync("SYSINFO_APP_VERSION_NAME", "{}").getString("value"));
        assertEquals(35, LuaVm.sync("SYSINFO_OS_VERSION", "{}").getInt("value"));
        // The Android id comes back as 32 uppercase hex digits.
        assertTrue(LuaVm.sync("SYSINFO_DEVICE_ANDROID_ID", "{}").getString("value").matches("[0-9A-F]{32}"));

        // The UTDID is 24 characters and stable across calls, as is the UUID; the static list
        // reuses that same UTDID along with the package name and SDK version.
        String utdid = LuaVm.sync("GET_UTDID", "{}").getString("value");
        assertEquals(24, utdid.length());
        assertEquals(utdid, LuaVm.sync("GET_UTDID", "{}").getString("value"));
        String uuid = LuaVm.sync("GET_UUID", "{}").getString("value");
        assertEquals(uuid, LuaVm.sync("GET_UUID", "{}").getString("value"));
        JSONObject fingerprint = LuaVm.sync("SYSINFO_STATIC_LIST", "{}");
        assertEquals(utdid, fingerprint.getString("ut"));
        assertEquals("com.Selberix.lxqw", fingerprint.getString("pkg_name"));
        assertEquals("2.0.65.1", fingerprint.getString("sdkver"));

        // the IMEI needs READ_PHONE_STATE
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        // The telephony shadow has a device id, but without READ_PHONE_STATE the call answers "",
        // and once the permission is granted it returns that id.
        assertEquals("", LuaVm.sync("SYSINFO_DEVICE_ID", "{}").getString("value"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("861234567890123", LuaVm.sync("SYSINFO_DEVICE_ID", "{}").getString("value"));

        // Width comes from the 320-pixel test display.
        assertEquals(320, LuaVm.sync("SYSINFO_SCREEN", "{}").getInt("width"));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Battery data is read from the sticky broadcast sent just above; status 2 is
        // BATTERY_STATUS_CHARGING.
        assertEquals("{\"level\":45,\"scale\":100,\"status\":2}", LuaVm.sync("SYSINFO_BATTERY", "{}").toString());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", LuaVm.sync("SYSINFO_NETWORK_TYPE_NAME", "{}").getString("name"));

        // The registered stats are 1000 total blocks, 400 free and 300 available; the reported
        // sizes are blocks × BLOCK_SIZE, with the available size using 300, not 400.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        JSONObject storage = LuaVm.sync("GET_STORAGE_INFO", "{}");
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, storage.getLong("internal_total_storage_size"));
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, storage.getLong("internal_available_storage_size"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes is 4 GiB, reported back unchanged as Total.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4L << 30, LuaVm.sync("SYSINFO_MEMORY", "{}").getLong("Total"));
        // The external storage dir call answers with the files directory path here.
        assertEquals(activity.getFilesDir().getPath(), LuaVm.sync("GET_EXT_STG_DIR", "{}").getString("path"));

        Bundle meta = new Bundle();
        meta.putInt("GAME_REGION", 86);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        // Meta-data is read by type: "int" returns 86, while no type returns an empty object.
        assertEquals(86, LuaVm.sync("GET_MANIFEST_META_DATA", "{\"type\":\"int\",\"key\":\"GAME_REGION\"}").getInt("value"));
        assertEquals("{}", LuaVm.sync("GET_MANIFEST_META_DATA", "{\"key\":\"GAME_REGION\"}").toString());

        // The version is looked up by SDK name, and an unknown name gives "".
        assertEquals("2.0.65.1", LuaVm.sync("GET_SDK_VERSION_NAME", "{\"name\":\"FENVEVIO\"}").getString("value"));
        assertEquals("", LuaVm.sync("GET_SDK_VERSION_NAME", "{\"name\":\"UNITYSDK\"}").getString("value"));
        // The SDK info map names the class for each vendor SDK, and the SHARE ability lists the
        // single SDK that offers it.
        assertEquals("com.torbenix.unisdk.umeng.VendorSDK", LuaVm.sync("GET_SDK_INFOS", "{}").getJSONObject("UMENG").getString("class"));
        assertEquals("[\"UMENG\"]", LuaVm.sync("UNISDK_GET_ABILITY", "{\"ability\":\"SHARE\"}").getJSONArray("sdks").toString());
        assertEquals("true", LuaVm.sync("HAS_PKG_INSTALLED", "{\"pkgName\":\"com.Selberix.lxqw\"}").getString("value"));
        assertEquals("false", LuaVm.sync("HAS_PKG_INSTALLED", "{\"pkgName\":\"com.example.none\"}").getString("value"));
        assertTrue(LuaVm.sync("IS_SUPPORT_HARDWARE_INFO", "{}").getBoolean("value"));
        // No display cutout is set, so the top safe inset is 0.
        assertEquals(0, LuaVm.sync("GET_CUTOUT_INFO", "{}").getJSONObject("value").getJSONObject("safe_inset").getInt("top"));
        // no Google Play services on the device: no advertising id
        assertFalse(LuaVm.sync("GET_GOOGLE_ADVERTISING_ID", "{}").has("value"));
        // The async form does answer, with an empty value.
        LuaVm.async("GET_GOOGLE_ADVERTISING_ID", 33, "{}");
        assertEquals("", LuaVm.answer(33).optString("value"));
        // An unknown call type and input that is not JSON both give null instead of an object.
        assertNull(LuaVm.sync("NO_SUCH_TYPE", "{}"));
        assertNull(LuaVm.sync("GET_UUID", "not json"));
    }

    @Test
    public void gpuInfoComesFromTheGlThreadWithoutHoldingTheCaller() throws Exception {
        AppHost.startAgreed();
        // The call is made directly with no answer logged yet, because the result waits on the GL
        // thread while the caller returns.
        LuaCall.async_call("GET_GPU_INFO", 31, "{}", null);
        assertNull(LuaVm.last("ASYNC_CALL", 31));

        // the GL device reports its strings to the renderer of the surface added to the window
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        GLSurfaceView surface = null;
        for (Object v : (List<?>) views.get(windows)) {
            surface = v instanceof GLSurfaceView ? (GLSurfaceView) v : surface;
        }
        Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        // The proxy GL10 answers every call with "GL " plus its first argument, so
        // glGetString(GL_RENDERER) yields "GL " followed by that constant's number.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> "GL " + args[0]);
        ((GLSurfaceView.Renderer) renderer.get(surface)).onSurfaceCreated(gl, null);
        // Idling delivers the answer that the renderer callback produced.
        AppHost.idle(0);
        JSONObject gpu = LuaVm.answer(31);
        assertEquals("GL " + GL10.GL_RENDERER, gpu.getString("model"));
        assertEquals("GL " + GL10.GL_VENDOR, gpu.getString("vendor"));

        LuaVm.async("GET_GPU_INFO", 32, "{}");
        // A second call answers with the same JSON as the first, without another surface callback.
        assertEquals(gpu.toString(), LuaVm.answer(32).toString());
    }

    @Test
    public void keystorePerServiceAndLogSwitch() throws Exception {
        AppHost.startAgreed();
        // Keys are kept per service, so "slot" holds 3 under save and 9 under login.
        LuaVm.invoke("KEYSTORE_SET", "{\"service\":\"save\",\"key\":\"slot\",\"value\":\"3\"}");
        LuaVm.invoke("KEYSTORE_SET", "{\"service\":\"save\",\"key\":\"name\",\"value\":\"hero\"}");
        LuaVm.invoke("KEYSTORE_SET", "{\"service\":\"login\",\"key\":\"slot\",\"value\":\"9\"}");
        assertEquals("3", LuaVm.sync("KEYSTORE_GET", "{\"service\":\"save\",\"key\":\"slot\"}").getString("value"));
        assertEquals("9", LuaVm.sync("KEYSTORE_GET", "{\"service\":\"login\",\"key\":\"slot\"}").getString("value"));
        // Deleting one key leaves the other keys of that service.
        LuaVm.invoke("KEYSTORE_DELETE", "{\"service\":\"save\",\"key\":\"slot\"}");
        assertFalse(LuaVm.sync("KEYSTORE_GET", "{\"service\":\"save\",\"key\":\"slot\"}").has("value"));
        assertEquals("hero", LuaVm.sync("KEYSTORE_GET", "{\"service\":\"save\",\"key\":\"name\"}").getString("value"));
        // Clearing one service leaves the other services untouched.
        LuaVm.invoke("KEYSTORE_CLEAR", "{\"service\":\"save\"}");
        assertFalse(LuaVm.sync("KEYSTORE_GET", "{\"service\":\"save\",\"key\":\"name\"}").has("value"));
        assertEquals("9", LuaVm.sync("KEYSTORE_GET", "{\"service\":\"login\",\"key\":\"slot\"}").getString("value"));

        // OPEN_LOG with is_open true turns on logging under the FenveVio tag; OPEN_LOG with {}
        // turns it off, so level 2 is never logged.
        LuaVm.invoke("OPEN_LOG", "{\"is_open\":true}");
        LuaVm.invoke("LOG_PARAMS", "{\"lv\":1}");
        LuaVm.invoke("OPEN_LOG", "{}");
        LuaVm.invoke("LOG_PARAMS", "{\"lv\":2}");
        String logged = ShadowLog.getLogsForTag("FenveVio").toString();
        assertTrue(logged.contains("log params: {\"lv\":1}"));
        assertFalse(logged.contains("log params: {\"lv\":2}"));
    }
}
