package cn.dallevan.crashsdk.export;

import java.io.File;

/**
 * 客户端回调接口
 */
public interface ICrashClient {
    /** 回调事件ID: EVENT_TYPE_LOG_GENERATED */
    public final static int EVENT_TYPE_LOG_GENERATED = 1;
    /** 回调事件ID: EVENT_TYPE_CRASH_RESTARTING */
    public final static int EVENT_TYPE_CRASH_RESTARTING = 2;
    /** 回调事件ID: EVENT_TYPE_ADD_CRASH_STATS */
    public final static int EVENT_TYPE_ADD_CRASH_STATS = 3;

    /**
     * 通知外部当前生成的日志文件
     * @param aLogFile Java日志文件路径
     * @param aNativeLogFile Native日志文件路径
     */
    public void onLogGenerated(File aLogFile, String aNativeLogFile);

    /**
     * 日志上传前外部的处理
     * @param aLogFile 准备上报的日志文件路径
     * @return 上报使用的日志文件路径
     */
    public File onBeforeUploadLog(File aLogFile);

    /**
     * 上报崩溃统计
     */
    public boolean onAddCrashStats(String appName, int appVersion, int buildSeq);

    /**
     * 客户端准备重启崩溃上报
     * @param isCaughtCrash 崩溃异常退出是否已捕获
     */
    public void onCrashRestarting(boolean isCaughtCrash);

    /**
     * 获取客户端额外提供的信息
     * @param aType 信息类型
     */
    public String onGetCallbackInfo(String aType);
}
