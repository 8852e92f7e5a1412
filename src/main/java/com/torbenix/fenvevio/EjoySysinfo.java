/*
 * Answers device, app and identifier queries through static methods that mostly wrap one lookup in
 * a JSONObject, usually under the key "value". Each method catches and prints its exceptions, so a
 * caller gets a partial or empty object instead of an error. Most methods take their context from
 * FenveVio's shared instance. init starts two background lookups, the Google advertising id and
 * the OAID, whose results land in static fields read by later getters, so those getters can return
 * null until the lookups finish. A pending advertising-id request is answered by EjoyTimer's
 * 3-second timeout or by the end of the lookup, whichever comes first, and the answer goes back
 * through LuaCall.onAsyncCallResponse.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.torbenix.fenvevio.cutout.CutoutGetter;
import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.utils.AsyncCallback;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.GoogleAdIdClient;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.OAIDUtil;
import com.torbenix.fenvevio.utils.SimulatorUtil;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.privacy.AgreementCheck;
import com.torbenix.ut.device.UTDevice;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoySysinfo {
    private static final String TAG = "EjoySysinfo";

    /**
     * Preference key under which getUuid persists its generated UUID.
     */
    private static final String SP_KEY_UUID = "ejoy_uuid";
    /**
     * Written by the background task started in prepareOAID; it stays null until that task
     * completes, and always on API levels below 26.
     */
    private static String oaid;

    /**
     * Call this early, so the background lookups have time to fill the static fields before
     * getters read them; the user agent returned here is discarded.
     */
    public static void init(Context ctx) {
        preloadGoogleAdvertisingId(ctx);
        DeviceInfoUtil.getUserAgent(ctx);
        prepareOAID(ctx);
    }

    public static void openUrl(JSONObject json, byte[] p) {
        try {
            String url = json.getString("url");
            Uri uri = Uri.parse(url);
            String target = uri != null && TextUtils.isEmpty(uri.getScheme()) ? "http://" + url : url;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            FenveVio.getInstance().getCtx().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject canOpenUrl(JSONObject json) {
        long begin = System.currentTimeMillis();
        PackageManager packageManager = FenveVio.getInstance().getCtx().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If "url" is missing, the intent keeps no data and the query below runs on a bare
        // ACTION_VIEW intent.
        try {
            intent.setData(Uri.parse(json.getString("url")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // "value" is true when at least one activity can handle the url; the elapsed milliseconds
        // are then logged.
        boolean res = resolveInfoList.size() > 0;
        JSONObject ret = new JSONObject();
        try {
            ret.put("value", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("canOpenUrl cost time: " + (System.currentTimeMillis() - begin));
        return ret;
    }

    /**
     * Returns the hashed id built by getDeviceID, not DeviceInfoUtil.getDeviceId as deviceId()
     * does; on any failure the object is empty.
     */
    public static JSONObject getDeviceWithAndroidId(JSONObject json, byte[] p) {
        JSONObject info = new JSONObject();
        try {
            String deviceid = getDeviceID(FenveVio.getInstance().getCtx());
            info.put("value", deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject deviceId() {
        JSONObject resp = new JSONObject();
        String deviceid = DeviceInfoUtil.getDeviceId(FenveVio.getInstance().getCtx());
        try {
            resp.put("value", deviceid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Concatenates Build board, brand, the configured "deviceid_compat_cpu" string (empty when
     * absent, as optString gives), device, manufacturer, model and product with the Android id,
     * then turns the MD5 digest into 32 uppercase hex characters.
     */
    private static String getDeviceID(Context ctx) throws NoSuchAlgorithmException {
        String cpuABICompat = SDKProxy.getInstance().getConfig().optString("deviceid_compat_cpu");
        LogUtil.i("cpuABICompat: " + cpuABICompat);
        String deviceInfo = Build.BOARD + Build.BRAND + cpuABICompat + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        String deviceString = deviceInfo+ DeviceInfoUtil.getAndroidId(ctx);
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(deviceString.getBytes(), 0, deviceString.length());
        byte[] md5Data = messageDigest.digest();
        String result = new String();
        for (int i = 0; i < md5Data.length; i++) {
            // Masking makes the byte unsigned: byte -1 becomes 255 and gives "ff", while byte 10
            // is at most 0xF and gets a leading "0", giving "0a", so every byte adds exactly two
            // characters.
            int temp = md5Data[i] & 0xFF;
            if (temp <= 0xF) {
                result += "0";
            }
            result += Integer.toHexString(temp);
        }
        return result.toUpperCase(Locale.ENGLISH);
    }

    /**
     * GLES20.glGetString reads from the GL context that is current on the calling thread, so the
     * result depends on which thread calls this.
     */
    public static JSONObject getOpenGLInfo(JSONObject json, byte[] p) {
        JSONObject json1 = new JSONObject();
        try {
            json1.put("version", GLES20.glGetString(GLES20.GL_VERSION));
            json1.put("vendor", GLES20.glGetString(GLES20.GL_VENDOR));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json1;
    }

    public static JSONObject getMemory(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            // "Total" holds whatever DeviceInfoUtil.getTotalMemory reports; on failure the object
            // is empty.
            json.put("Total", DeviceInfoUtil.getTotalMemory(ctx));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getStorage(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("availableInternalStorage", DeviceInfoUtil.getAvailableInternalStorageSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * If one size lookup throws, the keys after it are missing while those already added stay.
     */
    public static JSONObject getStorageInfo(Context ctx) {
        JSONObject json = new JSONObject();
        try {
            json.put("internal_total_storage_size", DeviceInfoUtil.getInternalStorageSize());
            json.put("internal_available_storage_size", DeviceInfoUtil.getAvailableInternalStorageSize());
            json.put("external_total_storage_size", DeviceInfoUtil.getExternalStorageSize());
            json.put("external_available_storage_size", DeviceInfoUtil.getAvailableExternalStorageSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    public static JSONObject getScreen(JSONObject json, byte[] p) {
        JSONObject json1 = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            json1.put("width", DeviceInfoUtil.getScreenWidth(activity));
            json1.put("height", DeviceInfoUtil.getScreenHeight(activity));
            json1.put("scale", DeviceInfoUtil.getDensity(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json1;
    }

    /**
     * Copies DeviceInfoUtil's battery snapshot unchanged; the charge fraction is level over scale,
     * e.g. level 45 of scale 100 is 45 percent.
     */
    public static JSONObject getBattery() {
        JSONObject json = new JSONObject();
        try {
            DeviceInfoUtil.BatteryInfo info = DeviceInfoUtil.getBatteryInfo();
            json.put("level", info.level);
            json.put("scale", info.scale);
            json.put("status", info.status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Numeric network type under "type"; getNetworkTypeName gives the readable form under "name".
     */
    public static JSONObject getNetworkType() {
        JSONObject json = new JSONObject();
        int networkType = DeviceInfoUtil.getNetworkType(FenveVio.getInstance().getCtx());
        try {
            json.put("type", networkType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getNetworkTypeName() {
        JSONObject json = new JSONObject();
        String networkTypeName = DeviceInfoUtil.getNetworkTypeName(FenveVio.getInstance().getCtx());
        try {
            json.put("name", networkTypeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getAppName() {
        JSONObject json = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            json.put("value", DeviceInfoUtil.getAppName(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getAppVersionCode() {
        JSONObject json = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            json.put("value", DeviceInfoUtil.getAppVersionCode(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getAppVersionName() {
        JSONObject json = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            json.put("value", DeviceInfoUtil.getAppVersionName(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getOSVersion() {
        JSONObject json = new JSONObject();
        try {
            json.put("value", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getModel() {
        JSONObject json = new JSONObject();
        try {
            // A null Build field becomes "", so "value" is always present.
            json.put("value", Build.MODEL == null ? "" : Build.MODEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getBrand() {
        JSONObject json = new JSONObject();
        try {
            json.put("value", Build.BRAND == null ? "" : Build.BRAND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getPackageName() {
        JSONObject json = new JSONObject();
        Context ctx = FenveVio.getInstance().getCtx();
        try {
            String packageName = ctx.getPackageName();
            json.put("value", packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Cache for getUtdidWithContext; only a non-empty value short-circuits later calls.
     */
    private static String sCachedUtdid = null;

    /**
     * First tries the getUtdid method of the external UTDevice class by reflection, so that class
     * is used only when it is present; any Throwable, such as a missing class or method, falls
     * back to the bundled UTDevice. A null or empty reflected result is returned as is and, since
     * it fails the isEmpty check, is looked up again on the next call.
     */
    private static String getUtdidWithContext(Context ctx) {

        if (!TextUtils.isEmpty(sCachedUtdid)) {
            return sCachedUtdid;
        }
        try {
            Class<?> cls = Class.forName("cn.melbenex.sdk.ta.utdid2.device.UTDevice");
            Method method = cls.getDeclaredMethod("getUtdid", Context.class);
            String out = (String)method.invoke(null, ctx);
            LogUtil.i(TAG, "get utdid from JF:" + out);
            sCachedUtdid = out;
            return out;
        } catch (Throwable exp) {
            LogUtil.w(TAG, "Failed to get utdid from throwable= " + exp.getMessage());
        }

        sCachedUtdid = UTDevice.getUtdid(ctx);
        LogUtil.i(TAG, "get utdid from fenvevio:" + sCachedUtdid);
        return sCachedUtdid;
    }

    public static String getUtdid() {
        // Returns "" until the privacy agreement is accepted, so no id is read or cached before
        // then.
        if (!AgreementCheck.getInstance().hasAgreed()) {
            LogUtil.w(TAG, "get utdid empty, before AgreementCheck");
            return "";
        } else {
            return getUtdidWithContext(FenveVio.getInstance().getCtx());
        }
    }

    private static void prepareOAID(Context ctx) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }

        // The lookup runs on AsyncTask's shared pool so the caller does not wait; getOAID returns
        // null until it completes.
        if (oaid == null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable(){
                @Override
                public void run() {
                    oaid = OAIDUtil.getOAID(ctx);
                }
            });
        }
    }

    public static String getOAID() {
        return oaid;
    }

    public static String getUuid() {
        // Generated once and persisted, so later calls return the stored value for as long as it
        // is non-empty.
        String uuid = EjoyPreference.getString(SP_KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            EjoyPreference.setString(SP_KEY_UUID, uuid);
        }
        return uuid;
    }

    private static String sGoogleAdvertisingId;
    /**
     * Holds at most one pending request, answered and cleared by the completion runnable in
     * preloadGoogleAdvertisingId.
     */
    private static AsyncCallback sGoogleAdvertisingIdCallback;
    /**
     * Set true only once, by whichever of the timeout or the lookup finishes first.
     */
    private static boolean sHasCheckedGAID;

    /**
     * Null until the background lookup succeeds.
     */
    public static String getGoogleAdvertisingId() {
        LogUtil.i(TAG, "google advertising id: " + sGoogleAdvertisingId);
        return sGoogleAdvertisingId;
    }

    /**
     * Answers Lua callback cbid with the id under "value", or "" on failure. If the check is
     * already done, the answer is sent at once on the caller's thread; otherwise the callback is
     * stored and answered later from the timer or the lookup thread. A second call before the
     * check replaces the stored callback, so the earlier cbid gets no response.
     */
    public static void getGoogleAdvertisingIdAysnc(final int cbid) {
        AsyncCallback callback = new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("value", sGoogleAdvertisingId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("value", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
            }
        };

        // Shares its lock with the completion runnable, so a callback cannot be stored after the
        // pending callback has been delivered and then be left unanswered.
        synchronized (EjoySysinfo.class) {
            if (sHasCheckedGAID) {
                callback.onSuccess(sGoogleAdvertisingId);
            } else {
                sGoogleAdvertisingIdCallback = callback;
            }
        }
    }

    public static JSONObject getCutoutInfo() {
        LogUtil.i(TAG, "getCutoutInfo");
        // CutoutInfo.toJson turns the platform cutout result into the response object.
        CutoutInfo info = CutoutGetter.getInstance().getCutoutInfo(FenveVio.getInstance().getCtx());
        return CutoutInfo.toJson(info);
    }

    public static JSONObject getWifiInfo() {
        JSONObject resp = new JSONObject();
        Activity activity = FenveVio.getInstance().getCtx();
        try {
            resp.put("ssid", DeviceInfoUtil.getWifiSSID(activity));
            resp.put("speed", DeviceInfoUtil.getWifiSpeed(activity));
        } catch (Exception e) {
            // Unlike most methods here, a failure is logged through LogUtil.e instead of printed,
            // and the object keeps any keys already added.
            LogUtil.e(TAG, "getWifiInfo failed:" + e.getMessage());
        }
        return resp;
    }

    public static JSONObject getDeviceStaticInfo() {

        long ts = System.currentTimeMillis();
        LogUtil.i(TAG, "getDeviceStaticInfo begin");

        JSONObject info = new JSONObject();
        Context ctx = FenveVio.getInstance().getCtx();
        // One try block covers every put, so the first exception skips all remaining keys while
        // keys added earlier are kept. "ut" is "" before the agreement is accepted, and "oaid" is
        // null on API levels below 26 or before the background lookup ends.
        try {

            info.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            info.put("width", DeviceInfoUtil.getScreenWidth(ctx));    // 屏幕宽
            info.put("height", DeviceInfoUtil.getScreenHeight(ctx));   // 屏幕高
            info.put("brand", Build.BRAND);     // 品牌
            info.put("model", Build.MODEL);        // 型号
            info.put("simulatorjaq", SimulatorUtil.isSimulator());    // 是否模拟器
            info.put("dp", DeviceInfoUtil.getDensity(ctx));
            info.put("sdkver", "2.0.65.1");
            info.put("boot", DeviceInfoUtil.getBootTime());  // 启动时长
            info.put("ut", EjoySysinfo.getUtdid());
            info.put("oaid", EjoySysinfo.getOAID());  //安卓O或以上，需要oaid
            info.put("cpu", DeviceInfoUtil.getFullCpuInfo());  // cpu关键信息
            info.put("cpu_model", DeviceInfoUtil.getCpuModel());     // cpu_model
            info.put("cpu_max_freq", DeviceInfoUtil.getCPUMaxFreqKHz()); //最大频率
            info.put("acc", DeviceInfoUtil.getAccessStatus(ctx)); //是否开启无障碍服务
            info.put("mod", DeviceInfoUtil.checkParamMod());   //是否开发者模式
            info.put("qe", DeviceInfoUtil.isQemu());
            info.put("adb", DeviceInfoUtil.getADBStatus(ctx));    //是否开启adb
            info.put("appins",DeviceInfoUtil.getCurrentAppInstallTime(ctx));  //应用安装时间
            info.put("useragent", DeviceInfoUtil.getUserAgent(ctx));//获取user agent
            info.put("xp", DeviceInfoUtil.isXposedInstall()); //是否有xp框架
            info.put("sysins",DeviceInfoUtil.getSysInstallTime(ctx));  //系统安装时间
            info.put("cores", DeviceInfoUtil.getNumCores());   //核心数
            info.put("mt", Build.MANUFACTURER);     //手机生产厂商
            info.put("app_version", DeviceInfoUtil.getAppVersionName(ctx));  // app版本
            info.put("app_version_code", DeviceInfoUtil.getAppVersionCode(ctx));  // app版本
            info.put("pkg_name", ctx.getPackageName());   // 包名
            info.put("app_name", DeviceInfoUtil.getAppName(ctx));  // app名称
            info.put("cid", DeviceInfoUtil.getCpuID());       //cpu id
            info.put("rt",DeviceInfoUtil.isDeviceRooted());      //root
            info.put("android_id", DeviceInfoUtil.getAndroidId(ctx));      //android id
            info.put("ds_ch_id", DeviceInfoUtil.getDSChannelId(ctx));  // 渠道号
            info.put("ds_sub_ch_id", DeviceInfoUtil.getDSSubChannelId(ctx));  // 子渠道号
            info.put("country", DeviceInfoUtil.getCountry(ctx));  // 国家
            info.put("language", DeviceInfoUtil.getLanguage(ctx));  // 语言
            info.put("language_script", DeviceInfoUtil.getScript(ctx));  // 语言脚本
            info.put("time_zone", DeviceInfoUtil.getTimeZone());  // 时区
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "getDeviceStaticInfo end cost=" + (System.currentTimeMillis() - ts));
        return info;
    }

    private static void preloadGoogleAdvertisingId(Context ctx) {
        // The context is held weakly so the background task does not keep it alive.
        WeakReference<Context> ctxRef = new WeakReference<>(ctx);
        // read Google Advertising Id on a background thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // Runs from both the 3-second timer and the end of the lookup; the double check of
                // sHasCheckedGAID under the class lock lets only the first run deliver. If the
                // lookup takes 5 seconds, the timer run at 3 seconds finds no id and calls onFail;
                // the later run does nothing, but sGoogleAdvertisingId is still set for later
                // getters.
                final Runnable callbackRunnbable = new Runnable() {
                    @Override
                    public void run() {
                        if (!sHasCheckedGAID) {
                            synchronized (EjoySysinfo.class) {
                                if (!sHasCheckedGAID) {
                                    sHasCheckedGAID = true;
                                    if (sGoogleAdvertisingIdCallback != null) {
                                        if (!TextUtils.isEmpty(sGoogleAdvertisingId)) {
                                            sGoogleAdvertisingIdCallback.onSuccess(sGoogleAdvertisingId);
                                        } else {
                                            sGoogleAdvertisingIdCallback.onFail(-1, null);
                                        }
                                        sGoogleAdvertisingIdCallback = null;
                                    }
                                }
                            }
                        }
                    }
                };

                // answer a pending request after 3 seconds even if the id lookup has not finished
                EjoyTimer.timer_once(3000L, new EjoyTimer.TimerCallback() {
                    @Override
                    public void run() {
                        callbackRunnbable.run();
                    }
                });

                Context ctx = ctxRef.get();
                // The do/while(false) lets a collected context break out and skip the lookup,
                // while the callback below still runs.
                do {
                    if (ctx == null) {
                        break;
                    }
                    try {
                        sGoogleAdvertisingId = GoogleAdIdClient.getAdvertisingIdInfo(ctx).getId();
                    } catch (Exception e) {
                        // Google advertising id is not available
                        e.printStackTrace();
                    }
                } while (false);

                // If the lookup ends within 3 seconds, the pending request is answered here and
                // the later timer run finds the flag set and does nothing.
                callbackRunnbable.run();
            }
        });
    }

    /**
     * "value" holds the string "true" or "false", not a JSON boolean.
     */
    public static JSONObject hasPkgInstalled(Context ctx, String pkg){
        boolean res = DeviceInfoUtil.hasPkgInstalled(ctx, pkg);
        JSONObject json = new JSONObject();
        try {
            json.put("value", String.valueOf(res));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
