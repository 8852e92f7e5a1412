/*
 * Wraps the crash SDK's CrashApi in a process-wide singleton. init runs once and creates the
 * CrashApi from a CustomInfo and VersionInfo, loads the native crash library, pushes stat and
 * header info, listens for foreground changes, starts an upload on a background thread and records
 * the uncaught-exception handler the SDK installed. Afterwards callers supply channel data through
 * refreshData and the user id through updateUserData, add cached and block data, and build custom
 * logs through the createCustomLogFile overloads. The ICrashClient callback classifies Java
 * crashes by their stack frames and saves the origin so the next start can report it. It then
 * forwards the exception to the handlers that ensureCrashHandler displaced.
 */
package com.torbenix.unisdk.crashsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.EjoySysinfo;
import com.torbenix.fenvevio.utils.LogUtil;
import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.CustomLogInfo;
import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashSdkImpl implements ICrashHandler, ForeBackgroundState.IStateChanage {
    private static final String TAG = "CrashSdkImpl";
    private static final String SP_KEY_CRASH_LAST_UPDATE_TIME = "sp_key_crash_last_update_time";
    private static final int sUnexpDelayMillSeconds = 60000;
    // 只上传前10M个字节的本地内置记录
    private static final int MAX_CRASH_LOG_UPLOAD_SIZE = 10485760;
    //最大本地内置错误记录
    private static final int MAX_CRASH_LOG_COUNT = 100;
    /**
     * Prefix for the fallback SDK app id, which getCrashLogAndroidAppId prepends to the game id
     * when no app id was supplied.
     */
    private static final String CRASH_LOG_ANDROID_PREFIX = "hya";
    /**
     * Name of the user-action cache category that init creates, capped by
     * CACHE_INFO_CATEGORY4GAME_MAX_COUNT, and that addCacheInfo appends to.
     */
    private static final String CACHE_INFO_CATEGORY4GAME = "user_action:";
    private static final int CACHE_INFO_CATEGORY4GAME_MAX_COUNT = 100;
    /**
     * Preference key that carries a crash origin from a crashing run to the next start:
     * onLogGenerated writes it and initStatInfo reads and clears it.
     */
    private static final String CRASH_ORIGIN_KEY = "crashOrigin";
    /**
     * Substrings matched against stack frames in onLogGenerated; CRASH_ORIGIN_EJOY is the only
     * value this class ever stores under CRASH_ORIGIN_KEY.
     */
    private static final String CRASH_ORIGIN_GAME_SDK = "cn.uc.gamesdk";
    private static final String CRASH_ORIGIN_EJOY = "com.torbenix";
    private Context mAppContext;
    private String mGameId;
    /**
     * The channel fields stay null until refreshData sets them, so the initStatInfo and initHeader
     * calls made from init send null channel values.
     */
    private String mChannelId;
    private String mChannelVer;
    private String mGameVersionCode;
    private String mGameVersionName;
    private String mAppId;

    private String mBuildTime;
    private String mUserId;
    /**
     * Null before init and also when CrashApi.createInstance throws; addHeaderInfo, addCacheInfo
     * and reportCrashStats use it without a null check.
     */
    private CrashApi mCrashApi;
    //crashsdk初始化后的默认Handler
    private Thread.UncaughtExceptionHandler mExcetionHandler;
    //其它SDK在初始化时注册的,重写前的默认Handle
    private Thread.UncaughtExceptionHandler mDefaultUncaughtHandler;
    //调用uncaughtException前被替换的Handler
    private Thread.UncaughtExceptionHandler mUncaughtHandler;
    /**
     * Set only after the CrashApi is assigned and set up, so a true value means mCrashApi is
     * non-null; the createCustomLogFile overloads check it before touching the SDK.
     */
    private boolean hasInited = false;
    //自己想记录的一些额外信息
    private Map<String, String> mBlockDataMap = new ConcurrentHashMap<>();


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final CrashSdkImpl INSTANCE = new CrashSdkImpl();
    }

    private CrashSdkImpl() {
    }

    public static final CrashSdkImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads mAppId and mGameId through getCrashLogAndroidAppId, so init must set both before it
     * builds the CustomInfo.
     */
    private CustomInfo getCustomInfo(boolean isKsjRedPacket, boolean isInternational) {
        CustomInfo customInfo = new CustomInfo();
        customInfo.mCallJavaDefaultHandler = true;
        customInfo.mCallNativeDefaultHandler = true;
        customInfo.mIsInternational = isInternational;
        customInfo.mAppId = getCrashLogAndroidAppId();
        customInfo.mZipLog = true;
        customInfo.mUnexpDelayMillSeconds = sUnexpDelayMillSeconds;//unexp类型的错误,上报延迟时间
        customInfo.mMaxBuiltinLogFilesCount = MAX_CRASH_LOG_COUNT;// 最多同时保存100个
        customInfo.mMaxUploadBuiltinLogCountPerDay = 100;
        customInfo.mMaxUploadBytesPerDay = MAX_CRASH_LOG_UPLOAD_SIZE;   // 每天最多上传 10M 内置错误记录
        customInfo.mEnableStatReport = true;
        customInfo.mMaxUploadCustomLogCountPerDay = 1000; // 自定义错误日志每天最大上传数量
        customInfo.mDebug = true;
        customInfo.mPrintStackInfos = true;

        // Only when isKsjRedPacket is true is log backup switched on, with an empty backup path
        // name; otherwise CustomInfo keeps its defaults for these fields.
        if (isKsjRedPacket) {
            customInfo.mLogsBackupPathName = "";
            customInfo.mBackupLogs = true;
        }

        return customInfo;
    }

    /**
     * Falls back only when mAppId is null or empty and caches the result. Example: with no app id
     * and game id "123", the id becomes "hya123".
     */
    private String getCrashLogAndroidAppId() {
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = CRASH_LOG_ANDROID_PREFIX + mGameId;
        }

        return mAppId;
    }

    /**
     * The sub-version is always "release", whatever the build type.
     */
    private VersionInfo getVersionInfo(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.mVersion = DeviceUtil.getVersionName(context);
        versionInfo.mSubVersion = "release";
        return versionInfo;
    }

    /**
     * Synchronized and guarded by hasInited, so concurrent or repeated calls set up the SDK at
     * most once after a success.
     */
    @Override
    public synchronized void init(Context applicationContext, String appId, boolean isKsjRedPacket, boolean isInternational, String buildTime) {
        if (hasInited) {
            LogUtil.i(TAG, "crash已经初始化了");
            return;
        }
        // Keeps the application context rather than the given one, so the singleton never holds a
        // shorter-lived context.
        mAppContext = applicationContext.getApplicationContext();
        mBuildTime = buildTime;
        mGameId = DeviceUtil.getGameId(mAppContext);
        // Assigned before createInstance because getCustomInfo derives the SDK app id from these
        // fields.
        mAppId = appId;

        // A failure in this stat call is only printed, so it cannot stop SDK setup.
        try {
            CrashAcLog.statCrashSDKInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            mCrashApi = CrashApi.createInstance(applicationContext, getCustomInfo(isKsjRedPacket, isInternational), getVersionInfo(applicationContext), client, true, true, true);

            mCrashApi.registerInfoCallback(TYPE_CUSTOM_JAVA, 16);

            // Runs after mCrashApi is assigned, because loadCrashSdkSo only calls crashSoLoaded
            // when mCrashApi is non-null.
            loadCrashSdkSo(applicationContext);

            //初始化静态应用信息
            initStatInfo();
            //自定义属性和附加信息
            initAttribute();
            //自定义http header
            initHeader();

            // From here on, foreground and background changes arrive in update(int).
            ForeBackgroundState.instance().init(mAppContext);
            ForeBackgroundState.instance().registerStateChangedListener(this);
            //发送
            notifyUpload();

            // Read right after createInstance so it captures the handler the crash SDK installed;
            // ensureCrashHandler compares against this value and restores it.
            mExcetionHandler = Thread.getDefaultUncaughtExceptionHandler();
            CrashAcLog.statCrashSDKInitResult("success");
            hasInited = true;

            mCrashApi.createCachedInfo(CACHE_INFO_CATEGORY4GAME, CACHE_INFO_CATEGORY4GAME_MAX_COUNT, 17);

            LogUtil.i(TAG, "crash sdk init success!");
        } catch (Exception ex) {
            // An exception thrown before hasInited is set leaves it false, so a later init call
            // starts over and the guarded log methods keep returning false.
            LogUtil.e(TAG, ex.getMessage());

            CrashAcLog.statCrashSDKInitResult("failed");
        }
    }

    /**
     * Status codes 1 and 2 mean background and any other value means foreground. Before init,
     * mCrashApi is null and the change is dropped.
     */
    @Override
    //状态改变监听，回到前台和退到后台需要告诉crashsdk
    public void update(int status) {
        boolean isForeground;
        switch (status) {
            case 1:
            case 2:
                isForeground = false;
                break;
            default:
                isForeground = true;
                break;
        }

        if (mCrashApi != null) {
            mCrashApi.setForeground(isForeground);
        }
    }


    /**
     * Marks a new or updated install on the SDK when the package update time differs from the
     * stored one, then logs the previous exit type and reports it.
     */
    private void initAttribute() {
        if (null == mCrashApi) {
            return;
        }

        //只有通过覆盖安装才需要调用
        if (isFirstStartNewOrOverrideInstall()) {
            mCrashApi.setNewInstall();
            LogUtil.i(TAG, "覆盖安装");
        }

        LogUtil.w(TAG, "getLastExitType=" + mCrashApi.getLastExitType() + " getLastExitTypeEx=" + mCrashApi.getLastExitTypeEx());
        CrashAcLog.statLastExit(mCrashApi.getLastExitTypeEx());
    }

    /**
     * Runs after initStatInfo so mGameVersionCode is filled. It runs again from refreshData so the
     * channel id, null on the first pass, is sent once known. One try covers all calls, so an
     * exception skips every header after it.
     */
    private void initHeader() {
        if (null == mCrashApi) {
            return;
        }

        try {
            mCrashApi.addHeaderInfo(GAME_ID, String.valueOf(mGameId));
            mCrashApi.addHeaderInfo(GAME_NAME, DeviceUtil.getApplicationName(mAppContext));
            mCrashApi.addHeaderInfo(VERSION_CODE, mGameVersionCode);
            mCrashApi.addHeaderInfo(CHANNEL_ID, mChannelId);
            mCrashApi.addHeaderInfo(PKG_NAME, DeviceUtil.getPackageName(mAppContext));
            mCrashApi.addHeaderInfo(BRAND, Build.BRAND);
            mCrashApi.addHeaderInfo(RESX, String.valueOf(DeviceUtil.getDeviceWidth(mAppContext)));
            mCrashApi.addHeaderInfo(RESY, String.valueOf(DeviceUtil.getDeviceHeight(mAppContext)));
            mCrashApi.addHeaderInfo(OS, "android");
            mCrashApi.addHeaderInfo(FR, "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.VERSION.RELEASE);
            mCrashApi.addHeaderInfo(UTDID, EjoySysinfo.getUtdid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Short form with no cache entry and no extra params, so mUploadNow keeps its CustomLogInfo
     * default.
     */
    public boolean createCustomLogFile(String errDescription, String stackTrace) {
        return createCustomLogFile(errDescription, stackTrace, null, null, null);
    }

    public boolean createCustomLogFile(String errDescription, String stackTrace, String cacheKey, String cacheInfo, String extraParams) {
        // Before a successful init this returns false without logging anything.
        if (!hasInited) {
            return false;
        }

        StringBuffer sb = new StringBuffer(errDescription);

        final CustomLogInfo customLogInfo = new CustomLogInfo(sb, stackTrace);
        customLogInfo.mAddHeader = true;
        customLogInfo.mAddLogcat = true;
        customLogInfo.mAddFooter = true;

        JSONObject jsonObject = null;
        // Malformed or empty extraParams leaves jsonObject null and mUploadNow untouched. Example:
        // {"uploadNow":true} sets it to true, while valid JSON without that key sets it to false
        // through optBoolean.
        try {
            if (!TextUtils.isEmpty(extraParams)) {
                jsonObject = new JSONObject(extraParams);
            }
        } catch (JSONException ex) {
        }

        if (null != jsonObject) {
            customLogInfo.mUploadNow = jsonObject.optBoolean("uploadNow");
        }


        // The cache entry is created even when cacheInfo is empty, but it is attached to this log
        // only when cacheInfo is non-empty.
        if (!TextUtils.isEmpty(cacheKey)) {
            mCrashApi.createCachedInfo(cacheKey, 1, 16);
            if (!TextUtils.isEmpty(cacheInfo)) {
                mCrashApi.addCachedInfo(cacheKey, cacheInfo);
                ArrayList<String> infos = new ArrayList<>();
                infos.add(cacheKey);
                customLogInfo.mCachedInfos = infos;
            }
        }

        mCrashApi.generateCustomLog(customLogInfo);

        return true;
    }

    /**
     * Builds the log body from a back-trace block, "msg" and "extra_info" blocks, one block per
     * addCrashStackBlock entry and the process status, then hands it to the five-argument overload
     * as the description.
     */
    public boolean createCustomLogFile(String crashMessage, String errDescription, String level, String stackHash, String stackTrace, String extraParams) {
        if (!hasInited) {
            return false;
        }

        // An empty string replaces a null or empty hash or level, and the level is lower-cased, so
        // "ERROR" is sent as "error".
        mCrashApi.addHeaderInfo(STACK_HASH, TextUtils.isEmpty(stackHash) ? "" : stackHash);
        mCrashApi.addHeaderInfo(LOG_LEVEL, TextUtils.isEmpty(level) ? "" : level.toLowerCase());

        StringBuffer sb = new StringBuffer();
        appendCrashStackTrace(sb, crashMessage);

        appendCrashStackBlockData(sb, "msg", errDescription);
        appendCrashStackBlockData(sb, "extra_info", extraParams);

        // The map has no remove in this class, so every block ever added appears in each later log
        // of this kind.
        Set<String> keySet = mBlockDataMap.keySet();
        if (null != keySet && keySet.size() > 0) {
            for (String key : keySet) {
                appendCrashStackBlockData(sb, key, mBlockDataMap.get(key));
            }
        }

        appendProcessStatus(sb);

        // extraParams is passed on again so its uploadNow flag still applies to the combined log.
        return createCustomLogFile(sb.toString(), stackTrace, null, null, extraParams);
    }


    /**
     * mCrashApi is null until init succeeds, so calling this earlier throws a
     * NullPointerException.
     */
    public void addHeaderInfo(String key, String value) {
        mCrashApi.addHeaderInfo(key, value);
    }

    /**
     * 以 cacheKey-value 的形式追加到游戏用户行为缓存中
     */
    public void addCacheInfo(String cacheKey, String value) {
        // Example: addCacheInfo("level", "12") appends "level-12" to the user_action: category
        // created in init; this also needs a successful init first.
        mCrashApi.addCachedInfo(CACHE_INFO_CATEGORY4GAME, cacheKey + "-" + value);
    }

    /**
     * Null or empty msg is ignored, and a repeated msg replaces the earlier value. Backed by a
     * ConcurrentHashMap, so other threads can add blocks while a log is being built.
     */
    public void addCrashStackBlock(String msg, String value) {
        if (!TextUtils.isEmpty(msg)) {
            mBlockDataMap.put(msg, value);
        }
    }

    /**
     * A null sb is replaced by a new buffer, so callers must use the return value. Wraps
     * crashStackInfo between start and end marker lines, each ending with the platform line
     * separator.
     */
    public StringBuffer appendCrashStackTrace(StringBuffer sb, String crashStackInfo) {
        if (null == sb) {
            sb = new StringBuffer();
        }

        String lineSeparator = System.getProperty("line.separator");

        sb.append("Back traces starts.");
        sb.append(lineSeparator);

        sb.append(crashStackInfo);
        sb.append(lineSeparator);

        sb.append("Back traces ends.");
        sb.append(lineSeparator);

        return sb;
    }


    /**
     * Emits a dashed separator, a "tip:" line and then the info, and null or empty info leaves a
     * blank line. Example: tip "msg" with info "boom" gives the separator, "msg:" and "boom".
     */
    public StringBuffer appendCrashStackBlockData(StringBuffer sb, String tip, String crashStackInfo) {
        if (null == sb) {
            sb = new StringBuffer();
        }

        String lineSeparator = System.getProperty("line.separator");

        sb.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
        sb.append(lineSeparator);
        sb.append(tip);
        sb.append(":");
        sb.append(lineSeparator);

        if (TextUtils.isEmpty(crashStackInfo)) {
            sb.append("");
        } else {
            sb.append(crashStackInfo);
        }

        sb.append(lineSeparator);

        return sb;
    }

    /**
     * Copies this process's /proc/self/status lines under a "status:" header.
     */
    public StringBuffer appendProcessStatus(StringBuffer sb) {
        if (null == sb) {
            sb = new StringBuffer();
        }

        String lineSeparator = System.getProperty("line.separator");

        sb.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---");
        sb.append(lineSeparator);
        sb.append("status");
        sb.append(":");
        sb.append(lineSeparator);

        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/self/status", "r");
            String line = "";

            // readLine returns null at end of file and TextUtils.isEmpty treats that like an empty
            // line, so copying stops at the end or at the first blank line.
            while (true) {
                line = reader.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                sb.append(line);
                sb.append(lineSeparator);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Read errors are only printed, so the section keeps whatever lines were read; the
            // reader is closed in every case.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb;
    }

    /**
     * Called from init and again from refreshData; the version fields are filled before the null
     * check so initHeader can still read them.
     */
    private void initStatInfo() {

        //自定义静态统计
        mGameVersionName = DeviceUtil.getVersionName(mAppContext);
        mGameVersionCode = String.valueOf(DeviceUtil.getVersionCode(mAppContext));
        LogUtil.i(TAG, "initStatInfo, app version_name:" + mGameVersionName + ", app version_code:" + mGameVersionCode
                + ", appId:" + getCrashLogAndroidAppId() + ", game_id:" + mGameId);

        if (null == mCrashApi) {
            return;
        }

        mCrashApi.addStatInfo("gn", DeviceUtil.getApplicationName(mAppContext));
        mCrashApi.addStatInfo("gid", String.valueOf(mGameId));
        mCrashApi.addStatInfo("gvn", mGameVersionName);
        mCrashApi.addStatInfo("chnlid", mChannelId);
        mCrashApi.addStatInfo("chnlve", mChannelVer);
        //读取上次记录的crash来源后置空，避免下次启动后还存在这个记录
        String crashOrigin = EjoyPreference.getString(CRASH_ORIGIN_KEY, "");
        EjoyPreference.setString(CRASH_ORIGIN_KEY, "");
        LogUtil.i(TAG, "上次崩溃源头：" + (TextUtils.isEmpty(crashOrigin) ? "无" : crashOrigin));
        // Only the CRASH_ORIGIN_EJOY origin produces the stat. Because the key was just cleared,
        // the second call made through refreshData reads an empty origin.
        if (CRASH_ORIGIN_EJOY.equals(crashOrigin)) {
            mCrashApi.addStatInfo("origin", CRASH_ORIGIN_EJOY);
        }
    }

    /**
     * Reports the accumulated crash stats, resets them and marks the app foreground; with no null
     * check, refreshData needs a successful init first.
     */
    private void reportCrashStats() {
        mCrashApi.reportCrashStats(true);

        mCrashApi.resetCrashStats(true);
        mCrashApi.setForeground(true);
    }

    /**
     * Channel values must be set before initStatInfo and initHeader run again so both pick them
     * up.
     */
    public void refreshData(String channelId, String channelVer) {
        mChannelId = channelId;
        mChannelVer = channelVer;

        initStatInfo();
        initHeader();
        reportCrashStats();
    }

    /**
     * Read by onGetCallbackInfo when the SDK collects its callback info; until this is called, the
     * user id line reads "null".
     */
    public void updateUserData(String userId) {
        mUserId = userId;
    }

    /**
     * Shuts down the SDK when it exists and always tears down the foreground tracker.
     */
    @Override
    public void exit() {
        if (null != mCrashApi) {
            mCrashApi.onExit();

            LogUtil.i(TAG, "退出成功");
        }

        ForeBackgroundState.instance().destroy();
    }

    /**
     * SDK callbacks; onLogGenerated runs during crash handling and uses the uncaught exception the
     * SDK kept.
     */
    private ICrashClient client = new ICrashClient() {

        @Override
        public void onLogGenerated(File file, String s) {

            // For "java" logs the frames are scanned from the top. The first frame containing
            // com.torbenix, cn.uc.gamesdk or the app package decides the origin. If no frame matches,
            // or the app package comes first, the crash counts as "game".
            LogUtil.i(TAG, String.format("onLogGenerated file=%s logType=%s", file != null ? file.getName() : "null", s));

            CrashAcLog.statCrashFileLog(s, file.getName());

            // Only Java crashes are classified and forwarded; other log types stop after the file
            // stat.
            if ("java".equals(s) && mCrashApi != null) {
                Throwable exception = mCrashApi.getUncaughtException();
                // Without a stored exception there is nothing to classify or forward.
                if (exception == null) {
                    return;
                }
                try {
                    StackTraceElement[] stackTraceElements = exception.getStackTrace();
                    String appPackageName = DeviceUtil.getPackageName(mAppContext);
                    boolean isEjoyCrash = false;
                    boolean isGameSdkCrash = false;
                    // Example: frames [java.lang.Thread..., com.torbenix.a.B.c, app package frame]
                    // give an own-SDK crash, because the second frame matches first; frames where
                    // the app package appears first end the scan as "game".
                    for (int i = 0, len = stackTraceElements.length; i < len; i++) {
                        LogUtil.i(TAG, stackTraceElements[i].toString());
                        String stackTrace = stackTraceElements[i].toString();
                        if (stackTrace.contains(CRASH_ORIGIN_EJOY)) {//保存Ejoysdk错误日志的标记
                            isEjoyCrash = true;
                            break;
                        }
                        if (stackTrace.contains(CRASH_ORIGIN_GAME_SDK)) {
                            isGameSdkCrash = true;
                            break;
                        }
                        if (stackTrace.contains(appPackageName)) {
                            break;
                        }
                    }

                    // Only an own-SDK crash saves its origin; initStatInfo on the next start turns
                    // it into the "origin" stat.
                    if (isEjoyCrash) {
                        CrashAcLog.statCrashType("fenvevio", 1);
                        LogUtil.i(TAG, "ejoysdk崩溃");
                        EjoyPreference.setString(CRASH_ORIGIN_KEY, CRASH_ORIGIN_EJOY);
                    } else if (isGameSdkCrash) {
                        CrashAcLog.statCrashType("gameSdk", 1);
                        LogUtil.i(TAG, "gameSdk崩溃");
                    } else {
                        CrashAcLog.statCrashType("game", 1);
                    }

                } catch (Throwable ex) {

                } finally {
                    //本次java错误日志已记录完成
                    CrashAcLog.exit();
                }

                // The stats and CrashAcLog.exit finish before this two-second pause, and the
                // forwarding below comes after it.
                try {
                    Thread.sleep(2000);
                } catch (Throwable ex) {
                }

                // Forwards to the handlers ensureCrashHandler displaced, the per-thread one first
                // and then the default one; each is skipped when it was never captured.
                if (mUncaughtHandler != null) {
                    mUncaughtHandler.uncaughtException(Thread.currentThread(), exception);
                }

                if (mDefaultUncaughtHandler != null) {
                    mDefaultUncaughtHandler.uncaughtException(Thread.currentThread(), exception);
                }
            }
        }

        @Override
        public void onClientProcessLogGenerated(String processName, File file, String logType) {
            LogUtil.i(TAG, String.format("onClientProcessLogGenerated processName=%s, file=%s, logType=%s",
                    processName, file != null ? file.getName() : "null", logType));
        }

        // Returns the given file unchanged, so no log is filtered here.
        @Override
        public File onBeforeUploadLog(File file) {
            LogUtil.d(TAG, "onBeforeUploadLog file=" + (file != null ? file.getName() : "null"));
            // 这里可以过滤一些日志。请耗时尽可能小。
            return file;
        }

        @Override
        public void onCrashRestarting(boolean b) {
            LogUtil.d(TAG, "onCrashRestarting isJava=" + b);
        }

        // A zero or negative count is ignored before the stats are handled.
        @Override
        public void onAddCrashStats(String processName, int key, int count) {
            LogUtil.i(TAG, String.format("onAddCrashStats processName=%s, key=%d, key=%d", processName, key, count));

            if (count <= 0) {
                return;
            }

            handleCrashStats(processName, key, count);
        }

        // Each line has the form "key: value\r\n"; for example, the orientation line reads
        // "wk_orient: L" in landscape and "wk_orient: P" otherwise. The network name and the
        // network code come from two separate getNetworkType calls.
        @Override
        public String onGetCallbackInfo(String type, boolean isForClientProcess) {
            LogUtil.d(TAG, "onGetCallbackInfo crashType=" + type + " isForClientProcess=" + isForClientProcess);

            StringBuilder sb = new StringBuilder();

            sb.append(USER_ID);
            sb.append(": ");
            sb.append(mUserId);
            sb.append("\r\n");

            sb.append(NET);
            sb.append(": ");
            sb.append(DeviceUtil.getNetworkType(mAppContext).getName());
            sb.append("\r\n");

            sb.append(ORIENT);
            sb.append(": ");
            sb.append(DeviceUtil.isScreenL(mAppContext) ? "L" : "P");
            sb.append("\r\n");

            sb.append(NET_TYPE);
            sb.append(": ");
            sb.append(DeviceUtil.getNetworkType(mAppContext).getCode());
            sb.append("\r\n");

            //获取RAM
            sb.append(RAM);
            sb.append(": ");
            sb.append(DeviceUtil.getTotalMem(mAppContext));
            sb.append("\r\n");

            //获取剩余RAM
            sb.append(FREE_MEM);
            sb.append(": ");
            sb.append(DeviceUtil.getFreeMem(mAppContext));
            sb.append("\r\n");

            //获取SDCARD
            sb.append(SDCARD);
            sb.append(": ");
            sb.append(DeviceUtil.getSdTotalSize());
            sb.append("\r\n");

            //获取剩余SDCARD
            sb.append(FREE_SDCARD);
            sb.append(": ");
            sb.append(DeviceUtil.getSdAvailableSize());
            sb.append("\r\n");

            //上传时间
            sb.append(CTIME);
            sb.append(": ");
            sb.append(System.currentTimeMillis());
            sb.append("\r\n");

            return sb.toString();
        }
    };

    /**
     * The upload runs on the AsyncTask thread pool so init does not block on it.
     */
    private void notifyUpload() {

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mCrashApi) {
                    mCrashApi.uploadCrashLogs();
                }
            }
        });

    }

    /**
     * Counts only stats from the main process, whose name equals the package name; other and
     * unnamed processes are dropped.
     */
    private void handleCrashStats(String processName, int key, int count) {

        if (TextUtils.isEmpty(processName) || !processName.equals(DeviceUtil.getPackageName(mAppContext))) {
            return;
        }

        CrashAcLog.statCrashStats(key, count);
    }

    private void loadCrashSdkSo(Context context) {
        boolean success = false;

        try {

            //先加载外部路径上的so
            String soPath = context.getFilesDir().getParent() + File.separator + "lib" + File.separator + "libcrashsdk.so";

            // The candidate path is <app data dir>/lib/libcrashsdk.so, built from the parent of
            // getFilesDir. When that file exists and is readable it wins over the bundled library.
            File soFile = new File(soPath);
            if (soFile.exists() && soFile.canRead()) {//如果存在优先加载外部so
                System.load(soPath);
            } else {
                System.loadLibrary("crashsdk"); //加载原生so
            }

            success = true;
        } catch (Throwable throwable) {
            LogUtil.e(TAG, throwable.getMessage());
        }

        if (success && null != mCrashApi) {
            /*so已经加载成功，通知一下系统so已经加载成功*/
            mCrashApi.crashSoLoaded();
        }
    }

    /**
     * 其它SDK在初始化时,会注册自己的CrashHandler,可能导致逻辑有问题,强制设置回来
     */
    @Override
    public void ensureCrashHandler(Thread thread) {

        // Nothing happens until init has captured the SDK handler. Otherwise this reinstalls that
        // handler as the default and, for a given thread, as its own handler, and keeps whichever
        // handler it displaced so onLogGenerated can forward to it.
        if (mExcetionHandler == null) {
            return;
        }

        Thread.UncaughtExceptionHandler defUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defUncaughtHandler != null && !defUncaughtHandler.equals(mExcetionHandler)) {
            mDefaultUncaughtHandler = defUncaughtHandler;
            Thread.setDefaultUncaughtExceptionHandler(mExcetionHandler);
        }

        if (null == thread) {
            return;
        }

        // Thread.getUncaughtExceptionHandler returns the thread's group when no handler was set
        // explicitly, so the ThreadGroup check skips threads without their own handler.
        Thread.UncaughtExceptionHandler uncaughtHandler = thread.getUncaughtExceptionHandler();
        if (uncaughtHandler != null && !(uncaughtHandler instanceof ThreadGroup) && !uncaughtHandler.equals(mExcetionHandler)) {
            // Each field holds one handler, so a later displacement overwrites the one saved
            // earlier.
            mUncaughtHandler = uncaughtHandler;
            thread.setUncaughtExceptionHandler(mExcetionHandler);
        }
    }


    /**
     * Compares the package's lastUpdateTime with the stored value and saves the new one on any
     * difference, so a changed update time reports true only once.
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean isFirstStartNewOrOverrideInstall() {
        long lastUpdateTime = getPackageLastUpdateTime(mAppContext);
        long lastPkgUpdateTimeInSp = EjoyPreference.getLong(SP_KEY_CRASH_LAST_UPDATE_TIME);

        if (lastPkgUpdateTimeInSp != lastUpdateTime) {
            EjoyPreference.setLong(SP_KEY_CRASH_LAST_UPDATE_TIME, lastUpdateTime);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the package lookup fails, and that 0 is then compared and stored like a real
     * time.
     */
    private static long getPackageLastUpdateTime(Context context) {
        context = context.getApplicationContext();
        String packageName = context.getPackageName();
        long result = 0;
        try {
            result = context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Type registered with registerInfoCallback in init.
     */
    private static final String TYPE_CUSTOM_JAVA = "custom_java";
    private static final String UPLOAD_URL = "https://up4.ucweb.com/upload";
    private static final String UPLOAD_URL_INTL = "https://up4-intl.ucweb.com/upload";

    /**
     * Keys for the initHeader headers and the onGetCallbackInfo lines.
     */
    private static final String VERSION_CODE = "wl_version_code";
    private static final String GAME_ID = "wk_game_id";
    private static final String GAME_NAME = "wk_game_name";
    private static final String PKG_NAME = "wk_pkg_name";
    private static final String BRAND = "brand";
    private static final String FREE_MEM = "wk_free_mem";
    private static final String FREE_SDCARD = "wk_free_sdcard";
    private static final String SDCARD = "wk_sdcard";
    private static final String RAM = "wk_ram";
    private static final String NET_TYPE = "wk_net_type";
    private static final String ORIENT = "wk_orient";
    private static final String NET = "wk_net";
    private static final String RESX = "wl_dsw";
    private static final String RESY = "wl_dsh";
    private static final String UTDID = "wk_utdid";
    private static final String CHANNEL_ID = "wk_channel_id";
    private static final String USER_ID = "wk_user_id";
    private static final String CTIME = "wk_ctime";
    private static final String OS = "wk_os";
    private static final String FR = "wk_fr";
    private static final String PREFIX_STR = "wk_";
    private static final String PREFIX_NUM = "wl_";

    /**
     * Header keys rewritten on every call to the six-argument createCustomLogFile.
     */
    private static final String STACK_HASH = "stackHash";
    private static final String LOG_LEVEL = "wk_log_level";

}
