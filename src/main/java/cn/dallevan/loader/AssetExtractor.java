/*
 * Copies a file from the dallevan asset folder into a target directory and skips the copy when the
 * file already there has the MD5 listed for it. It also reads an archive's entry-class meta-data.
 * extractAsset loads the list as Properties and looks up the expected MD5 by destination name. It
 * compares that value with md5Of of the existing file, and on a mismatch it streams the asset
 * across in 1 KB chunks. md5Of and toHex produce a lowercase hex digest, which TextUtils.equals
 * compares case-sensitively with the list value.
 */
package cn.dallevan.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.dallevan.base.log.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * Copies files from assets/dallevan into a directory. The md5 list in assets/dallevan/list is used to
 * skip copies that are already up to date.
 */
class AssetExtractor {
    private static final String LIST_FILE_NAME = "list";
    private static final String DEFAULT_PREFIX = "a";
    /**
     * Also used as the base file name, so PORT_KEY + ".apk" gives "port.apk".
     */
    static final String PORT_KEY = "port";
    static final String CACHE_FOLDER = "dallevan";
    static final String ASSET_FOLDER = "dallevan";

    /**
     * Returns false if the list can't be read, if dstName has no md5 entry, or if the copy fails.
     * The source is always dallevan/<dstName>.
     */
    public final boolean extractAsset(AssetManager am, String assetName, String dstDir, String dstName) {
        Properties props = null;
        InputStream is = null;
        props = new Properties();
        // With "/" as the separator this is dallevan/list, a Properties file that maps file names
        // to MD5 strings.
        String listFilePath = ASSET_FOLDER + File.separator + LIST_FILE_NAME;
        try {
            is = am.open(listFilePath);
            props.load(is);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return false;
        } finally {
            // The list stream is closed whether or not loading succeeded; the variable is reused
            // for the copy below.
            closeQuietly(is);
        }

        // List file does not contain the file name, return
        String md5 = props.getProperty(dstName);
        if(md5 == null || "".equals(md5)) {
            LogHelper.e("LoaderHelper", "Read asset " + listFilePath + " failed.");
            return false;
        }

        // Keep an existing file whose md5 matches the list, otherwise replace it
        String dstFile = dstDir + File.separator + dstName;
        File file = new File(dstFile);
        if(file.exists()) {
            // Compare md5
            if(TextUtils.equals(md5Of(file), md5)) {
                return true;
            } else {
                file.delete();
            }
        }

        File dstDirFile = new File(dstDir);
        if (!dstDirFile.exists()) {
            // If mkdirs fails, the FileOutputStream below throws and the method returns false.
            dstDirFile.mkdirs();
        }

        String srcFile = ASSET_FOLDER + File.separator + dstName;
        byte[] cache = new byte[1024];
        FileOutputStream os = null;
        is = null;
        try {
            is = am.open(srcFile);
            // Passing false truncates, so leftover bytes from an earlier file never remain after a
            // shorter copy.
            os = new FileOutputStream(dstFile, false);
            int transmitted = 0;
            while ((transmitted = is.read(cache)) > 0) {
                os.write(cache, 0, transmitted);
            }
        } catch (IOException e) {
            // A failed copy can leave a partial file; the next call hashes it, finds a mismatch
            // and replaces it.
            return false;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
        return true;
    }

    /**
     * Returns the "entry-class" string from the archive's application meta-data, or null when the
     * archive can't be parsed, has no meta-data or lacks that key, because every exception on the
     * way is caught.
     */
    public final String readEntryClass(Context ctx, String path) {
        String entryClass = null;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            entryClass = info.applicationInfo.metaData.getString("entry-class");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entryClass;
    }


    private final void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private final String md5Of(File file) {
        String value = null;
        // Directories and missing files give null, so the caller treats them as stale.
        if(!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len = 0;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            value = toHex(digest.digest());
        } catch (Throwable e) {
            closeQuietly(in);
            return null;
        }
        return value;
    }

    private final String toHex(byte[] data) {
        final char[] HEX_DIGITS = new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        int length = data.length;
        char result[] = new char[length * 2];
        int index = 0;
        for(int i = 0; i < length; ++i) {
            // Each byte becomes two characters, high nibble first, so 0xA7 gives "a7"; the & 15
            // removes the sign bits that widening a negative byte adds.
            result[index++] = HEX_DIGITS[(data[i] >>> 4) & 15];
            result[index++] = HEX_DIGITS[data[i] & 15];
        }
        return new String(result);
    }
}
