/*
 * Lazily created singleton that validates init parameters, starts logging, session and registry
 * services, and turns caller events into string maps that are either uploaded at once or committed
 * for later upload through AcLogManager. The expected order is onCreate, which validates, applies
 * config, initializes and sends a startup event synchronously; then startService, which sets
 * upload limits and starts stat uploading; and finally onDestroy, which persists logs, stops stats
 * and clears the initialized flag. That flag gates event submission, onUpdate and getRunId. Every
 * event gets common user fields before it is sent, and setReportState switches UploadManager on or
 * off.
 */
package cn.melbenex.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.melbenex.sdk.core.stat.StatInfoListener;
import cn.melbenex.sdk.core.stat.StatInfoUploader;
import cn.melbenex.sdk.core.upload.UploadManager;
import cn.melbenex.sdk.core.upload.UploadStateListener;
import cn.melbenex.sdk.core.session.SessionTracker;
import cn.melbenex.sdk.device.info.EnvironmentInfo;
import cn.melbenex.sdk.device.info.GameRoleInfo;
import cn.melbenex.sdk.device.info.ServiceCallback;
import cn.melbenex.sdk.device.info.SdkRegistry;
import cn.melbenex.sdk.core.info.UserInfo;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.IXDataSdk;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataException;
import cn.melbenex.sdk.event.NetworkModule;
import cn.melbenex.sdk.remote.ServiceLocator;
import cn.melbenex.sdk.log.AcLogManager;
import cn.melbenex.sdk.utils.AppContextProvider;
import cn.melbenex.sdk.utils.GsonProvider;
import cn.melbenex.sdk.utils.ModuleManager;

import cn.dallevan.aclog.aclog.IAcLogReport;
import cn.dallevan.aclog.aclog.IAcLogReportListener;
import cn.dallevan.aclog.log.NGLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * xdata单例
 */
public class XDataSdkImpl implements StatInfoListener, ServiceCallback, UploadStateListener, IXDataSdk {

    /**
     * Reassigned by setDebugMode after the DEBUG log configuration is loaded, so the logger is
     * created after the new configuration.
     */
    private static NGLog LOG = NGLog.createNGLog(XDataSdkImpl.class.getName());

    /**
     * Set only when initialize finishes every step without an exception, and cleared by onDestroy;
     * event submission throws while it is false.
     */
    private boolean initialized;
    private boolean debugMode;
    private AgaConfig config;
    /**
     * Changed only by setReportState, which leaves it unchanged for state codes it does not
     * recognize.
     */
    boolean reportEnabled = true;
    /**
     * 单例对象
     */
    private static XDataSdkImpl instance;

    /**
     * Stored by validateParam and onUpdate, and cleared by onDestroy.
     */
    private InitParam initParam = null;


    private XDataSdkImpl() {

        debugMode = false;
        initialized = false;
        config = new AgaConfig();

    }

    /**
     * 获取单例
     */
    public static synchronized XDataSdkImpl getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (null == instance) {
            instance = new XDataSdkImpl();
        }
        return instance;
    }

    /**
     * 获取最后一次的AGA配置
     */
    public AgaConfig getConfig() {
        return config;
    }


    /**
     * Checks param, context, appId and bizSrc in that order and throws on the first that fails. A
     * param that passes is stored, even when onCreate then returns because the SDK is already
     * initialized.
     */
    private void validateParam(InitParam param) throws IllegalArgumentException {
        if (null == param) {
            throw new IllegalArgumentException("参数错误：初始化参数为空");
        }
        if (null == param.context) {
            throw new IllegalArgumentException("参数错误：context为空");
        }
        if (TextUtils.isEmpty(param.appId)) {
            throw new IllegalArgumentException("参数错误：appId为空");
        }
        if (TextUtils.isEmpty(param.bizSrc)) {
            throw new IllegalArgumentException("参数错误：bizSrc为空");
        }
        initParam = param;
    }

    private void initialize(InitParam param) {
        LOG.d("Initialize XData begin....");

        // An exception in any setup step leaves initialized false and is only printed. onCreate
        // still goes on, and its startup event then fails with the not-initialized exception,
        // which onCreate logs.
        try {

            AppContextProvider.init(param.context);
            // The services below get the application context rather than the context the caller
            // passed.
            Context context = param.context.getApplicationContext();
            ServiceLocator.getInstance().register(NetworkModule.class);
            // 初始化打点工具
            AcLogManager.init(context);

            // 开启session
            SessionTracker.start();

            // 注册XData
            SdkRegistry.getInstance().register(this);

            // Set last, so the SDK counts as usable only after every step above has run.
            initialized = true;
            LOG.d("Initialize XData end.");
        } catch (Exception e) {
            initialized = false;
            e.printStackTrace();
        }
    }


    private void configureUpload(AgaConfig config) {
        UploadManager.getInstance().addListener(this);
        UploadManager.getInstance().reset();

        // 设置上报时间间隔,不能低于30秒

        AcLogManager.setHighPriorityInterval(config.uploadTime >= 30000 ? config.uploadTime : 30000);

        // expire is in days. The cast to long happens before the multiplication, so 30 days gives
        // 2,592,000,000 ms instead of overflowing int.
        AcLogManager.setExpiredTimeMillis(((long) config.expire) * 24 * 60 * 60 * 1000);// 设置过期时间
        AcLogManager.setPersistLimit(config.maxStoreSize);// 最多存储日志条数
        AcLogManager.setUploadLimit(config.maxUploadCount);// 最多上报条数

        // Stat collection and the stat uploader start only after the limits above are set, and
        // this object is added as the stat uploader's listener.
        AcLogManager.startStat(AppContextProvider.getContext());
        StatInfoUploader.getInstance().start();
        StatInfoUploader.getInstance().addListener(this);

        LOG.d("Initialize XData end.");
    }

    public void applyConfig(AgaConfig config) {
        // Keeps the caller's object itself, and updateConfig later changes its apiServer field in
        // place.
        this.config = config;
        debugMode = config.debuggable;
        setDebugMode(config.debuggable);
    }

    @Override
    public synchronized void onCreate(InitParam initParam, AgaConfig config) {
        LOG.d("onCreate");

        // Validation runs before the initialized check, so bad params throw even on a repeat call,
        // and good params replace the stored initParam.
        validateParam(initParam); // 校验传递的参数是否正确

        if (initialized) {
            LOG.d("已初始化成功.");
            return;
        }

        // Applying the config before initialize means debug logging is already on during setup.
        applyConfig(config);

        initialize(initParam);

        ModuleManager.getInstance().init(initParam.context, initParam);

        try {
            // Sent with commitEventSync, so it is uploaded at once even though its name is not in
            // the isImmediateEvent list. A not-initialized failure is logged here, not thrown.
            commitEventSync("sdk.startup.native", null); // 立即上报启动事件
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void startService(AgaConfig config) {
        // configureUpload reads the context that initialize stores through
        // AppContextProvider.init.
        applyConfig(config);
        configureUpload(config);
    }

    @Override
    public void onUpdate(InitParam initParam) throws XDataException {
        if (null == initParam) {
            return;
        }

        // The new params are stored before the initialized check, so they are kept even when the
        // exception below is thrown.
        this.initParam = initParam;

        if (!initialized) {
            throw new XDataException("SDK未初始化", 100000);
        }

        // The module update is skipped silently when no context has been stored.
        if (AppContextProvider.getContext() != null) {
            ModuleManager.getInstance().update(AppContextProvider.getContext(), initParam);
        }
    }

    @Override
    public void updateConfig(AgaConfig config) {
        // Only apiServer is copied into the current config; the other fields of the argument are
        // ignored.
        if (config == null || this.config == null) {
            LOG.w("updateConfig config is null or mAgaConfig is null!");
            return;
        }
        this.config.apiServer = config.apiServer;
        LOG.d("updateConfig apiServer:"+config.apiServer);
    }

    @Override
    public synchronized void onDestroy() {
        LOG.d("onDestroy");

        // Logs are persisted before stat collection stops. Afterwards event submission throws
        // until onCreate runs again.
        AcLogManager.persist();
        AcLogManager.stopStat();

        initParam = null;
        initialized = false;

        UploadManager.getInstance().shutdown();
        StatInfoUploader.getInstance().stop();
    }

    @Override
    public void onResume() {
        SessionTracker.resume();
    }

    @Override
    public void onPause() {
        SessionTracker.pause();
    }

    @Override
    public void setDebugMode(boolean debug) {
        debugMode = debug;
        // Turning debug off only clears the flag; the DEBUG log configuration loaded earlier stays
        // in effect.
        if (debug) {
            Map<String, String> config = new HashMap<String, String>();
            config.put("cn.melbenex.sdk", "DEBUG");
            config.put("cn.melbenex.library", "DEBUG");
            NGLog.loadConfig(config);
            LOG = NGLog.createNGLog(XDataSdkImpl.class.getName());
        }
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Overwrites any caller keys with these names. time is the current epoch millis as a decimal
     * string. A null map is ignored.
     */
    private void addCommonFields(Map<String, String> event) {
        if (event == null) return;
        event.put("time", System.currentTimeMillis() + ""); // 设置事件产生的时间
        event.put("uuid", UserInfo.getUuid()); // 设置用户uuid
        event.put("accountId", UserInfo.getAccountId()); // 设置accountId
        event.put("personId", UserInfo.getPersonId()); // 设置personId
        event.put("chUserType", UserInfo.getChUserType()); // 设置当前登录渠道
        event.put("chuid", UserInfo.getChUid());
        event.put("ucid", UserInfo.getUcid());
    }

    /**
     * A reserved name throws code 100001, the same code used for an empty event name.
     */
    private void checkNotReserved(String event) throws XDataException {
        if (ReservedKeys.isReserved(event)) {
            throw new XDataException(event + "是关键字，禁止使用!", 100001);
        }
    }

    @Override
    public String getRunId() {
        return !initialized ? null : EnvironmentInfo.getRunUuid();
    }

    /**
     * 发送心跳
     */
    @Override
    public void sendHeartbeat() {
        LOG.d("XDataSdk beep");
        // No initialized check here. The heartbeat is skipped silently when there is no reporter,
        // role fields are added only when non-empty, and the upload result is ignored.
        IAcLogReport x = AcLogManager.getReport();
        if (x != null) {
            Map<String, String> event = new HashMap<>();
            addCommonFields(event);
            if (!TextUtils.isEmpty(GameRoleInfo.getServerId()))
                event.put("serverId", GameRoleInfo.getServerId());
            if (!TextUtils.isEmpty(GameRoleInfo.getServerName()))
                event.put("serverName", GameRoleInfo.getServerName());
            if (!TextUtils.isEmpty(GameRoleInfo.getRoleId()))
                event.put("roleId", GameRoleInfo.getRoleId());
            if (!TextUtils.isEmpty(GameRoleInfo.getRoleName()))
                event.put("roleName", GameRoleInfo.getRoleName());
            if (!TextUtils.isEmpty(GameRoleInfo.getRoleLevel()))
                event.put("roleLevel", GameRoleInfo.getRoleLevel());

            event.put("event", "sdk.heartbeat");

            x.upload(GsonProvider.getGson().toJson(event).toString(), new IAcLogReportListener() {
                @Override
                public void onUploadSuccess() {

                }

                @Override
                public void onUploadFailed(Exception e) {

                }
            });
        }
    }

    @Override
    public void commitStatInfo(String statInfo) {
        // The JSON text is parsed into a string map and gets the common fields. It is logged as
        // sdk.log.statinfo only when uploadInternalEvents is set, and any failure is logged rather
        // than thrown.
        if (TextUtils.isEmpty(statInfo)) {
            return;
        }
        try {
            Gson gson = new Gson();
            Map<String, String> event = gson.fromJson(statInfo, new TypeToken<Map<String, String>>() {
            }.getType());
            addCommonFields(event);

            if (getInstance().getConfig().uploadInternalEvents) {
                AcLogManager.newLogItem("commit_event").add("event", "sdk.log.statinfo").add(event).commit();
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @Override
    public void setReportState(int state) {
        // 其他状态保留之前的上报设置
        switch (state) {
            case 0: {
                reportEnabled = true;
                break;
            }
            case 1: {
                reportEnabled = false;
                break;
            }
            case 2: {
                reportEnabled = false;
                break;
            }
            default: {
                break;
            }
        }

        if (reportEnabled) {
            UploadManager.getInstance().enable();
        } else {
            UploadManager.getInstance().disable();
        }
    }

    @Override
    public void commitEvent(String event, Map<String, ? extends Object> data) throws XDataException {
        if (TextUtils.isEmpty(event)) {
            throw new XDataException("event参数为空", 100001);
        }
        if (null == data) {
            LOG.w("参数数据为空!");
            // A null map becomes an empty one, so the event is still sent with only the common
            // fields.
            data = new HashMap<>();
        }
        checkNotReserved(event);


        if (debugMode) {
            Log.d("XDataSdk", "event:[" + event + "] data:[" + GsonProvider.getGson().toJson(data) + "]");
        }

        // Values are converted before commitEventInternal checks initialization, so the conversion
        // also runs when that call throws.
        commitEventInternal(event, stringifyValues(data));

    }

    /**
     * 继续进行上报事件
     */
    private void commitEventInternal(String event, Map<String, String> data) throws XDataException {
        if (!initialized) {
            throw new XDataException("SDK未初始化", 100000);
        } else {
            addCommonFields(data);
            // Immediate events are uploaded right away with addLt().upload(). Every other event is
            // committed to the log store for later upload.
            if (isImmediateEvent(event)) {
                AcLogManager.newLogItem("commit_event").add("event", event).add(data).addLt().upload();
                if (debugMode) {
                    Log.d("XDataSdk", "upload now:" + event);
                }
            } else {
                AcLogManager.newLogItem("commit_event").add("event", event).add(data).commit();
                if (debugMode) {
                    Log.d("XDataSdk", "commit:" + event);
                }
            }
        }
    }

    @Override
    public void commitEventSync(String event, Map<String, ? extends Object> data) throws XDataException {
        // Same validation as commitEvent, but the event is always uploaded at once, whatever
        // isImmediateEvent would say.
        data = prepareEvent(event, data);
        if (!initialized) {
            throw new XDataException("SDK未初始化", 100000);
        }
        Map<String, String> copy = stringifyValues(data);
        addCommonFields(copy);
        AcLogManager.newLogItem("commit_event").add("event", event).add(copy).addLt().upload();
    }

    /**
     * 准备事件
     */
    private Map<String, ? extends Object> prepareEvent(String event, Map<String, ? extends Object> data) throws XDataException {
        if (TextUtils.isEmpty(event)) {
            throw new XDataException("event参数为空", 100001);
        }
        if (null == data) {
            LOG.w("参数数据为空!");
            data = new HashMap<>();
        }
        checkNotReserved(event);


        if (debugMode) {
            Log.d("XDataSdk", "event:[" + event + "] data:[" + GsonProvider.getGson().toJson(data) + "]");
        }
        return data;
    }

    /**
     * 是否立即触发的事件
     */
    private boolean isImmediateEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }

        // Exact, case-sensitive match against these four names only.
        if ("sdk.role.online".equals(event) || "sdk.role.create".equals(event) || "sdk.startup".equals(event) || "sdk.install".equals(event)) {
            return true;
        }
        return false;
    }

    /**
     * 转换为string
     */
    private Map<String, String> stringifyValues(Map<String, ? extends Object> data) {
        Map<String, String> result = new HashMap<>();
        if (null == data) {
            return result;
        }

        // A List becomes a JSON array, so [1, "a"] gives [1,"a"]. A JSONObject uses its toString,
        // and any other value goes through GsonProvider.toJsonElement. If either step throws, the
        // value falls back to String.valueOf.
        for (String key : data.keySet()) {
            Object value = data.get(key);
            try {
                if (value instanceof List) {
                    result.put(key, GsonProvider.getGson().toJson(value, new TypeToken<List<Object>>() {
                    }.getType()));
                } else if (value instanceof JSONObject) {
                    result.put(key, value.toString());
                } else {
                    result.put(key, GsonProvider.toJsonElement(value).toString());
                }
            } catch (Exception e) {
                result.put(key, String.valueOf(value));
            }
        }
        return result;
    }

    public static String getVersion() {
        return "2.0.7";
    }
}
