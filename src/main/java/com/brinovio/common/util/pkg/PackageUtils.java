/*
 * Looks up installed-package data through the platform PackageManager, some of it directly and
 * some from a process-wide cache of installed packages. The cache is a private static list built
 * lazily by the first call to getPackageInfo(String) or getAllInstalledPackageInfo, under the
 * mSyncObj lock. Once built, nothing here refreshes it, so lookups served from it reflect the
 * packages installed at that moment. getPackageInfo(String, int) and isPkgInstalled bypass the
 * cache and query the system on every call.
 */
package com.brinovio.common.util.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.brinovio.common.util.ContextManager;
import com.brinovio.common.util.Should;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    private static final Object mSyncObj = new Object();
    /**
     * Stays null until first loaded, and again after a failed load, so the next cached lookup
     * retries the query.
     */
    private static List<PackageInfo> mPackageInfoList;

    /**
     * Concatenates each signature's decimal hashCode with no separator, e.g. hashes 12 and -5 give
     * "12-5"; returns "unknown" when the own package info or its signatures are unavailable.
     */
    public static String getPackageSignaturesHashCode() {
        String sigCode = "unknown";
        PackageInfo pkgInfo = getPackageInfo(ContextManager.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
        if (null == pkgInfo)return sigCode;

        Signature[] signatures = pkgInfo.signatures;
        if (null == signatures || signatures.length <= 0) return sigCode;

        StringBuilder sb = new StringBuilder();
        for (Signature sig : signatures) {
            sb.append(sig.hashCode());
        }
        sigCode = sb.toString();

        return sigCode;
    }


    public static PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            Context context = ContextManager.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, flags);
            return info;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static List<PackageInfo> updateAllInstalledPackageInfo() {
        List<PackageInfo> packageInfos = null;
        Context context = ContextManager.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // Callers already hold mSyncObj; Java monitors are reentrant, so this nested lock does not
        // block them.
        synchronized (mSyncObj) {
            try {
                packageInfos = packageManager.getInstalledPackages(0);
            } catch (Throwable e) {
                // On failure, packageInfos stays null and is returned as such.
                Should.fail(e.toString());
            }
        }
        return packageInfos;
    }

    /**
     * Linear search of the cached snapshot; the cache is loaded even when pkgName is null, and a
     * package installed after loading is not found.
     */
    public static PackageInfo getPackageInfo(String pkgName) {
        synchronized (mSyncObj) {
            if (null == mPackageInfoList) {
                mPackageInfoList = updateAllInstalledPackageInfo();
            }

            if (pkgName == null || mPackageInfoList == null) return null;

            for (int i = 0; i < mPackageInfoList.size(); i++) {
                PackageInfo info = mPackageInfoList.get(i);
                if (pkgName.equals(info.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static List<PackageInfo> getAllInstalledPackageInfo() {
        synchronized (mSyncObj) {
            if (null == mPackageInfoList) {
                mPackageInfoList = updateAllInstalledPackageInfo();
            }

            int nListSize = null != mPackageInfoList ? mPackageInfoList.size() : 0;
            // Returns a fresh list without null entries, so callers may modify it without touching
            // the cache; the PackageInfo objects themselves are shared.
            List<PackageInfo> res = new ArrayList<PackageInfo>(nListSize);
            if (null != mPackageInfoList) {
                for (PackageInfo info : mPackageInfoList) {
                    if (null != info) {
                        res.add(info);
                    }
                }
            }
            return res;
        }
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        // Uses the cached list rather than a direct query, so a missing entry is reported as
        // NameNotFoundException.
        PackageInfo pkgInfo = getPackageInfo(ContextManager.getApplicationContext().getPackageName());
        if (pkgInfo == null) {
            throw new PackageManager.NameNotFoundException();
        }

        return pkgInfo.versionCode;
    }

    public static boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Queried live, so unlike the cached lookups this sees packages installed after the
            // cache was built; any exception counts as not installed.
            packageInfo = ContextManager.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
