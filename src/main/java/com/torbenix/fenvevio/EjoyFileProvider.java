/*
 * Builds paths under a "fenvevio_file_provider" subfolder of the app cache and files dirs, and
 * copies a file there under its own name, returning the copy or null when FileUtil.copyFile
 * reports failure.
 */
package com.torbenix.fenvevio;

import android.content.Context;
import android.support.v4.content.FileProvider;

import com.torbenix.fenvevio.utils.FileUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.File;

/**
 * FileProvider whose authority is the package name plus ".fenvevio.fileprovider". That string must
 * match the provider's manifest declaration for URIs to resolve.
 */
public class EjoyFileProvider extends FileProvider {

    /**
     * The same subfolder name is used under both the cache and the files roots.
     */
    private static final String EJOY_FILE_PROVIDER_DIR = "fenvevio_file_provider";

    public static String getFileProviderAuthorities(Context context) {
        return context.getPackageName() + ".fenvevio.fileprovider";
    }

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + EJOY_FILE_PROVIDER_DIR;
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + EJOY_FILE_PROVIDER_DIR;
    }

    public static File copyToCacheDir(Context context, File file) {
        // The target folder is not created here, and the copy keeps the source's file name.
        File fileInProvider = new File(getCachePath(context), file.getName());
        boolean copyResult = FileUtil.copyFile(file, fileInProvider);
        LogUtil.i("EjoyFileProvider copyToCacheDir result: " + copyResult);
        // Callers must handle null, which is returned whenever copyFile reports false.
        return copyResult ? fileInProvider : null;
    }

    public static File copyToFilesDir(Context context, File file) {
        File fileInProvider = new File(getFilesPath(context), file.getName());
        boolean copyResult = FileUtil.copyFile(file, fileInProvider);
        LogUtil.i("EjoyFileProvider copyToFilesDir result: " + copyResult);
        return copyResult ? fileInProvider : null;
    }
}
