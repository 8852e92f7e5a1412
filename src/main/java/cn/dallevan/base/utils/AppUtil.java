/*
 * Tells a first launch from a first launch after an update by comparing the package's
 * lastUpdateTime with the value saved in Prefs, where 0 means nothing saved. Callers read the two
 * flags, then call saveUpLastTime; after that both read false until the package's update time
 * changes.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.dallevan.base.utils.pref.Prefs;

/**
 * 应用名称，以及是否为安装或覆盖安装后的首次启动
 */
public class AppUtil {
    private static final String KEY_LAST_UPDATE_TIME = "app_last_update_time";

    /**
     * True until saveUpLastTime has run once on this install.
     */
    public static boolean isFirstStartNewInstall() {
        long saved = Prefs.get(KEY_LAST_UPDATE_TIME, 0L);
        return saved == 0L;
    }

    /**
     * True when the package has been updated since saveUpLastTime last ran.
     */
    public static boolean isFirstStartAfterOverWrite() {
        long saved = Prefs.get(KEY_LAST_UPDATE_TIME, 0L);
        // e.g. saved 1000 with current 2000 gives true; saved 2000 with current 2000 gives false.
        return saved != 0L && saved != lastUpdateTime();
    }

    /**
     * 记录当前安装包的更新时间
     */
    public static void saveUpLastTime() {
        Prefs.put(KEY_LAST_UPDATE_TIME, lastUpdateTime());
    }

    public static String getApplicationName() {
        Context context = AppContextHelper.appContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static long lastUpdateTime() {
        PackageInfo packageInfo = PackageUtil.getGamePackageInfo();
        // With no package info this is 0, so saving it keeps isFirstStartNewInstall true.
        return packageInfo != null ? packageInfo.lastUpdateTime : 0L;
    }
}
