/*
 * Copies one file's bytes to a destination File, or into a directory under the same name, creating
 * missing parent directories first and reporting success as a boolean instead of throwing.
 * copyToDir only builds the target path and delegates to copyFile.
 */
package com.torbenix.fenvevio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 拷贝文件到指定 File
     *
     * @param src：源文件
     * @param des：打算拷贝到的地方
     * @return：true/false
     */
    public static boolean copyFile(File src, File des) {
        boolean result = false;
        if (src == null || des == null) {
            return false;
        }

        // A missing source returns false before any directory or file is created at the
        // destination.
        if (!src.exists()) {
            return false;
        }

        File desParent = des.getParentFile();
        // Parent directories are created only when absent; a failed mkdirs aborts the copy.
        if (desParent != null && !desParent.exists()) {
            boolean parentMkdirsResult = desParent.mkdirs();
            LogUtil.i(TAG, "parentFile mkdirs result: " + parentMkdirsResult);
            if (!parentMkdirsResult) {
                return false;
            }
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;

        try {
            if (!des.exists()) {
                des.createNewFile();
            }

            fi = new FileInputStream(src);
            // FileOutputStream truncates an existing destination, so the copy overwrites rather
            // than appends.
            fo = new FileOutputStream(des);
            byte[] rb = new byte[1024];
            int len;
            // Copies in 1024-byte chunks and writes only the len bytes actually read, so the last
            // partial chunk is not padded.
            while ((len = fi.read(rb, 0, 1024)) != -1) {
                fo.write(rb, 0, len);
            }

            fo.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Each stream is closed in its own try so a close failure on the input does not skip
            // closing the output.
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 拷贝文件到指定目录
     *
     * @param src：源文件
     * @param desDir：打算拷贝到的目录
     * @return：true/false
     */
    public static boolean copyToDir(File src, File desDir) {
        // src must be non-null: its name is read here before copyFile's null check runs.
        return copyFile(src, new File(desDir, src.getName()));
    }
}
