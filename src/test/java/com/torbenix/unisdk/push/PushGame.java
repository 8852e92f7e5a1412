package com.torbenix.unisdk.push;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.LuaCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The game's (Lua's) side of the PUSH channel in tests: its unisdk calls and the events it got. */
final class PushGame {
    private static int sCbid = 100;

    private PushGame() {
    }

    /** UNISDK_ASYNC_CALL on PUSH; the answer Lua got, or null when none came. */
    static String async(String type, String params) throws JSONException {
        int cbid = ++sCbid;
        LuaCall.async_call("UNISDK_ASYNC_CALL", cbid, call(type, params), null);
        AppHost.idle(0);
        String prefix = "[to Lua] ASYNC_CALL " + cbid + " ";
        List<String> lines = AppHost.printed(prefix);
        return lines.isEmpty() ? null : lines.get(0).substring(prefix.length());
    }

    /** UNISDK_CAST on PUSH. */
    static void cast(String type, String params) throws JSONException {
        LuaCall.invoke("UNISDK_CAST", call(type, params), null);
        AppHost.idle(0);
    }

    /** The PUSH events Lua got so far, each as "TYPE body". */
    static List<String> events() throws JSONException {
        List<String> events = new ArrayList<String>();
        for (String line : AppHost.printed("[to Lua] UNISDK_EVENT 4 ")) {
            JSONObject event = new JSONObject(line.substring("[to Lua] UNISDK_EVENT 4 ".length()));
            if ("PUSH".equals(event.getString("channel"))) {
                events.add(event.getString("type") + " " + event.getJSONObject("body"));
            }
        }
        return events;
    }

    static String lastEvent() throws JSONException {
        List<String> events = events();
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private static String call(String type, String params) throws JSONException {
        return new JSONObject(params).put("channel", "PUSH").put("type", type).toString();
    }
}
