/*
 * Represents a file on disk by its FilePath and offers delete, existence checks, rename and stream
 * creation over it. Streams are opened through StreamUtil. Opening failures are logged and
 * returned as null rather than thrown. Output creation first ensures the parent folder through
 * FileUtil. rename swaps the held path only after the file system rename succeeds, so getPath and
 * toString keep naming the file.
 */
package cn.dallevan.base.file;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.stream.OutputStreamable;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandle implements InputStreamable, OutputStreamable {
    protected FilePath path;

    public FileHandle(FilePath path) {
        this.path = path;
        Check.d(this.path != null);
    }

    public void delete() {
        FileUtil.deleteIfExist(path);
    }

    public boolean exists() {
        return FileUtil.exist(path);
    }

    public boolean rename(String newName) {
        if (newName == null)
            return false;
        // FilePath.equals compares a String by text, so an identical name reports success without
        // touching the disk.
        if (this.path.equals(newName))
            return true;


        // The copy is cleared before newName is added, so newName is taken as a whole path rather
        // than a name inside the current folder.
        FilePath newPath = new FilePath(this.path).clear().resolve(newName);
        // Creates missing destination folders first, since renameTo cannot move a file into a
        // folder that does not exist.
        if (!FileUtil.ensureFolder(newPath.getParentPath()))
            return false;

        File oldFile = new File(this.path.toString());
        File newFile = new File(newPath.toString());
        // On failure the handle keeps its old path.
        if (oldFile.renameTo(newFile)) {
            this.path = newPath;
            return true;
        } else {
            return false;
        }
    }

    public boolean rename(FilePath newName) {
        if (newName == null)
            return false;

        return this.rename(newName.toString());
    }

    public FilePath getPath() {
        return this.path;
    }

    public File toFile() {
        if (this.path == null) {
            return null;
        } else {
            return new File(this.path.toString());
        }
    }

    public InputStream toInputStream() {
        // A missing file yields null without any attempt to open it.
        if (!this.exists())
            return null;

        InputStream input = null;
        try {
            input = StreamUtil.createInputStream(this.path.toString());
        } catch (Throwable e) {
            LogHelper.w("File " + this.path + " doesn't exist.");
        }
        return input;
    }

    /**
     * Returns null if the parent folder cannot be ensured or StreamUtil throws; appending comes
     * from toAppendOutputStream (true) or toOutputStream (false).
     */
    private OutputStream openOutput(boolean appending) {
        if (!FileUtil.ensureFolder(this.path.getParentPath())) {
            LogHelper.w("Create OutputStream of " + this.path + " failed, because of ensuring folder.");
            return null;
        }

        OutputStream output = null;
        try {
            output = StreamUtil.createOutputStream(this.path.toString(), appending);
        } catch (Throwable e) {
            LogHelper.w("Create OutputStream of " + this.path + " failed.");
        }
        return output;
    }

    public OutputStream toAppendOutputStream() {
        return this.openOutput(true);
    }

    public OutputStream toOutputStream() {
        return this.openOutput(false);
    }

    @Override
    public String toString() {
        return this.path.toString();
    }
}
