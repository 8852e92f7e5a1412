/*
 * Static helpers for reading bundled assets and local files into byte arrays, writing byte arrays,
 * listing files recursively, measuring directory size, and checking, deleting or creating paths.
 * write relies on ensureNewFile to prepare the target before it opens the output stream. Most
 * methods catch IOException, print it and return null, false or nothing, so callers must check
 * results.
 */
package cn.dallevan.base.utils;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.stream.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FileUtil {

    public static byte[] readAssetFile(String path) {
        InputStream istream = null;
        ByteArrayOutputStream stream = null;
        try {

            istream = AppContextHelper.assets().open(path);

            stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1024-byte chunks until read returns -1; count is how many bytes each call
            // filled, so only that slice is written.
            while ((count = istream.read(buffer)) != -1) {
                stream.write(buffer, 0, count);
            }
            stream.flush();
            return stream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(istream);
            StreamUtil.close(stream);
        }

        return null;
    }

    public static void write(String path, byte[] data) {
        FileOutputStream stream = null;
        try {
            // ensureNewFile recreates an existing file empty, so the data replaces old content;
            // when it only made missing parent directories, opening the FileOutputStream creates
            // the file.
            File file = FileUtil.ensureNewFile(path);
            stream = new FileOutputStream(file);
            stream.write(data);
            stream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(stream);
        }

    }

    public static byte[] read(String path) {
        // A null or missing path gives null; an IOException after this check returns whatever was
        // read so far, possibly an empty array.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        InputStream stream = null;
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        try {
            stream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = stream.read(buffer)) != -1) {
                ostream.write(buffer, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(stream);
            StreamUtil.close(ostream);
        }
        return ostream.toByteArray();
    }

    public static void listFiles(File file, List<File> files) {
        if (file == null || files == null) {
            return;
        }

        // Descends depth-first and collects only non-directory entries; an empty directory, or one
        // whose listFiles returns null, adds nothing.
        if (file.isDirectory()) {
            File[] subs = file.listFiles();
            if (subs != null && subs.length > 0) {
                for (File sub : subs) {
                    listFiles(sub, files);
                }
            }
        } else {
            files.add(file);
        }
    }

    public static void listFiles(File file, List<File> files, FileFilter filter) {
        if (file == null || files == null) {
            return;
        }

        if (file.isDirectory()) {
            // The filter applies to every child, directories included, so a rejected subdirectory
            // is never descended; the starting file itself is not filtered.
            File[] subs = file.listFiles(filter);
            if (subs == null || subs.length == 0) {
                return;
            }
            for (File sub : subs) {
                listFiles(sub, files, filter);
            }
        } else {
            files.add(file);
        }
    }

    /**
     * 目录是否为空（或不存在）
     */
    public static boolean isDirEmpty(String dirPath) {
        if (StringUtil.isEmpty(dirPath)) {
            return true;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return true;
        }

        // A path naming a plain file also counts as empty.
        if (!dir.isDirectory()) {
            return true;
        }

        File[] files = dir.listFiles();
        return files == null || files.length == 0;
    }

    public static boolean exist(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }
    
    public static boolean exist(FilePath path) {
        return exist(path.toString());
    }

    public static void deleteIfExist(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void deleteIfExist(FilePath path) {
        if (path == null) {
            return;
        }
        deleteIfExist(path.toString());
    }

    public static File ensureNewFile(String path) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }

        File file = new File(path);

        try {
            // A missing file with a missing parent gets only its directories made here; with an
            // existing parent it is created empty; an existing file is deleted and recreated at
            // zero bytes.
            if (!file.exists()) {

                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.createNewFile();
                }

            } else {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    public static boolean ensureFolder(String path) {
        if (StringUtil.isEmpty(path)) {
            return false;
        }

        File file = new File(path);

        if (file.exists()) {
            // A plain file at the path is deleted and replaced by a directory; mkdir suffices
            // because the parent already exists.
            if (file.isFile()) {
                file.delete();
                return file.mkdir();
            } else {
                return true;
            }
        } else {
            return file.mkdirs();
        }
    }

    /**
     * 获取目录大小 （递归）
     */
    public static long getDirSize(File file) {
        if (file == null || !file.isDirectory()) {
            return 0;
        }
        long dirSize = 0;

        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isFile()) {
                dirSize += f.length();
            } else if (f.isDirectory()) {
                // A subdirectory adds its own File.length plus its contents: a folder with a
                // 100-byte file and a subfolder of length 4096 holding a 50-byte file totals 100 +
                // 4096 + 50 = 4246.
                dirSize += f.length();
                dirSize += getDirSize(f);
            }
        }
        return dirSize;
    }
}
