package com.torbenix.unisdk.jf;

import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.LuaCall;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game's (Lua's) side of the JF channel in tests, and the time that passes for the SDK. */
final class JfGame {
    private JfGame() {
    }

    /** UNISDK_CAST on JF. */
    static void cast(String type, String params) throws JSONException {
        LuaCall.invoke("UNISDK_CAST", new JSONObject(params).put("channel", "JF").put("type", type).toString(), null);
        AppHost.idle(0);
    }

    /** The SDK's timers (store every 10 s, send every 30 s and 2 min) see this much time pass. */
    static void pass(int seconds) {
        AppHost.idle(100);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        AppHost.idle(100);
    }

    /** Lets time pass in steps of seconds until done: the SDK's timers may start a little late. */
    static void passUntil(int seconds, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 5 && !done.call(); i++) {
            pass(seconds);
            for (int j = 0; j < 100 && !done.call(); j++) {
                AppHost.idle(20);
            }
        }
        assertTrue(done.call());
    }

    /** Waits up to 20 s of wall time for what the SDK's threads do (a busy machine is slow). */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            AppHost.idle(20);
        }
        assertTrue(done.call());
    }
}
