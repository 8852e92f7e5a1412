/*
 * Declares the download manager API that callers reach through UCDownloadManager.getInstance:
 * lifecycle (init, uninit), creation and control of tasks keyed by a long task ID, per-task and
 * global statistics, backup download sources, and shared HTTPS, no-DNS and logging settings. Most
 * methods return an int result code, and data comes back through holder objects the caller passes
 * in, such as GetTaskId, TaskInfo and the stat maps.
 */
package cn.dallevan.downloadlib;

import android.content.Context;

import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.GetAllStat;
import cn.dallevan.downloadlib.parameter.GetSdkVersion;
import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.util.List;
import java.util.Map;

public interface IUCDownloadManager {
	public Constant.ManagerStatus getManagerStatus();
	
	public int init(Context context, InitParam param);
	
	public int uninit();
	
	/**
	 * On success the new task ID is written into getTaskIdObj; the return value only reports the
	 * outcome.
	 */
	public int createTask(TaskParam taskParam, GetTaskId getTaskIdObj);
	
	public int deleteDownloadFile(String aFilePath);
	public int releaseTask(long taskId);
	public int startTask(long taskId);
	public int stopTask(long taskId);
	public int getTaskInfo(long taskId, TaskInfo taskinfo);
	public int getTaskStat(long taskId, Map statMap);
	public int resetTask(long taskId);
	public int setContentTypeBlacklist(long taskId, List aBlacklist);

	public int setHttpsMap(Map httpsMap);

	public int setNoDNSMap(Map aNoDnsMap);

	public int setLogSwitch(boolean isLogEnabled);

	/**
	 * 增加备用下载源
	 */
	public int addServerResource(long taskId, ServerResourceParam asrp);
	/**
	 * 移除备用下载源
	 */
	public int removeServerResource(long taskId, Constant.ResourceType aUrlType);
	
	public int getAllStat(GetAllStat getAllStatObj);

	public int getSdkVersion(GetSdkVersion getSdkVersionObj);
}
