/*
 * Assembles one analytics event from an event key and a string map. It stamps the time, app id and
 * source, and fills an EnvInfo block with the run id plus client, channel, account and device JSON
 * taken from the SdkComponents singleton. create consumes the caller's map: time, runid and the
 * account keys are removed before the leftovers become params. net, ip, latitude, longitude and
 * uuid are removed only afterwards by buildInfo, so they land in both params and devInfo. Gson
 * then writes the @Expose fields under their short serialized names.
 */
package cn.melbenex.sdk.event;

import android.text.TextUtils;

import cn.melbenex.sdk.core.SdkComponents;
import cn.melbenex.sdk.device.info.EnvironmentInfo;
import cn.melbenex.sdk.device.info.GameInfo;
import cn.melbenex.sdk.utils.GsonProvider;

import cn.dallevan.aclog.log.NGLog;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {

    private static NGLog LOG = NGLog.createNGLog(EventRecord.class.getName());

    /**
     * Epoch milliseconds: the creation time, unless the map carries a non-empty time entry.
     */
    @Expose
    @SerializedName(value = "time")
    private long time;

    @Expose
    @SerializedName(value = "appId")
    private String appId;

    @Expose
    @SerializedName(value = "src")
    private String source;

    @Expose
    @SerializedName(value = "event")
    private String eventName;

    /**
     * Leftover map entries; values that parse as JSON objects are nested and the rest are kept as
     * strings.
     */
    @Expose
    @SerializedName(value = "params")
    private JsonObject params;

    @Expose
    @SerializedName(value = "envInfo")
    private EnvInfo envInfo;

    /**
     * The map must be mutable because entries are removed from it. The asserts only run when
     * assertions are enabled, so otherwise a null map fails at the first remove.
     */
    public static EventRecord create(String key, Map<String, String> values) {
        assert key != null;
        assert values != null;


        EventRecord r = new EventRecord();
        r.time = System.currentTimeMillis();
        r.appId = GameInfo.getGameId();
        r.source = GameInfo.getBizSrc();
        r.eventName = key;
        r.envInfo = new EnvInfo();

        r.envInfo.runId = EnvironmentInfo.getRunUuid();
        // A non-numeric time value makes Long.parseLong throw NumberFormatException out of create.
        String eventTime = values.remove("time");
        if (!TextUtils.isEmpty(eventTime)) {
            r.time = Long.parseLong(eventTime);
        }

        // The lower-case runid key overrides the run id taken from EnvironmentInfo.
        String runId = values.remove("runid");
        if (!TextUtils.isEmpty(runId)) {
            r.envInfo.runId = runId;
        }


        r.envInfo.gmInfo = GsonProvider.toJsonObject(SdkComponents.getInstance().getClientInfo().toJson());

        r.envInfo.chInfo = GsonProvider.toJsonObject(SdkComponents.getInstance().getChannelInfo().toJson());


        JSONObject extend = new JSONObject();

        //账号信息
        String account = values.remove("accountId");
        // Account fields are copied only when accountId is present. An absent companion key yields
        // null from remove, and org.json put with a null value stores nothing, so extend keeps
        // only the keys supplied.
        if (account != null) {
            try {
                extend.put("accountId", account);
                extend.put("personId", values.remove("personId"));
                extend.put("ucid", values.remove("ucid"));
                extend.put("chUserType", values.remove("chUserType"));
                extend.put("chuid", values.remove("chuid"));

            } catch (JSONException e) {
                LOG.e(e);
            }

        }
        // Global account info is used only for sdk.role events with no accountId; for example, key
        // sdk.role.login with an empty map gets the AccountInfo JSON.
        if (extend.length() == 0 && key.startsWith("sdk.role")) {
            extend = SdkComponents.getInstance().getAccountInfo().toJson();
        }

        r.envInfo.accInfo = GsonProvider.toJsonObject(extend);

        Map<String, Object> extraContent = toObjectMap(values);
        // A fresh Gson with complex map keys enabled; its text is reparsed so params holds a
        // JsonObject tree.
        String rawText = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(extraContent);
        r.params = GsonProvider.toJsonObject(rawText);


        //设备信息
        JSONObject deviceInfo;
        deviceInfo = buildInfo(key, values);

        r.envInfo.devInfo = GsonProvider.toJsonObject(deviceInfo);


        return r;
    }


    private static Map<String, Object> toObjectMap(Map<String, String> params) {
        Map<String, Object> objCopy = new HashMap<>();
        if (params == null) {
            return objCopy;
        }

        for (String key : params.keySet()) {
            String value = params.get(key);
            JsonObject objValue = parseJsonValue(value);
            if (objValue != null) {
                objCopy.put(key, objValue);
            } else {
                objCopy.put(key, value);
            }
        }

        return objCopy;
    }

    /**
     * Null or empty values return null, so they are stored as plain strings. Otherwise
     * GsonProvider.toJsonObject decides, and a null result also keeps the raw string.
     */
    private static JsonObject parseJsonValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return GsonProvider.toJsonObject(value);
    }

    /**
     * Takes toDeviceJson for startup and install events and toFullJson otherwise, then overlays
     * any non-empty net, ip, latitude, longitude and uuid values, removing each from the map. For
     * sdk.startup with net=wifi, the result is toDeviceJson plus net set to wifi.
     */
    private static JSONObject buildInfo(String eventKey, Map<String, String> values) {

        //创建JSON
        JSONObject deviceInfo;

        if (isStartupEvent(eventKey)) {
            //启动和安装事件使用单独的设备信息
            deviceInfo = SdkComponents.getInstance().getDeviceInfo().toDeviceJson();

        } else {
            deviceInfo = SdkComponents.getInstance().getDeviceInfo().toFullJson();
        }

        String netName = values.remove("net");
        if (!TextUtils.isEmpty(netName)) {
            try {
                deviceInfo.put("net", netName);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }

        String ip = values.remove("ip");
        if (!TextUtils.isEmpty(ip)) {
            try {
                deviceInfo.put("ip", ip);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }

        String latitude = values.remove("latitude");
        if (!TextUtils.isEmpty(latitude)) {
            try {
                deviceInfo.put("latitude", latitude);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }

        String longitude = values.remove("longitude");
        if (!TextUtils.isEmpty(longitude)) {
            try {
                deviceInfo.put("longitude", longitude);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }

        String uuid = values.remove("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            try {
                deviceInfo.put("uuid", uuid);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
        return deviceInfo;
    }


    /**
     * Exact matches only, so sdk.startup.extra counts as an ordinary event.
     */
    private static boolean isStartupEvent(String eventKey) {
        return !TextUtils.isEmpty(eventKey)
                && ("sdk.startup".equals(eventKey)
                || "sdk.install".equals(eventKey));
    }


    private static class EnvInfo {
        @Expose
        @SerializedName(value = "runId")
        private String runId;

        @Expose
        @SerializedName(value = "gmInfo")
        private JsonObject gmInfo;

        @Expose
        @SerializedName(value = "chInfo")
        private JsonObject chInfo;

        @Expose
        @SerializedName(value = "accInfo")
        private JsonObject accInfo;

        @Expose
        @SerializedName(value = "devInfo")
        private JsonObject devInfo;
    }
}
