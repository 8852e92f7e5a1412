/*
 * Compares the free bytes that StatFs reports for the filesystem holding a file with a required
 * amount. If the free space cannot be read, the check counts it as enough.
 */
package cn.dallevan.downloadlib.logic;

import android.os.Build;
import android.os.StatFs;

import cn.dallevan.aclog.logging.Logger;

import java.io.File;

/**
 * 存储检测
 */
public class StorageChecker {
    private static final Logger logger = Logger.getLogger(StorageChecker.class.getName());
    long lastFreeSpace;
    public static long minFreeSpace = 10485760;

    synchronized boolean hasEnoughSpace(File file, long required) {
        boolean enough = true;
        long availableBytes = availableBytes(file);
        // -1 means the size could not be read, and the check passes. For example, 5,000,000
        // available against 8,000,000 required fails.
        if (availableBytes == -1) {
            enough = true;
        } else if (availableBytes < required) {
            logger.info("Download#not enough free space in the filesystem rooted at: " + file);
            enough = false;
        }
        return enough;
    }

    /**
     * 获取可用空间，失败时返回-1
     */
    private static long availableBytes(File file) {
        long bytes = -1;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // API 18 and later use the long getters. Older versions widen both ints to long before
            // multiplying so the product cannot overflow int. Any exception yields -1.
            if (Build.VERSION.SDK_INT >= 18) {
                bytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } else {
                bytes = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
            }
        } catch (Exception e) {
            logger.warnThrowable(e);
        }
        return bytes;
    }
}
