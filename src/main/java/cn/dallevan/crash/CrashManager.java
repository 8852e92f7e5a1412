/*
 * Wraps the crash-reporting SDK as a lazily created singleton. init builds the SDK's settings,
 * creates the CrashApi, loads the native crash library and fills statistic and header fields from
 * persisted game and channel values. It also reports the last exit type and install state, starts
 * ForegroundMonitor with this object as listener, and queues an upload of stored logs. Once the
 * SDK exists, the anonymous ICrashClient receives its callbacks: it sorts Java crashes by stack
 * frames, records counts through CrashStats and adds per-crash device info to logs.
 * insureCrashHandler relies on the default handler captured in init, so it does nothing before
 * then; it then keeps that handler installed and remembers displaced ones for the crash callback
 * to chain.
 */
package cn.dallevan.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.taskpool.NetThreadPool;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.PackageUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.crashsdk.export.CrashApi;
import cn.dallevan.crashsdk.export.CustomInfo;
import cn.dallevan.crashsdk.export.CustomLogInfo;
import cn.dallevan.crashsdk.export.ICrashClient;
import cn.dallevan.crashsdk.export.VersionInfo;
import com.torbenix.ut.device.UTDevice;

import java.io.File;

/**
 * 崩溃统计管理
 * <p>
 * 提供对崩溃sdk api 调用逻辑的封装
 */
public class CrashManager implements ICrashHandler, IStateChanage {
    private static final String TAG = "b";

    private int gameId;                    //游戏ID
    private String gameVersionName;        //游戏版本名称
    private String gameVersionCode;        //游戏版本号
    private String channelId;            //渠道ID
    private String channelVersion;        //渠道版本

    private CrashApi crashApi;            //崩溃SDK接口
    /**
     * Whatever was the global default handler near the end of init, after the CrashApi was
     * created; insureCrashHandler reinstalls it when something else replaces it, and
     * getUncaughtExceptionHandler returns it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;  //默认异常处理器
    /**
     * Per-thread handler found on the thread passed to insureCrashHandler and replaced there; the
     * Java crash callback forwards the exception to it after classifying the crash.
     */
    private Thread.UncaughtExceptionHandler threadHandler; //线程默认异常处理器
    /**
     * Global default handler that had displaced defaultHandler, saved just before restoring it;
     * the Java crash callback calls it after threadHandler.
     */
    private Thread.UncaughtExceptionHandler previousDefaultHandler; //之前设置的默认异常处理器

    /**
     * Set only when init reaches the end of its try block, so after a failed init a later call
     * retries from the start and generateCustomLog keeps refusing work.
     */
    private boolean initialized = false; //CrashManager是否已经初始化

    private static final String HEADER_PREFIX = "mt_";
    private static final String HEADER_GAME_ID = "mt_game_id";
    private static final String HEADER_GAME_NAME = "mt_game_name";        //游戏名字
    private static final String HEADER_VERSION_NAME = "mt_version_name";
    private static final String HEADER_VERSION_CODE = "mt_version_code";
    private static final String HEADER_USER_ID = "mt_user_id";
    private static final String HEADER_ACCOUNT_ID = "mt_accountId";
    private static final String HEADER_CHANNEL_ID = "mt_channel_id";
    private static final String HEADER_CHANNEL_VERSION = "mt_channel_ver";
    private static final String HEADER_PACKAGE_NAME = "mt_pkg_name";
    private static final String HEADER_CRASH_TIME = "mt_ctime";                //崩溃时间
    private static final String HEADER_IMEI = "mt_imei";
    private static final String HEADER_IMSI = "mt_imsi";
    private static final String HEADER_MAC = "mt_mac";
    private static final String HEADER_MODEL = "mt_model";
    private static final String HEADER_BRAND = "mt_brand";            //手机制造商
    private static final String HEADER_RES_X = "mt_resX";            // 分辨率x
    private static final String HEADER_RES_Y = "mt_resY";            // 分辨率y
    private static final String HEADER_ORIENT = "mt_orient";        //横竖屏
    private static final String HEADER_SYSTEM_INFO = "mt_si";        //操作系统信息
    private static final String HEADER_OS = "mt_os";
    private static final String HEADER_OS_VERSION = "mt_os_ver";
    private static final String HEADER_FIRMWARE = "mt_fr";            //硬件信息
    private static final String HEADER_SDK_VERSION = "mt_ve";
    private static final String HEADER_NET = "mt_net";                //网络信息
    private static final String HEADER_NET_TYPE = "mt_net_type";        //当前网络类型
    private static final String HEADER_RAM = "mt_ram";                //内存总量
    private static final String HEADER_FREE_MEM = "mt_free_mem";        //空闲内存
    private static final String HEADER_SDCARD = "mt_sdcard";            //sd卡总量
    private static final String HEADER_FREE_SDCARD = "mt_free_sdcard";    //sd卡可用空间
    private static final String HEADER_OPERATOR = "mt_operator";    //运营商信息
    private static final String HEADER_UTDID = "mt_utdid";
    private static final String HEADER_BUILD_TIME = "mt_build_time";    // sdk build 时间
    private static final String HEADER_BUILD_TIME_GAME = "mt_build_time_game";    // game build 时间

    /**
     * 自定义java日志的类型
     */
    private static final String CUSTOM_JAVA_LOG_TYPE = "custom_java";
    /**
     * Joined with gameId in buildCrashLogPrefix so log file names differ per game; for example
     * gameId 1234 gives hya1234.
     */
    private static final String LOG_PREFIX = "hya"; //崩溃日志前缀
    private static final int UNEXP_DELAY_MILLIS = 60 * 1000;       //应用程序卡死（unexp）上报间隔时间，单位毫秒
    private static final int MAX_CRASH_LOG_FILES = 100; //保存上传崩溃文件最大文件数
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, that is 10 MiB per day.
     */
    private static final int MAX_UPLOAD_BYTES_PER_DAY = 10 * 1024 * 1024; //每天最大上传字节数

    /**
     * Stack-frame marker for crashes inside this SDK, and also the value stored under
     * CRASH_ORIGIN_KEY so the next start can tag its statistics with this origin.
     */
    private static final String SDK_PACKAGE_PREFIX = "cn.dallevan";
    private static final String GAME_SDK_PACKAGE_PREFIX = "cn.uc.gamesdk";
    /**
     * Preferences key that carries a crash's origin to the next init: onLogGenerated writes it,
     * refreshStatInfo reads and clears it.
     */
    private static final String CRASH_ORIGIN_KEY = "crashOrigin";

    private static final String UPLOAD_URL = "https://upload.crashlog.example/upload";


    private CrashManager() {
    }

    /**
     * 获取一个实例
     */
    public static final CrashManager getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // once, on demand, without explicit locking.
        return ManagerHolder.INSTANCE;
    }

    /**
     * 构造自定义信息
     *
     * @return CustomInfo
     */
    private CustomInfo buildCustomInfo() {
        // All settings are fixed except the log prefix; computing that prefix also assigns gameId
        // from the manifest meta value as a side effect.
        CustomInfo customInfo = new CustomInfo();
        customInfo.mCallJavaDefaultHandler = true;// 是否调用原来的java默认handler(跟随系统默认处理方式)
        customInfo.mCallNativeDefaultHandler = true;// 是否调用原来的native默认handler(跟随系统默认处理方式)
        customInfo.mUploadUcebuCrashLog = true;// 是否上传崩溃日志到服务器
        customInfo.mCrashLogPrefix = buildCrashLogPrefix();// 崩溃日志名称的前缀
        customInfo.mZipLog = true;// 压缩崩溃错误日志
        customInfo.mUnexpDelayMillSeconds = UNEXP_DELAY_MILLIS;// 应用程序卡死（unexp）上报间隔时间，单位毫秒
        // 保存上传崩溃文件最大文件数
        customInfo.mMaxCrashLogFilesCount = MAX_CRASH_LOG_FILES;
        customInfo.mMaxUploadCrashLogCountPerDay = 100; //每天最大crash日志自动上传次数
        customInfo.mMaxUploadBytesPerDay = MAX_UPLOAD_BYTES_PER_DAY;//每天最大上传字节数
        customInfo.mEnableStatReport = true;// 是否开启崩溃统计上报功能
        customInfo.mMaxUploadCustomLogCountPerDay = 1000; //每天最大自定义日志贞数
        customInfo.mDebugCrashSDK = true;
        return customInfo;
    }

    /**
     * 构造崩溃日志前缀
     *
     * @return String
     */
    private String buildCrashLogPrefix() {
        //防止崩溃日志混淆，日志根据游戏ID加以区分
        try {
            // If the meta value does not parse as an int, parseInt throws, the stack trace is
            // printed and gameId keeps its prior value, which is 0 on the first call.
            gameId = Integer.parseInt(String.valueOf(PackageUtil.getMetaValue("cn.dallevan.gameId")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only the prefix uses this manifest-derived id; refreshStatInfo, run later in init,
        // reassigns gameId from PersistStore before the headers are added.
        return LOG_PREFIX + gameId;
    }

    /**
     * 构造游戏版本信息
     *
     * @param context Context
     * @return VersionInfo
     */
    private VersionInfo buildVersionInfo(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.mVersion = PackageUtil.getVersionName();
        versionInfo.mBuildSeq = "";
        versionInfo.mSubVersion = "release" ;
        return versionInfo;
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    @Override
    public synchronized void init(Context context) {
        // synchronized together with this flag makes repeat calls no-ops after a successful init,
        // and concurrent callers wait instead of creating a second CrashApi.
        if (initialized) {
            LogHelper.d(TAG, "crash已经初始化了");
            return;
        }

        // CrashStats is set up in its own try, so a failure here is only printed and SDK creation
        // still goes ahead.
        try {
            CrashStats.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception in these steps skips the rest, leaves initialized false and reports
        // failed; work already done, such as the created crashApi or a started monitor, stays in
        // place.
        try {
            //创建 crashApi
            crashApi = CrashApi.createInstance(context, buildCustomInfo(), buildVersionInfo(context), crashClient, UPLOAD_URL, true, true, true);
            //CrashAPI的注册类，注册后如果遇到用户自定义类型的log请求，则该接口被调用
            crashApi.registerInfoCallback(CUSTOM_JAVA_LOG_TYPE, 16);
            //加载崩溃so
            loadNativeLibrary(context);
            // Must run before addHeaders, because the header values (gameId, version, channel) are
            // the fields this call loads from PersistStore.
            refreshStatInfo(); //添加崩溃常规日志头部信息
            // Runs after CrashApi creation because it needs the SDK's record of how the previous
            // run ended.
            reportInstallState(); //上报安装信息
            addHeaders(); //添加崩溃日志头部信息
            //开启前后台监听
            ForegroundMonitor.getInstance().startMonitoring();
            // From here on each state change reaches update, which forwards it to
            // crashApi.setForeground.
            ForegroundMonitor.getInstance().setStateChangeListener(this);

            //重试历史崩溃日志上传
            scheduleUploadTask();
            //崩溃处理
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            // 初始化成功
            CrashStats.reportInitResult("success");
            // Reached only when every step above succeeded; the handler captured just before is
            // whatever is the global default at this point, and insureCrashHandler later keeps it
            // installed.
            initialized = true;
        } catch (Exception exception) {
            // The failure is logged and reported, and because initialized stays false the next
            // init call starts over.
            LogHelper.e(TAG, exception.getMessage());
            // 初始化失败
            CrashStats.reportInitResult("failed");
        }
    }

    /**
     * 当app状态回调切换
     *
     * @param state int 0：前台 1：待定后台 2：后台
     */
    @Override
    public void update(int state) {
        // Maps the monitor's three states to one flag: pending and full background both count as
        // background, and any other value, including unknown ones, counts as foreground.
        boolean isProcessForeground;
        switch (state) {
            case ForegroundMonitor.STATE_BACKGROUND:
            case ForegroundMonitor.STATE_BACKGROUND_PENDING:
                isProcessForeground = false;
                break;
            case ForegroundMonitor.STATE_FOREGROUND:
            default:
                isProcessForeground = true;
                break;
        }
        //通知本次app进程的前台后台情况
        if (crashApi != null) {
            crashApi.setForeground(isProcessForeground);
        }
    }

    /**
     * 上报安装信息
     * 获取上次退出类型，以及判断是否新安装
     */
    private void reportInstallState() {
        // Reports nothing without a CrashApi, so it is only useful after CrashApi.createInstance.
        if (crashApi == null) {
            return;
        }

        // Exit type 1 counts as normal and every other value as abnormal; see reportLastExitType.
        reportLastExitType(crashApi.getLastExitType());

        //判断下是否是新安装
        if (AppUtil.isFirstStartNewInstall() || AppUtil.isFirstStartAfterOverWrite()) {
            // Either a fresh install or the first start after an overwrite install marks this run
            // as a new install for the SDK.
            crashApi.setNewInstall();
            LogHelper.d(TAG, "覆盖安装");
        }
    }

    /**
     * 添加一些头部信息
     * 设备相关信息
     */
    private void addHeaders() {
        if (crashApi == null) {
            return;
        }

        // One try covers all headers, so an exception from any getter stops the remaining headers;
        // headers already added stay.
        try {
            // build_time is a string resource looked up by name through RHelper; it feeds both the
            // combined module header and mt_build_time.
            String buildTime = AppContextHelper.appContext().getString(RHelper.getString( "build_time"));
            // Falls back to "0" when no build sequence was persisted.
            String buildSeq = PersistStore.getOr("ft_build_seq", "0");
            // Combined header keyed by game id: gameId 1234, version 1.0, seq 5 and build time T
            // give key module_mt1234 with value 'ver:1.0/buildSeq:5/sdkBuild:T', single quotes
            // included.
            crashApi.addHeaderInfo("module_mt" + gameId, "'ver:" + gameVersionName + "/buildSeq:" + buildSeq + "/sdkBuild:" + buildTime + "'");
            crashApi.addHeaderInfo(HEADER_GAME_ID, String.valueOf(gameId));
            crashApi.addHeaderInfo(HEADER_GAME_NAME, AppUtil.getApplicationName());
            crashApi.addHeaderInfo(HEADER_VERSION_NAME, gameVersionName);
            crashApi.addHeaderInfo(HEADER_VERSION_CODE, gameVersionCode);
            crashApi.addHeaderInfo(HEADER_SDK_VERSION, Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));

            crashApi.addHeaderInfo(HEADER_CHANNEL_ID, channelId);
            crashApi.addHeaderInfo(HEADER_CHANNEL_VERSION, channelVersion);
            crashApi.addHeaderInfo(HEADER_PACKAGE_NAME, PackageUtil.getPackageName());

            crashApi.addHeaderInfo(HEADER_MAC, DeviceUtil.getMACAddress(AppContextHelper.appContext()));

            //设备号信息
            crashApi.addHeaderInfo(HEADER_MODEL, DeviceUtil.getModel());
            crashApi.addHeaderInfo(HEADER_BRAND, DeviceUtil.getModelBrand());
            crashApi.addHeaderInfo(HEADER_RES_X, String.valueOf(DeviceUtil.getDeviceWidth()));
            crashApi.addHeaderInfo(HEADER_RES_Y, String.valueOf(DeviceUtil.getDeviceHeight()));

            //系统信息
            crashApi.addHeaderInfo(HEADER_OS, "android");
            crashApi.addHeaderInfo(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            // Build.VERSION.SDK is the API level as text; for API 30 on a device with maker M and
            // model X running Android 11 this gives "API Level-30 - M X-11".
            String firmeare = "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER + " " + Build.MODEL + "-" + Build.VERSION.RELEASE;
            crashApi.addHeaderInfo(HEADER_FIRMWARE, firmeare);

            String utdId = UTDevice.getUtdid(AppContextHelper.appContext());
            crashApi.addHeaderInfo(HEADER_UTDID, utdId);
            crashApi.addHeaderInfo(HEADER_OPERATOR, DeviceUtil.getSimOperatorName());
            crashApi.addHeaderInfo(HEADER_IMEI, DeviceUtil.getIMEI());
            crashApi.addHeaderInfo(HEADER_IMSI, DeviceUtil.getIMSI());

            // add build time.
            crashApi.addHeaderInfo(HEADER_BUILD_TIME, buildTime);
            // The game build header carries the persisted build sequence read above.
            crashApi.addHeaderInfo(HEADER_BUILD_TIME_GAME, buildSeq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成自定义log
     *
     * @param content String
     * @param tag     String
     * @return boolean
     */
    public boolean generateCustomLog(String content, String tag) {
        // Returns false when init has not succeeded; whenever initialized is true, crashApi has
        // been assigned, so the call below cannot hit a null API.
        if (!initialized) { // 未初始化
            return false;
        }

        // The content is copied into a StringBuffer, and a null content throws here before
        // anything reaches the SDK.
        CustomLogInfo customLogInfo = new CustomLogInfo(new StringBuffer(content), tag);
        // The SDK wraps the content with its header, a logcat capture and a footer.
        customLogInfo.mAddHeader = true;
        customLogInfo.mAddLogcat = true;
        customLogInfo.mAddFooter = true;
        crashApi.generateCustomLog(customLogInfo);

        return true;
    }

    /**
     * 刷新统计相关信息
     */
    private void refreshStatInfo() {
        // Persisted values are loaded even when crashApi is null, so fields stay current for later
        // addHeaders calls; a read failure keeps the earlier values of the fields not yet reached.
        try {
            gameId = PersistStore.getOr("ft_game_id", 0);
            gameVersionName = PersistStore.getOr("ft_game_ver_name", "");
            // The version code is stored as an int and kept as text, so a missing value becomes
            // "0".
            gameVersionCode = String.valueOf(PersistStore.getOr("ft_game_ver_code", 0));
            channelId = String.valueOf(PersistStore.getOr("ft_channel_id", ""));
            channelVersion = PersistStore.getOr("ft_channel_ver", "");
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }

        if (crashApi == null) {
            return;
        }

        crashApi.addStatInfo("ve", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));//游戏SDK版本
        crashApi.addStatInfo("gn", AppUtil.getApplicationName());//游戏名字
        crashApi.addStatInfo("gid", String.valueOf(gameId));//游戏编号
        crashApi.addStatInfo("gvn", gameVersionName);//游戏版本号
        crashApi.addStatInfo("chnlid", channelId);//渠道ID
        crashApi.addStatInfo("chnlve", channelVersion);//渠道版本
        //是否是来自于模拟渠道，默认为否
        crashApi.addStatInfo("ismockchannel", String.valueOf(Prefs.get("prefs_key_is_from_mock_channel", false)));


        //崩溃来源于SDK上报
        String crashSource = Prefs.get(CRASH_ORIGIN_KEY, "");
        // Cleared right after reading so one crash's origin is reported on one start only.
        Prefs.put(CRASH_ORIGIN_KEY, "");
        LogHelper.d(TAG, "崩溃源头：" + crashSource);
        // Only the SDK origin is forwarded; any other stored value, including the empty default,
        // adds no origin stat.
        if (SDK_PACKAGE_PREFIX.equals(crashSource)) {
            crashApi.addStatInfo("origin", SDK_PACKAGE_PREFIX);
        }
    }

    /**
     * 刷新统计信息和头部信息，并开启崩溃统计
     */
    public void refreshCrashInfo() {
        // Public path for callers whose persisted game data changed after init: it reloads the
        // fields, re-adds headers, then marks this process as main and foreground. Each step
        // checks crashApi, so before the API exists only the fields are reloaded.
        refreshStatInfo();
        addHeaders();
        activateCrashStats();
    }

    /**
     * 开启崩溃统计
     */
    private void activateCrashStats() {
        // Sets foreground to true outright; later monitor transitions correct it through update.
        if (crashApi != null) {
            crashApi.reportCrashStats(true);    // 发送模块启动信号
            crashApi.resetCrashStats(true);        //重置崩溃统计
            crashApi.setMainProcess();            //设置本进程为主进程
            crashApi.setForeground(true);
        }
    }

    /**
     * 崩溃sdk退出
     */
    @Override
    public void exit() {
        // Does nothing until a CrashApi exists.
        if (crashApi != null) {
            crashApi.onExit();
            LogHelper.d(TAG, "退出成功");
        }
    }

    /**
     * 调度任务
     * 启动异步任务执行后台上传
     */
    private void scheduleUploadTask() {
        // Runs on the network pool so uploading stored logs does not block init; crashApi is
        // checked again inside the task.
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (crashApi != null) {
                    crashApi.uploadCrashLogs();
                }
            }
        });
    }

    /**
     * 上报应用上次退出类型
     *
     * @param exitType int
     */
    private void reportLastExitType(int exitType) {
        // Every exit type adds one count, 101 for abnormal or 100 only for type 1, and types 2 to
        // 6 add a second, specific code; for example type 3 reports 101 then 105, and type 1
        // reports only 100.
        LogHelper.d(TAG, ">> last app exitType:" + exitType);
        //退出类型上报
        if (exitType != 1) {
            //意外退出次数
            CrashStats.reportExitType(101);
        } else {
            //正常退出次数
            CrashStats.reportExitType(100);
        }
        // Types outside 2 to 6, including 1, add no second code.
        switch (exitType) {
            case 2:
                CrashStats.reportExitType(104);
                break;
            case 3:
                CrashStats.reportExitType(105);
                break;
            case 4:
                CrashStats.reportExitType(106);
                break;
            case 5:
                CrashStats.reportExitType(102);
                break;
            case 6:
                CrashStats.reportExitType(103);
                break;
            default:
                break;
        }
    }

    /**
     * 上报崩溃统计
     *
     * @param processName String
     * @param crashType   int         1:持续崩溃 2:前台崩溃总数 3:java前台崩溃数 4:java后台崩溃数
     *                    7:jni前台崩溃数 8:jni后台崩溃数 10:anr崩溃总数 11:unexp崩溃总数
     * @param crashNum    int
     */
    private void reportCrashStat(String processName, int crashType, int crashNum) {
        // Counts from any process whose name is not exactly the package name, or with no name, are
        // dropped; for example a process named pkg:remote is ignored.
        if (TextUtils.isEmpty(processName) || !processName.equals(PackageUtil.getPackageName())) {
            return;
        }

        // Known types also go to a per-category report, and every type, known or not, reaches
        // reportCrashTypeCount below.
        switch (crashType) {
            case 4:
                LogHelper.d(TAG, "java后台崩溃数：" + crashNum);
                CrashStats.reportCrashCount("crash_bg", "java", crashNum);
                break;
            case 3:
                LogHelper.d(TAG, "java前台崩溃数：" + crashNum);
                CrashStats.reportCrashCount("crash_fg", "java", crashNum);
                break;
            case 8:
                LogHelper.d(TAG, "jni后台崩溃数：" + crashNum);
                CrashStats.reportCrashCount("crash_bg", "native", crashNum);
                break;
            case 7:
                LogHelper.d(TAG, "jni前台崩溃数：" + crashNum);
                CrashStats.reportCrashCount("crash_fg", "native", crashNum);
                break;
            case 2:
                LogHelper.d(TAG, "前台崩溃总数：" + crashNum);
                CrashStats.reportForegroundCrashCount(crashNum);
                break;
            case 11:
                LogHelper.d(TAG, "unexp前台崩溃数：" + crashNum);
                CrashStats.reportCrashCount("crash_fg", "unexp", crashNum);
                break;
            case 10:
                LogHelper.d(TAG, "anr崩溃数：" + crashNum);
                CrashStats.reportAnrCount(crashNum);
                break;
            default:
                break;
        }
        CrashStats.reportCrashTypeCount(crashType, crashNum);
    }

    /**
     * 通知崩溃sdk，app产生崩溃文件
     */
    private ICrashClient crashClient = new ICrashClient() {
        /**
         * 有崩溃log 生成
         * @param logFile
         * @param type
         */
        @Override
        public void onLogGenerated(File logFile, String type) {
            // Runs for every generated log; only logs of type "java" go on to origin
            // classification and handler chaining, while other types are just counted.
            LogHelper.d(TAG, "产生崩溃文件 : " + logFile.getName());

            CrashStats.reportLogGenerated(type, logFile.getName());
            if ("java".equals(type) && crashApi != null) {
                // Without a stored throwable the method returns before the sleep and before either
                // saved handler is called.
                Throwable throwable = crashApi.getUncaughtException();
                if (throwable == null) {
                    return;
                }

                try {
                    StackTraceElement[] stackTrace = throwable.getStackTrace();
                    // Frames containing the host package name count as the game's own code.
                    String gameSdkPrefix = PackageUtil.getPackageName();
                    boolean isSDKCrash = false;
                    boolean isGameSDKCrash = false;

                    // Frames are scanned from the top. The first frame that matches one of the
                    // three prefixes decides the origin. The cn.dallevan test comes first, so it wins
                    // over the other two within the same frame. A frame from the host package ends
                    // the scan as a game crash.
                    for (int i = 0; i < stackTrace.length; i++) {
                        LogHelper.d(TAG, stackTrace[i].toString());
                        String stackTraceMessage = stackTrace[i].toString();
                        if (stackTraceMessage.contains(SDK_PACKAGE_PREFIX)) {
                            isSDKCrash = true;
                            isGameSDKCrash = false;
                            break;
                        }
                        if (!isSDKCrash && stackTraceMessage.contains(GAME_SDK_PACKAGE_PREFIX)) {
                            isGameSDKCrash = true;
                            break;
                        }
                        if (!isSDKCrash && stackTraceMessage.contains(gameSdkPrefix)) {
                            isSDKCrash = false;
                            isGameSDKCrash = false;
                            break;
                        }
                    }

                    // Only an SDK origin is also persisted, so the next start's refreshStatInfo
                    // can add it to its statistics.
                    if (isSDKCrash) {
                        CrashStats.reportCrashOrigin("dallevan", 1);
                        LogHelper.d(TAG, "gosdk崩溃");
                        Prefs.put(CRASH_ORIGIN_KEY, SDK_PACKAGE_PREFIX);
                    } else if (isGameSDKCrash) {
                        CrashStats.reportCrashOrigin("gameSdk", 1);
                        LogHelper.d(TAG, "gameSdk崩溃");
                    } else {
                        CrashStats.reportCrashOrigin("game", 1);
                    }
                } catch (Throwable e) {
                } finally {
                    // LogHelper.exit runs whether or not classification threw.
                    LogHelper.exit();
                }

                //休眠2秒
                try {
                    // Delays the chaining below by 2000 ms on the callback's thread; an
                    // interruption only ends the pause early.
                    Thread.sleep(2000);
                } catch (Throwable e) {
                }

                //执行默认的异常处理器
                if (threadHandler != null) {
                    // Chained in this order: the per-thread handler saved by insureCrashHandler,
                    // then the global one it displaced; either is skipped if none was saved.
                    threadHandler.uncaughtException(Thread.currentThread(), throwable);
                }

                if (previousDefaultHandler != null) {
                    previousDefaultHandler.uncaughtException(Thread.currentThread(), throwable);
                }

            }
        }

        /**
         *  准备上传日志
         * @param file
         * @return
         */
        @Override
        public File onBeforeUploadLog(File file) {
            // Returns the same file, so the upload sends it unchanged.
            LogHelper.d(TAG, "准备上传文件 : " + file.getName());
            //可以实现对崩溃日志文件加密等操作
            return file;
        }

        /**
         *  正在重启
         * @param restarting
         */
        @Override
        public void onCrashRestarting(boolean restarting) {
            Log.d(TAG, "崩溃sdk正在重启");
        }

        /**
         * 添加崩溃报错
         * @param processName
         * @param crashType
         * @param crashNum
         * @return
         */
        @Override
        public boolean onAddCrashStats(String processName, int crashType, int crashNum) {
            // Zero or negative counts are skipped but still acknowledged with true.
            if (crashNum <= 0) {
                return true;
            }
            reportCrashStat(processName, crashType, crashNum);
            return true;
        }

        /**
         *  获取回调信息
         *
         * @param type
         * @return
         */
        @Override
        public String onGetCallbackInfo(String type) {
            // Built fresh on each call, so values reflect the moment the SDK asks, and mt_ctime is
            // the current epoch milliseconds; each entry is a "key: value" line ending in CRLF,
            // whatever type is passed.
            StringBuilder sb = new StringBuilder();
            String accountId = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
            sb.append(HEADER_ACCOUNT_ID).append(": ").append(accountId).append("\r\n");
            String gameUserId = PersistStore.getOr("ft_user_id", "");
            sb.append(HEADER_USER_ID).append(": ").append(gameUserId).append("\r\n");
            sb.append(HEADER_NET).append(": ").append(NetworkUtil.getNetworkType().getName()).append("\r\n");
            // L when DeviceUtil reports landscape, P otherwise.
            sb.append(HEADER_ORIENT).append(": ").append(DeviceUtil.isScreenL() ? "L" : "P").append("\r\n");
            sb.append(HEADER_NET_TYPE).append(": ").append(String.valueOf(NetworkUtil.getNetworkType().getCode())).append("\r\n");
            sb.append(HEADER_RAM).append(": ").append(String.valueOf(DeviceUtil.getTotalMem())).append("\r\n");
            sb.append(HEADER_FREE_MEM).append(": ").append(String.valueOf(DeviceUtil.getFreeMem())).append("\r\n");
            sb.append(HEADER_SDCARD).append(": ").append(String.valueOf(DeviceUtil.getSdTotalSize())).append("\r\n");
            sb.append(HEADER_FREE_SDCARD).append(": ").append(String.valueOf(DeviceUtil.getSdAvailableSize())).append("\r\n");
            sb.append(HEADER_CRASH_TIME).append(": ").append(String.valueOf(System.currentTimeMillis())).append("\r\n");
            return sb.toString();
        }
    };

    /**
     * 原生so加载
     *
     * @param context Context
     */
    private void loadNativeLibrary(Context context) {
        // success becomes true only if the chosen load call does not throw.
        boolean success = false;
        try {
            String soFileName = "libgocrashsdk.so";
            // getFilesDir().getParent() is the app's data directory, so /data/data/pkg/files gives
            // /data/data/pkg/lib/libgocrashsdk.so; if that file is missing or unreadable, the
            // library is loaded by name instead.
            String soFilePath = context.getFilesDir().getParent() + File.separator + "lib" + File.separator + soFileName;

            File soFile = new File(soFilePath);
            if (soFile.exists() && soFile.canRead()) {
                System.load(soFilePath);
            } else {
                System.loadLibrary("gocrashsdk");
            }
            success = true;
        } catch (Throwable throwable) {
            LogHelper.e(TAG, throwable.getMessage());
        }

        // crashSoLoaded tells the SDK the native library is present; a load failure is only logged
        // and init goes on.
        if (success && crashApi != null) {
            crashApi.crashSoLoaded();
        }
    }

    /**
     * Keeps defaultHandler installed. If another non-null global default replaced it, that handler
     * is saved in previousDefaultHandler and defaultHandler is restored; the same is then done for
     * currentThread's own handler, saved in threadHandler. A ThreadGroup is skipped because Java
     * returns the thread's group when the thread has no handler of its own. Each swap overwrites
     * the saved handler, so only the latest displaced one is chained, and nothing happens before
     * init has captured defaultHandler.
     */
    @Override
    public void insureCrashHandler(Thread currentThread) {
        if (defaultHandler == null) {
            return;
        }

        Thread.UncaughtExceptionHandler globalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A null global default is left as is; only a different, non-null handler is swapped out.
        if (globalHandler != null && !globalHandler.equals(defaultHandler)) {
            previousDefaultHandler = globalHandler;
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        if (currentThread == null) {
            return;
        }
        Thread.UncaughtExceptionHandler threadHandler = currentThread.getUncaughtExceptionHandler();
        if (threadHandler != null && !(threadHandler instanceof ThreadGroup) && !threadHandler.equals(defaultHandler)) {
            this.threadHandler = threadHandler;
            currentThread.setUncaughtExceptionHandler(defaultHandler);
        }
    }

    /**
     * Stays null until init has captured the default handler.
     */
    @Override
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return defaultHandler;
    }

    /**
     * 单例装载类
     */
    private static class ManagerHolder {
        private static final CrashManager INSTANCE = new CrashManager();
    }
}
