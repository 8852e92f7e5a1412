/*
 * Reports push statistics through an AlicloudTracker that the constructor gets once from the
 * AlicloudTrackerManager for the host Application, and holds them in one lazily created instance.
 * a(Context) must run before a() returns anything but null. Each report method checks the switch
 * g, then the tracker c, then its own arguments; on any failure it logs through a and returns, and
 * otherwise it fills a string map and sends one custom hit. The arrival and transfer reports share
 * the start time e through c(), which flags isAlive once more than 3000 ms have passed since e was
 * first set.
 */
package com.alibaba.sdk.android.push.c;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.push.notification.f;
import com.alibaba.sdk.android.utils.AlicloudTracker;
import com.alibaba.sdk.android.utils.AlicloudTrackerManager;
import com.alibaba.sdk.android.utils.crashdefend.SDKMessageCallback;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    /**
     * Every rejected or dropped report is logged here at error level; nothing is thrown to the
     * caller.
     */
    private static AmsLogger a                     = AmsLogger.getLogger("MPS:ReportManager");

    /**
     * Set only inside a(Context) and read by a(), so it stays null until a(Context) has run once.
     */
    private static a_2 b                           = null;

    private Context f_3;
    /**
     * Stays null when the constructor returns early or the manager is null, and then every report
     * method logs "tracker is null" and sends nothing.
     */
    private AlicloudTracker c                      = null;
    private AlicloudTrackerManager d               = null;
    /**
     * Start time in milliseconds, where 0 means not yet set; the constructor sets it, or c() does
     * on its first call if the constructor returned early.
     */
    private long e                                 = 0;
    /**
     * Report switch that every report method reads first; a(boolean) changes it, and
     * a(SDKMessageCallback) does not look at it.
     */
    private boolean g                              = true; //默认是开着的

    /**
     * 构造方法
     * 
     * @param context 宿主应用的context，为空或不是Application时不进行初始化
     */
    private a_2(Context context) {
        // Returning here leaves f_3, c and d null and e at 0, so the instance still exists but
        // cannot report.
        if (context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        if (e == 0) {
            e = System.currentTimeMillis();
        }
        this.f_3 = context;
        d = AlicloudTrackerManager.getInstance((Application)context.getApplicationContext());
        if (d != null) {
            c = d.getTracker("push", "3.1.3");
        }
    }

    /**
     * Only reads the instance and never creates it, so callers must handle null before a(Context)
     * has been called.
     */
    public static a_2 a() {
        return b;
    }

    /**
     * Once the instance exists, later calls ignore their context, so a first call with a null or
     * non-Application context leaves the tracker null for as long as b holds that instance.
     */
    public static a_2 a(Context context) {
        if (b == null) {
            synchronized (a_2.class) {
                if (b == null) {
                    b = new a_2(context);
                }
            }
        }
        return b;
    }

    /**
     * 判断距首次记录的时间是否已超过3s
     */
    private boolean c() {
        // Example: if e was set at T, a call at T+2500 returns false and one at T+3001 returns
        // true; if e was still 0, this call sets it and returns false.
        if (e == 0) {
            e = System.currentTimeMillis();
            return false;
        } else {
            return System.currentTimeMillis() - e > 3000L;
        }
    }

    /**
     * 设置appKey，alicloudTracker会在上报中带上appKey
     */
    public final void a(String appKey) {
        if (c != null) {
            if (TextUtils.isEmpty(appKey)) {
                return;
            } else {
                c.setGlobalProperty("appKey", appKey);
            }
        } else {
            a.e("set appkey failed due to tracker is null");
        }
    }

    /**
     * 上报设备到达推送内容
     * 
     * @param type 仅接受 1 或 2
     */
    public final void a(String deviceId, String msgId, int type) {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        // Java overload resolution sends an int third argument here, so a time cost must be passed
        // as a long to reach the timing report.
        if (c != null) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(msgId)) {
                a.e("report push arrive failed due to invalid params");
                return;
            }
            // Any type other than 1 or 2 is rejected with the same invalid-params log as an empty
            // id.
            if (type == 2 || type == 1) {
                // Evaluation short-circuits, so f.a(f_3) is only called when fewer than 3 s have
                // passed and f_3 is set; a null f_3 counts as alive.
                boolean isAlive = c() || f_3 == null || f.a(f_3);
                Map<String, String> map = new HashMap<String, String>();
                map.put("deviceId", deviceId);
                map.put("msgId", msgId);
                map.put("type", String.valueOf(type));
                map.put("isAlive", String.valueOf(isAlive ? 1 : 0));
                c.sendCustomHit("biz_push_arrive", map);
            } else {
                a.e("report push arrive failed due to invalid params");
            }
        } else {
            a.e("report push arrive failed due to tracker is null");
        }
    }

    /**
     * 上报vip请求耗时
     * 
     * @param api 请求的接口名
     * @param timeCost 耗时，超过15000时按15000上报
     */
    public final void a(String api, String deviceId, long timeCost) {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        if (c != null) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(api) || timeCost <= 0) {
                a.e("report vip request time cost failed due to invalid params");
                return;
            }

            // Values above the cap are clamped before sending, e.g. 20000 is sent as 15000, while
            // 0 or a negative value was already rejected above.
            if (timeCost > 15000L) {
                timeCost = 15000L;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("api", api);
            c.sendCustomHit("perf_vip_request", timeCost, map);
        } else {
            a.e("report vip request time cost failed due to tracker is null");
        }
    }

    /**
     * 上报当前app跳转他方应用的统计
     * 
     * @param thirdAppPackageName 作为 sourceApp 上报
     */
    public final void a(String deviceId, String msgId, String thirdAppPackageName) {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        if (c != null) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(msgId)
                || TextUtils.isEmpty(thirdAppPackageName)) {
                a.e("report app transfer failed due to invalid params");
            } else {
                // Unlike the arrival report, isAlive here depends only on the 3 s check against e.
                boolean isAlive = c();
                Map<String, String> map = new HashMap<String, String>();
                map.put("deviceId", deviceId);
                map.put("msgId", msgId);
                map.put("sourceApp", thirdAppPackageName);
                map.put("isAlive", String.valueOf(isAlive ? 1 : 0));
                c.sendCustomHit("biz_app_transfer", map);
            }
        } else {
            a.e("report app transfer failed due to tracker is null");
        }
    }

    /**
     * 上报vip请求error
     * 
     * @param api 请求的接口名
     */
    public final void a(String errorCode, String errorMsg, String deviceId,
                        String api) {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        if (c != null) {
            // errorCode is not validated, so it is put into the map as given, even when empty or
            // null.
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(api)) {
                a.e("report vip request error failed due to invalid params");
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("deviceId", deviceId);
                map.put("errorCode", errorCode);
                map.put("errorMsg", errorMsg);
                map.put("api", api);
                c.sendCustomHit("err_vip_request", map);
            }
        } else {
            a.e("report vip request error failed due to tracker is null");
        }
    }

    public final void a(boolean enabled) {
        synchronized (a_2.class) {
            this.g = enabled;
        }
    }

    public final boolean a(SDKMessageCallback callback) {
        boolean result = false;
        if (d != null) {
            // Returns false without registering when the manager is null; otherwise it returns
            // whatever registerCrashDefend reports.
            result = d.registerCrashDefend("push", "3.1.3", 10, 5, callback);
        }
        return result;
    }

    public final void b() {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        if (c != null) {
            // This start event carries no properties, so a null map is passed.
            c.sendCustomHit("biz_active", null);
        } else {
            a.e("report sdk start failed due to tracker is null");
        }
    }

    public final void b(String errorCode, String errorMsg, String deviceId) {
        if (!g) {
            a.e("report switch turned off");
            return;
        }
        if (c != null) {
            if (errorMsg == null || TextUtils.isEmpty(errorMsg)) {
                a.e("report init error failed due to invalid params");
                return;
            }
            // A missing deviceId still lets the error be sent, with an empty string, while
            // errorCode again goes unchecked.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("deviceId", deviceId);
            map.put("errorCode", errorCode);
            map.put("errorMsg", errorMsg);
            c.sendCustomHit("err_init", map);
        } else {
            a.e("report init error failed due to tracker is null");
        }
    }
}
