/*
 * Static helpers that report free and total bytes for storage paths, and the device's total RAM as
 * short text. The size getters route through getAvailableSize, which queries StatFs and returns 0
 * when the path cannot be queried, so 0 means either no space or failure. getTotalMemory reads the
 * first line of /proc/meminfo and formats it through formatSize.
 */
package cn.dallevan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class StorageUtils {

    /**
     * 判断是否有可写的外部存储
     */
    public static boolean isExternalStorageAvailable() {
        boolean canWrite = false;
        // Writability is checked only when the state is mounted. A read-only mount or any other
        // state yields false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            canWrite = Environment.getExternalStorageDirectory().canWrite();
        }

        return canWrite;
    }

    /**
     * 获取外部存储可用空间
     */
    public static long getExternalAvailableSize() {
        if (!isExternalStorageAvailable()) {
            return 0;
        }

        return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * 获取内部存储可用空间
     */
    public static long getInternalAvailableSize(Context context) {
        if (context != null) {
            return getAvailableSize(context.getFilesDir().getAbsolutePath());
        }

        return 0;
    }

    /**
     * 获取外部app的私有文件目录可用空间
     */
    public static long getExternalAppAvailableSize(Context context) {
        File externalFilePath = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, which maps to 0.
        if (externalFilePath != null) {
            return getAvailableSize(externalFilePath.getAbsolutePath());
        }

        return 0;
    }

    @SuppressLint("NewApi")
    public static long getAvailableSize(String dir) {
        try {
            StatFs stats = new StatFs(dir);
            // Before API 18 only int block figures exist. The long cast keeps the product from
            // overflowing: 4096 × 1,000,000 = 4,096,000,000 exceeds the int range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) stats.getBlockSize() * stats.getAvailableBlocks();
            } else {
                return stats.getAvailableBytes();
            }
        } catch (Exception e) {
            // An invalid or missing path makes StatFs throw, so the result is 0.
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static long getTotalSize(String dir) {
        try {
            StatFs stats = new StatFs(dir);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) stats.getBlockSize() * stats.getBlockCount();
            } else {
                return stats.getTotalBytes();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getTotalMemory() {
        BufferedReader localBufferedReader = null;
        try {
            String path="/proc/meminfo";
            String content="";
            FileReader localFileReader = new FileReader(path);
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String str2 =localBufferedReader.readLine();
            if(!TextUtils.isEmpty(str2)){
                String[] arrayOfString = str2.split("\\s+");
                // A line such as "MemTotal: 3891412 kB" splits into label, number and unit. The kB
                // figure times 1024 gives bytes, which formatSize turns into "3800MB".
                content = formatSize(Long.valueOf(arrayOfString[1]).longValue() * 1024);
            }
            // An empty first line yields the empty string, as does any read or parse failure.
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }finally {
            if(localBufferedReader!=null){
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String formatSize(long size) {
        String suffix = null;
        // Divides by 1024 at most twice with integer truncation, so MB is the largest unit. For
        // example, 1536 gives "1KB", 1023 gives "1023" with no suffix, and negative sizes pass
        // through unchanged.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
}
