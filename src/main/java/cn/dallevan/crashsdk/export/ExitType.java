package cn.dallevan.crashsdk.export;

/**
 * 程序(上次)结束类型定义
 */
public class ExitType {
    /** 正常退出 */
    public final static int NORMAL_EXIT = 1;
    /** 前台已捕获崩溃退出 */
    public final static int FOREGROUND_CAUGHT_CRASH = 2;
    /** 后台已捕获崩溃退出 */
    public final static int BACKGROUND_CAUGHT_CRASH = 3;
    /** 未知位置已捕获崩溃退出 */
    public final static int UNKNOWN_GROUND_CAUGHT_CRASH = 4;
    /** 前台未捕获崩溃退出 */
    public final static int FOREGROUND_UNCAUGHT_CRASH = 5;
    /** 后台未捕获崩溃退出 */
    public final static int BACKGROUND_UNCAUGHT_CRASH = 6;
}
