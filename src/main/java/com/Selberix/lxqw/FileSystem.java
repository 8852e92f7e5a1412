/*
 * Confines file work to a jsdata folder inside the app's private files directory. The constructor
 * creates that folder tree, and getPath builds paths under it. mkdir, readFile, writeFile and
 * clearFile each resolve the target's canonical path first, and do nothing or report failure when
 * it falls outside jsdata.
 */
package com.Selberix.lxqw;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSystem {
	private final Context mContext;

	public FileSystem(Context context) {
		mContext = context;
		mkdir(mContext.getFilesDir().getPath() + "/jsdata");
		// Creates jsdata and resource/fenvevio_lua up front, so the Lua search path built from
		// getPath("/resource") already exists.
		mkdir(mContext.getFilesDir().getPath() + "/jsdata/" + "resource" +  "/fenvevio_lua");
	}
	

	public boolean isExternalStorageStateMounted() {
		String SDState = Environment.getExternalStorageState();

		if(SDState.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	public void mkdir(String path) {
		// A path outside jsdata is ignored without any signal. mkdirs also creates any missing
		// parent folders.
		if (!isInDataDir(path)) {
			return;
		}
		File makeDirs = new File(path);
		makeDirs.mkdirs();
	}

	/**
	 * The argument is appended as given, so callers pass a leading slash: "/resource" gives
	 * <filesDir>/jsdata/resource. This method does no containment check.
	 */
	public String getPath(String path) {
		return mContext.getFilesDir().getPath() + "/jsdata" + path;
	}

	private boolean isInDataDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and symlinks, so "jsdata/../x" falls outside base and
			// is rejected. Comparing with base plus a separator stops a sibling such as "jsdata2"
			// from matching by prefix. If a path cannot be resolved, it counts as outside.
			String base = new File(mContext.getFilesDir().getPath() + "/jsdata").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
    
    public boolean fileExists (String fileName) {
        File f = new File(fileName);
        return f.exists();
    }
    
    public byte[] readFile (String filePath) {
        // There are three outcomes: null when the path is outside jsdata or reading throws, an
        // empty array when the file is missing, and otherwise the file's bytes.
        if (!isInDataDir(filePath)) {
            return null;
        }
        if (!fileExists(filePath)) {
            return new byte[0];
        }
        
        try {
			File f = new File(filePath);
			FileInputStream fis = new FileInputStream(f);
			try {
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				return buffer;
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public boolean writeFile (String filePath, byte[] content) {
        if (!isInDataDir(filePath)) {
            return false;
        }
        try {
			File f = new File(filePath);
			// FileOutputStream truncates an existing file. If the parent folder is missing, it
			// throws, and the method returns false.
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(content);
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
	
	public void clearFile(String PAPPATH) {
		if (!isInDataDir(PAPPATH)) {
			return;
		}
		File f = new File(PAPPATH);
		if(f != null) {
			// For a folder, only its direct children are deleted and the folder itself is kept.
			// File.delete fails on a non-empty subfolder, so such a subfolder stays.
			if (f.isDirectory()) {
				String[] list = f.list();
				for (int i = 0; i < list.length; i++) {
					new File(f, list[i]).delete();
				}
			} else {
				f.delete();
			}
		}
	}
}
