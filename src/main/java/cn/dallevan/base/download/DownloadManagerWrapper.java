package cn.dallevan.base.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.PackageUtil;
import cn.dallevan.downloadlib.IUCDownloadManager;
import cn.dallevan.downloadlib.UCDownloadManager;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The download library as the SDK uses it: started on first use, each call answering whether it
 * worked (true) or the task id (-1 when none was made).
 */
public class DownloadManagerWrapper {
    private static final String TAG = "DownloadManagerWrapper";
    private static final DownloadManagerWrapper INSTANCE = new DownloadManagerWrapper();

    public static DownloadManagerWrapper getInstance() {
        return INSTANCE;
    }

    private synchronized IUCDownloadManager manager() {
        IUCDownloadManager manager = UCDownloadManager.getInstance();
        if (manager.getManagerStatus() != Constant.ManagerStatus.MANAGER_RUNNING) {
            Context context = AppContextHelper.appContext();
            InitParam param = new InitParam();
            param.mDownlaodExcutor = Executors.newCachedThreadPool();
            param.mAppName = context.getPackageName();
            PackageInfo info = PackageUtil.getGamePackageInfo();
            param.mAppVersion = info == null ? "" : info.versionName;
            int ret = manager.init(context, param);
            LogHelper.d(TAG, "download manager init: " + ret);
        }
        return manager;
    }

    public long createTask(TaskParam param, String extra) {
        param.mExtra = extra;
        GetTaskId id = new GetTaskId();
        int ret = manager().createTask(param, id);
        LogHelper.d(TAG, "createTask: " + ret + ", id " + id.getTaskId());
        return ret == 10000 ? id.getTaskId() : -1;
    }

    public boolean startTask(long taskId) {
        return log("startTask", manager().startTask(taskId));
    }

    public boolean stopTask(long taskId) {
        return log("stopTask", manager().stopTask(taskId));
    }

    public boolean resetTask(long taskId) {
        return log("resetTask", manager().resetTask(taskId));
    }

    public boolean releaseTask(long taskId) {
        return log("releaseTask", manager().releaseTask(taskId));
    }

    /**
     * The task's figures (connections, bytes, durations), also logged.
     */
    public Map getTaskStat(long taskId) {
        Map stat = new HashMap();
        manager().getTaskStat(taskId, stat);
        LogHelper.d(TAG, "task " + taskId + " stat: " + stat);
        return stat;
    }

    private boolean log(String call, int ret) {
        LogHelper.d(TAG, call + ": " + ret);
        return ret == 10000;
    }
}
