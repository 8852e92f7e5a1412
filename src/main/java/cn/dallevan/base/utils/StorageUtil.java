/*
 * Reports storage paths and free space for the app's private directories and for external storage.
 * Every free-space figure comes from calcAvailableSpaceByte, which multiplies the StatFs block
 * size by the available block count; the MB variants divide that product by 1024 * 1024. The
 * "enough" checks compare a caller's size against these figures. The external-storage checks first
 * require the state to be MEDIA_MOUNTED and the root to be writable, and return false otherwise.
 * Private paths come from the application context supplied by AppContextHelper.
 */
package cn.dallevan.base.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件存储工具类
 * 
 */
public class StorageUtil {

	/** 内部存储，即手机内存 */
	public static final int INTERNAL = 1;
	/** SD卡 */
	public static final int SDCARD = 2;

	/**
	 * sdcard是否挂载好了。
	 * @return true表示已挂好，false表示没有挂好。
	 */
	public static boolean isSDCardMouted() {
		// Both conditions are needed because storage can report MEDIA_MOUNTED and still be
		// read-only; the writability check rejects that case.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
				Environment.getExternalStorageDirectory().canWrite();
	}
	
	/**
	 * SD卡根目录
	 */
	public static String getSDCardPath(){
		File externallFile = Environment.getExternalStorageDirectory();
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return externallFile.getAbsolutePath();
		else
			return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 获取应用顶级目录，data/data/包名/
	 */
	public static String getDataPath() {
		// The parent of the files directory is the app's top-level data directory, one level above
		// "files".
		return AppContextHelper.appContext().getFilesDir().getParent();
	}

	/**
	 * 获取应用cache目录
	 */
	public static String getCacheDir() {
		return AppContextHelper.appContext().getCacheDir().getAbsolutePath();
	}

	/**
	 * 获取应用文件在目录
	 */
	public static String getFileDir() {
		return AppContextHelper.appContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * 获取SD卡剩余空间,单位:MB
	 */
	public static double sdCardLeftSpaceMb() {
		return calcAvailableSpaceMb(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * 获取SD卡剩余空间,单位:字节
	 */
	public static long sdCardLeftSpaceByte() {
		return calcAvailableSpaceByte(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * 程序盘是否足够
	 */
	public static boolean internalEnough(int sizeMB) {
		// The comparison is strict: free space exactly equal to sizeMB returns false.
		return internalLeftSpace() > sizeMB;
	}

	/**
	 * 可用内存空间
	 */
	public static double internalLeftSpace() {
		return calcAvailableSpaceMb(getFileDir());
	}

	/**
	 * 可用内存是否足已缓存文件
	 */
	public static boolean isAppDataDirLeftSpaceEnough(int sizeMb) {
		// The local variable actually holds the free space of the app files directory in MB, not
		// the external storage figure.
		double sdCardLeftSpace = getDataDirLeftSpace();
		return sdCardLeftSpace > sizeMb;
	}

	/**
	 * 是否有足够空间缓存
	 */
	public static boolean sdcardEnoughMb(int sizeMb) {
		// Returning early skips the StatFs query when external storage is not usable.
		if (!isSDCardMouted()) {
			return false;
		}
		// The comparison is strict, so a request equal to the free megabytes is refused.
		return sizeMb < sdCardLeftSpaceMb();
	}

	/**
	 * 是否有足够空间缓存
	 */
	public static boolean sdcardEnoughByte(long sizeByte) {
		if (!isSDCardMouted()) {
			return false;
		}
		return sizeByte < sdCardLeftSpaceByte();
	}

	/**
	 * SD卡是否足够缓存文件
	 */
	public static boolean isSdCardLeftSpaceEnough(int sizeMB) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// This repeats the isSDCardMouted test inline, so the same mounted-and-writable rule
		// applies here.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !sdcardDir.canWrite())
			return false;
		return sizeMB < getSdCardLeftSpace();
	}

	/**
	 * 应用内部可用空间
	 */
	public static double getDataDirLeftSpace() {
		return getAvailableSpace(getFileDir());
	}

	/**
	 * SD卡可用空间空间
	 */
	public static double getSdCardLeftSpace() {
		// The path is the external storage root, so this measures the same volume as
		// sdCardLeftSpaceMb.
		return getAvailableSpace(getSDCardPath());
	}

	/**
	 * Converts bytes to megabytes in floating point, for example 5,242,880 bytes gives 5.0.
	 */
	private static double getAvailableSpace(String filePath) {
		long avableRow = calcAvailableSpaceByte(filePath);
		return avableRow / (1024.0 * 1024);
	}
	
	private static double calcAvailableSpaceMb(String filePath) {
		long avableRow = calcAvailableSpaceByte(filePath);
		return avableRow / (1024.0 * 1024);
	}

	@SuppressLint("NewApi")
	private static long calcAvailableSpaceByte(String filePath){
		StatFs statFs = new StatFs(filePath);
		long blockSize, lastBlocks;
		// The long getters exist only from API 18, so older devices use the int getters and newer
		// ones use the long getters to avoid truncation on large volumes.
		if (Build.VERSION.SDK_INT < 18) {
			blockSize = statFs.getBlockSize();
			lastBlocks = statFs.getAvailableBlocks();
		} else {
			blockSize = statFs.getBlockSizeLong();
			lastBlocks = statFs.getAvailableBlocksLong();
		}
		// The multiplication is done in long, for example 4096-byte blocks times 2560 available
		// blocks gives 10,485,760 bytes, which the MB helpers report as 10.0.
		long avableRow = blockSize * lastBlocks;
		return avableRow;
	}
}
