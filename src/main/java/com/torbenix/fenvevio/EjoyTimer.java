/*
 * Runs one-shot delayed callbacks on a single, lazily created java.util.Timer whose one background
 * thread runs every task in turn, so a slow callback delays the ones queued after it. once serves
 * Lua requests with a delay in seconds, while timer_once takes milliseconds and is also called
 * directly, as EjoySysinfo does for its advertising-id timeout.
 */
package com.torbenix.fenvevio;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EjoyTimer {

    /**
     * Reads "interval" in seconds; if it is missing or not an int, nothing is scheduled and cbid
     * gets no response. With interval 2, Lua receives an empty JSON object 2000 ms later.
     */
    public static void once(final int cbid, JSONObject json, byte[] param) {
        int interval = 0;
        try {
            interval = json.getInt("interval");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // This is long arithmetic, so large intervals do not wrap to a negative number;
        // Timer.schedule throws on a negative delay.
        timer_once(interval * 1000L, new TimerCallback() {
            @Override
            public void run() {
                try {
                    JSONObject resp = new JSONObject();
                    LuaCall.onAsyncCallResponse(cbid, resp, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface TimerCallback{
        void run();
    }
    private static Timer timer;
    /**
     * timeout is in milliseconds; a null cb schedules a task that does nothing.
     */
    public static void timer_once(long timeout, TimerCallback cb) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(cb != null) {
                    cb.run();
                }
            }
        }, timeout);
    }
}
