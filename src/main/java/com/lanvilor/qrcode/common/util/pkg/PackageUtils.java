/*
 * Answers package queries through the PackageManager of the application context held by
 * ContextManager. Some methods ask the PackageManager directly each time. Others read one list of
 * installed packages that is loaded on first use with flags 0 and guarded by mSyncObj. Once a
 * non-null list is stored it is never replaced, so later installs and removals do not show up in
 * those lookups. Failures are caught and reported as null, "unknown", false or a
 * NameNotFoundException.
 */
package com.lanvilor.qrcode.common.util.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.Should;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供包信息查询
 */
public class PackageUtils {

    /**
     * Lazily filled cache; it stays null after a failed load, so the next cached query retries.
     */
    private static List<PackageInfo> mPackageInfoList;
    private static final Object mSyncObj = new Object();

    /**
     * 获取当前安装包签名的hashCode
     */
    public static String getPackageSignaturesHashCode() {
        // Direct query with GET_SIGNATURES, bypassing the cache.
        PackageInfo pi = getPackageInfo(ContextManager.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
        if (pi == null)
            return "unknown";

        Signature[] sis = pi.signatures;
        if (sis != null && sis.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Signature signature : sis) {
                // Decimal hash codes are joined with no separator, e.g. 12 and -3 give "12-3".
                sb.append(signature.hashCode());
            }

            return sb.toString();
        }
        return "unknown";
    }

    public static PackageInfo getPackageInfo(String appPkgName, int flags) {
        PackageInfo pkgInfo = null;
        try {
            PackageManager packageManager = ContextManager.getApplicationContext().getPackageManager();
            pkgInfo = packageManager.getPackageInfo(appPkgName, flags);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return pkgInfo;
    }

    private static List<PackageInfo> updateAllInstalledPackageInfo() {
        PackageManager mPkgManager = ContextManager.getApplicationContext().getPackageManager();
        List<PackageInfo> tempList = null;
        // Callers already hold this lock; Java monitors are reentrant, so taking it again does not
        // block.
        synchronized (mSyncObj) {
            try {
                tempList = mPkgManager.getInstalledPackages(0);
            } catch (Throwable e) {
                // On failure tempList stays null, so the cache stays unloaded.
                Should.fail(e.toString());
            }
        }
        return tempList;
    }

    public static PackageInfo getPackageInfo(String pkgName) {
        synchronized (mSyncObj) {
            if (mPackageInfoList == null) {
                mPackageInfoList = updateAllInstalledPackageInfo();
            }
            if (pkgName == null || mPackageInfoList == null)
                return null;

            PackageInfo pkgInfo;
            // Linear scan returning the first entry whose packageName matches.
            for (int i = 0; i < mPackageInfoList.size(); i++) {
                pkgInfo = mPackageInfoList.get(i);
                if (pkgName.equals(pkgInfo.packageName)) {
                    return pkgInfo;
                }
            }

            return null;
        }
    }

    public static List<PackageInfo> getAllInstalledPackageInfo() {
        synchronized (mSyncObj) {
            if (mPackageInfoList == null) {
                mPackageInfoList = updateAllInstalledPackageInfo();
            }

            int size = 0;
            if (mPackageInfoList != null) {
                size = mPackageInfoList.size();
            }

            // Returns a fresh copy without null entries, so callers cannot change the cache; an
            // empty list means the load failed or returned nothing.
            List<PackageInfo> packageList = new ArrayList<PackageInfo>(size);
            if (mPackageInfoList != null) {
                for (PackageInfo packge : mPackageInfoList) {
                    if (packge != null) {
                        packageList.add(packge);
                    }
                }
            }
            return packageList;
        }
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = null;
        // Read from the cached list rather than a direct query; missing entries become
        // NameNotFoundException.
        packageInfo = getPackageInfo(ContextManager.getApplicationContext().getPackageName());
        if (packageInfo == null)
            throw new PackageManager.NameNotFoundException();
        return packageInfo.versionCode;
    }

    /**
     * 指定包名的应用程序是否已经安装
     *
     * @param pkgName
     * @return
     */
    public static boolean isPkgInstalled(String pkgName) {
        PackageInfo pInfo = null;
        try {
            // Direct query with flags 0; any exception, such as an unknown name, leaves pInfo null
            // and the result false.
            pInfo = ContextManager.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            return true;
        } else {
            return false;
        }
    }

}
