/*
 * Connects a game's script layer to a DataCollector risk-control collector. vendorInit builds and
 * starts the collector, handing it this instance both in the builder and as its data loader.
 * jsonCast caches the values the game sends, then signals the collector with an event code. query
 * answers key lookups from those caches, from device helpers or from the raw cast JSON. Both
 * commitEvent overloads forward by reflection to a static method on another class and cache the
 * looked-up Method. vendorInit must run before jsonCast, because mDataCollector is null until
 * then.
 */
package com.torbenix.unisdk.security;

import android.app.Activity;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoySysinfo;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.gamesec.DataCollector;
import com.gamesec.GameDataLoader;
import com.gamesec.Uploader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏安全（JF风控）
 *
 */
public class VendorSDK extends SDKProxyBase implements Uploader, GameDataLoader {
    /** LUA 数据传递接口参数*/
    private static final String LUA_CAST_INIT = "CAST_SECURITY_INIT_DATA";
    private static final String LUA_CAST_UPDATE_DATA = "CAST_UPDATE_DATA";
    private static final String LUA_CAST_UPDATE_VANGUARD_CONFIG = "CAST_UPDATE_VANGUARD_CONFIG";
    /**
     * 作为JF风控内部上报和查询key
     *
     */
    private interface ENV_PARAM_KEY {
        static final String KEY_CHANNEL_ID = "channelId";
        static final String KEY_SUB_CHANNEL_ID = "subCh";
        static final String KEY_GAME_VERSION = "gameversion";
        static final String KEY_USER_ID = "userid";
        static final String KEY_GAMEID = "gameid";
        static final String KEY_REGION = "region";
        static final String KEY_PRODUCT = "product";
        static final String KEY_UTDID = "utdid";
        static final String KEY_VANGUARD_CONFIG = "vanguardConfig";
    }

    /**
     * Lua参数 key name
     */
    private static final String LUA_KEY_GAME_VERSION = "game_version";
    private static final String LUA_KEY_REGION = "region";
    private static final String LUA_KEY_UID = "uid";
    private static final String LUA_KEY_GAMEID = "gameid";
    private static final String LUA_KEY_PRODUCT = "product";
    /**
     * 事件码
     */
    private static final String EVENT_INTI = "init";
    private static final String EVENT_UPDATE = "update";
    private static final String EVENT_VANGUARD_CONFIG = "vanguard_config";

    /**
     * 通过反射调用的jf commitEvent方法缓存
     */
    private Method commitEventMethodForMap;
    private Method commitEventMethodForString;

    /** JF风控sdk */
    private DataCollector mDataCollector;

    /**
     * JF风控方法调用缓存数据
     */
    private String mUid;
    private String mGameId;
    private String mProduct;
    private String mRegion;
    private String mGameVersion;
    private JSONObject mUpdateData;
    private JSONObject mInitData;
    private String mVanguardConfig;


    public VendorSDK() {
    }

    // ---------------------------------UniSDK Methods---------------------------------------------
    @Override
    protected void vendorInit(Activity activity, JSONObject params, InitListener listener, SDKDelegate delegate) {
        // A missing "oversea" key reads as false, and the flag goes to the builder's setOversean.
        boolean isOvea = params.optBoolean("oversea", false);
        LogUtil.i("sg oversea: " + isOvea);
        mDataCollector = new DataCollector.DataCollectBuilder(getAppContext(), this).dataLoader(this).setOversean(isOvea).build();

        mDataCollector.start();
        // Init is reported as successful as soon as start() returns; nothing waits for any result
        // from the collector.
        onVendorInitSuccess();

    }

    @Override
    public void jsonCast(String callType, String json, byte[] data) {
        LogUtil.i(getSDKName(), "jsonCast callType:" + callType + ", json:" + json);
        // toJson never returns null: empty or unparsable text gives an empty object, so the
        // optString reads below always have an object to read.
        JSONObject jsonObject = toJson(json);
        if (LUA_CAST_UPDATE_DATA.equals(callType)) {
            // The cached update object is replaced whole, while updateData only moves non-empty
            // uid and region into their fields. Caches are written before OnEvent, so any query
            // the collector makes in response sees the new values.
            mUpdateData = jsonObject;
            updateData(mUpdateData);
            mDataCollector.OnEvent(EVENT_UPDATE);
        } else if (LUA_CAST_INIT.equals(callType)) {
            mInitData = jsonObject;
            // optString gives "" for a missing key, so these fields become empty strings rather
            // than null. query then returns that "" and never falls back to queryFromData for
            // those keys.
            mGameVersion = jsonObject.optString(LUA_KEY_GAME_VERSION);
            mRegion = jsonObject.optString(LUA_KEY_REGION);
            mGameId = jsonObject.optString(LUA_KEY_GAMEID);
            mProduct = jsonObject.optString(LUA_KEY_PRODUCT);
            mDataCollector.OnEvent(EVENT_INTI);
        } else if (LUA_CAST_UPDATE_VANGUARD_CONFIG.equals(callType)) {
            // The raw string is kept, not the parsed object, so even text that toJson could not
            // parse is stored and returned by query unchanged.
            mVanguardConfig = json;
            mDataCollector.OnEvent(EVENT_VANGUARD_CONFIG);
        }

    }

    /**
     * An empty uid or region keeps the earlier cached value. For example, {"region":"eu"} with no
     * uid updates mRegion and leaves mUid as it was.
     */
    private void updateData(JSONObject jsonObject) {
        String userId = jsonObject.optString(LUA_KEY_UID);
        String region = jsonObject.optString(LUA_KEY_REGION);

        //更新缓存数据
        if (!TextUtils.isEmpty(userId)) {
            mUid = userId;
        }
        if (!TextUtils.isEmpty(region)) {
            mRegion = region;
        }

        LogUtil.i(getSDKName(), "updateData now, params: "+ jsonObject.toString());
    }

    @Override
    public void commitEvent(String type, Map<String,Object> map, boolean isSuccess) {
        try {
            // The lookup is done lazily and cached per instance. If it throws, the field stays
            // null and the lookup is tried again on the next call.
            if (commitEventMethodForMap == null) {
                Class<?> cls = Class.forName("com.torbenix.unisdk.jf.VendorSDK");
                commitEventMethodForMap = cls.getMethod("commitEvent", String.class, Map.class, boolean.class);
            }
            // The null receiver means the target commitEvent has to be static.
            commitEventMethodForMap.invoke(null, type, map, isSuccess);
        } catch (ClassNotFoundException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }
    @Override
    public void commitEvent(String type, String data, boolean isSuccess) {
        try {
            // This overload needs its own cache because the target signature differs in its second
            // parameter (String instead of Map).
            if (commitEventMethodForString == null) {
                Class<?> cls = Class.forName("com.torbenix.unisdk.jf.VendorSDK");
                commitEventMethodForString = cls.getMethod("commitEvent", String.class, String.class, boolean.class);
            }
            commitEventMethodForString.invoke(null, type, data, isSuccess);
        } catch (ClassNotFoundException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }

    /**
     * The latest update data wins over init data. If a key appears in both casts, the update value
     * is returned. The query key itself is the JSON field name, so "gameversion" is looked up
     * literally, not as "game_version".
     */
    private String queryFromData(String key) {
        String value = null;
        if (mUpdateData != null) {
            value = mUpdateData.optString(key, null);
        }
        //再从init data里面去取
        if (value == null && mInitData != null) {
            value = mInitData.optString(key, null);
        }

        LogUtil.i(getSDKName(), "query from data, key: " + key + ",value: " + value);
        return value;
    }

    @Override
    public String query(String key) {
        String value = null;
        // Fixed keys map to cached fields or device helpers. Any other key, or a matched field
        // that is still null, falls through to the raw cast JSON.
        if (ENV_PARAM_KEY.KEY_CHANNEL_ID.equals(key)) {
            value = DeviceInfoUtil.getDSChannelId(getAppContext());
        } else if (ENV_PARAM_KEY.KEY_SUB_CHANNEL_ID.equals(key)) {
            value = DeviceInfoUtil.getDSSubChannelId(getAppContext());
        } else if (ENV_PARAM_KEY.KEY_GAME_VERSION.equals(key)) {
            // The field stays null until an init cast arrives. Before that, this lookup is passed
            // on to queryFromData.
            value = mGameVersion;
        } else if (ENV_PARAM_KEY.KEY_UTDID.equals(key)) {
            value = EjoySysinfo.getUtdid();
        } else if(ENV_PARAM_KEY.KEY_USER_ID.equals(key)) {
            value = mUid;
        } else if (ENV_PARAM_KEY.KEY_GAMEID.equals(key)) {
            value = mGameId;
        } else if (ENV_PARAM_KEY.KEY_PRODUCT.equals(key)) {
            value = mProduct;
        } else if (ENV_PARAM_KEY.KEY_REGION.equals(key)) {
            value = mRegion;
        }else if (ENV_PARAM_KEY.KEY_VANGUARD_CONFIG.equals(key)){
            value = mVanguardConfig;
        }
        LogUtil.i(getSDKName(), "query key:" + key + ", value:" + value);
        // 如果还是null的话，从mInitData和mUpdateData去取
        return value == null ? queryFromData(key) : value;
    }


    private static JSONObject toJson(String json) {
        // The empty object is the result for null or empty input. On a parse error jo keeps it
        // too, because it is only reassigned when parsing succeeds.
        JSONObject jo = new JSONObject();
        if(TextUtils.isEmpty(json)){
            return jo;
        }
        try {
            jo = new JSONObject(json);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo;
    }

    @Override
    public String getSDKName() {
        // The same value serves as the log tag for every message in this class.
        return "SECURITY";
    }

    @Override
    public String getSDKVersionName() {
        return "1.7.2.6.1";
    }

}
