/*
 * Reports memory figures as display strings: the app VM's used heap in KB and the system's
 * available memory in MB, both truncated by integer division.
 */
package cn.dallevan.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 系统内存相关工具类
 */
public class MemoryInfoUtils {
	/**
	 * 获取当前系统虚拟机已使用内存
	 * @return 已使用内存（KB）
	 */
	public static String getUsedHeapSize(){
		long usedSize = 0;
		try {
			Runtime info = Runtime.getRuntime();
			long freeSize = info.freeMemory();
			long totalSize = info.totalMemory();
			// Used means the VM's allocated heap minus its free part, e.g. 3,000,000 - 952,000
			// bytes gives 2000KB.
			usedSize = totalSize - freeSize;
		}catch (Exception e){
			e.printStackTrace();
		}
		return usedSize /1024+"KB";
	}  
	   
	/** 
	 * 获取系统可用内存 
	 *  
	 * @param context 应用上下文对象context 
	 * @return 系统可用内存 
	 */  
	public static String getAvailableMemory(Context context){  
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
	    am.getMemoryInfo(mi);  
	    // availMem 为当前系统的可用内存  
	    return mi.availMem/(1024*1024)+"MB";  
	} 
}
