/*
 * Checks that each UNISDK_* Lua call reaches the SDKProxy adapter registered under the call's
 * channel field, with the arguments that adapter method receives. A dynamic proxy records every
 * method name and its arguments, and reflection puts it into SDKProxy's private proxies map under
 * TEST. Calls that name a channel with no adapter are dropped and leave the record unchanged.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.Selberix.lxqw.AppHost;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LuaUnisdkTest {

    @Test
    @SuppressWarnings("unchecked")
    public void unisdkCallsReachTheAdapterNamedByChannel() throws Exception {
        AppHost.startServer();
        Activity main = AppHost.startReady().activity();
        LuaVm.invoke("UNISDK_INIT", "{}");
        // The init result arrives asynchronously on UNISDK_EVENT with cbid 5, so the test polls
        // for it before checking it.
        AppHost.waitFor(() -> LuaVm.last("UNISDK_EVENT", 5) != null);
        assertEquals("{\"succ\":true,\"channel\":\"ALL\"}", LuaVm.last("UNISDK_EVENT", 5));

        // an adapter under the channel name TEST that records what reaches it
        final List<String> calls = new ArrayList<String>();
        SDKProxyInterface adapter = (SDKProxyInterface) Proxy.newProxyInstance(SDKProxyInterface.class.getClassLoader(),
                new Class<?>[] {SDKProxyInterface.class}, (proxy, method, args) -> {
                    // Replacing the activity's toString with "main" keeps the recorded strings
                    // independent of the activity's identity hash.
                    calls.add(method.getName() + Arrays.deepToString(args).replace(main.toString(), "main"));
                    // Only jsonSyncCall returns a value, and UNISDK_SYNC_CALL passes it back as
                    // its result; every other method returns null.
                    return method.getName().equals("jsonSyncCall") ? "{\"lv\":30}" : null;
                });
        // The test depends on the private field name "proxies", so renaming that field breaks the
        // test at run time.
        Field proxies = SDKProxy.class.getDeclaredField("proxies");
        proxies.setAccessible(true);
        ((Map<String, SDKProxyInterface>) proxies.get(SDKProxy.getInstance())).put("TEST", adapter);

        LuaVm.invoke("UNISDK_LOGIN", "{\"channel\":\"TEST\",\"params\":{\"auto\":true}}");
        LuaVm.invoke("UNISDK_PAY", "{\"channel\":\"TEST\",\"orderId\":\"o-17\",\"params\":{\"price\":6}}");
        LuaVm.invoke("UNISDK_SET_PLAYER_INFO", "{\"channel\":\"TEST\",\"type\":\"enter\",\"params\":{\"role\":\"r1\"}}");
        LuaVm.invoke("UNISDK_CAST", "{\"channel\":\"TEST\",\"type\":\"share\",\"url\":\"u\"}");
        LuaVm.async("UNISDK_ASYNC_CALL", 121, "{\"channel\":\"TEST\",\"type\":\"bind\",\"phone\":\"1\"}");
        assertEquals("{\"lv\":30}", LuaVm.sync("UNISDK_SYNC_CALL", "{\"channel\":\"TEST\",\"type\":\"level\"}").toString());
        LuaVm.invoke("UNISDK_LOGOUT", "{\"channel\":\"TEST\"}");
        LuaVm.invoke("UNISDK_EXIT", "{\"channel\":\"TEST\"}");
        // The expected order is the order of the calls. Cast and the JSON calls get the type, then
        // the fields left after channel and type are removed, then a trailing null; the async call
        // also gets its cbid, 121.
        assertEquals(Arrays.asList("login[main, {\"auto\":true}]", "pay[main, o-17, {\"price\":6}]",
                "setPlayerInfo[main, enter, {\"role\":\"r1\"}]", "jsonCast[share, {\"url\":\"u\"}, null]",
                "jsonAsyncCall[bind, 121, {\"phone\":\"1\"}, null]", "jsonSyncCall[level, {}, null]",
                "logout[main, null]", "exit[main]"), calls);

        // no adapter under that channel: dropped
        LuaVm.invoke("UNISDK_LOGIN", "{\"channel\":\"NONE\",\"params\":{}}");
        // With no adapter for NONE the sync call returns null, and the record still holds 8
        // entries.
        assertNull(LuaVm.sync("UNISDK_SYNC_CALL", "{\"channel\":\"NONE\",\"type\":\"level\"}"));
        assertEquals(8, calls.size());
    }
}
