/*
 * Implements the download manager as a process-wide singleton that owns each DownloadTask in a map
 * keyed by a generated long ID. init stores the context and installs the executor, file-I/O looper
 * and connection creator from InitParam. It then registers for connectivity broadcasts and sets
 * the status to running, and most other calls return 10001 unless that status holds. Task calls
 * look the task up by ID, return 10004 when it is absent, and otherwise delegate to it with 10000
 * meaning success. uninit stops and releases every task, clears the map and releases the shared
 * holders, stats reporter and configuration.
 */
package cn.dallevan.downloadlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.dallevan.aclog.logging.Logger;
import cn.dallevan.downloadlib.util.ExecutorHolder;
import cn.dallevan.downloadlib.util.FileIoLooperHolder;
import cn.dallevan.downloadlib.util.NetUtils;
import cn.dallevan.downloadlib.util.StatReporter;
import cn.dallevan.downloadlib.util.UrlConnectionFactory;
import cn.dallevan.downloadlib.logic.DownloadConfig;
import cn.dallevan.downloadlib.logic.DownloadTask;
import cn.dallevan.downloadlib.parameter.Constant;
import cn.dallevan.downloadlib.parameter.GetAllStat;
import cn.dallevan.downloadlib.parameter.GetSdkVersion;
import cn.dallevan.downloadlib.parameter.GetTaskId;
import cn.dallevan.downloadlib.parameter.InitParam;
import cn.dallevan.downloadlib.parameter.ServerResourceParam;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UCDownloadManagerImpl implements IUCDownloadManager {
	/**
	 * Maps a boxed Long ID to its DownloadTask; within this class every access happens while
	 * holding the manager's lock.
	 */
	Map taskMap = new HashMap();  
	
	private StatReporter statReporter = StatReporter.getInstance();
	/**
	 * Only a successful init sets MANAGER_RUNNING, a missing executor sets MANAGER_INIT_FAIL, and
	 * only uninit returns it to MANAGER_UNINIT.
	 */
	Constant.ManagerStatus managerStatus = Constant.ManagerStatus.MANAGER_UNINIT;
	
    /**
     * IDs come from post-increment and are never reset, even by uninit, so an ID is not handed out
     * twice while this singleton lives.
     */
    private int nextTaskId = 1000; // taskid由1000开始增长
	
	// 单例
	private static UCDownloadManagerImpl instance;
	private static final Logger logger = Logger.getLogger(UCDownloadManagerImpl.class.getName());
	
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Last known network type, -1 until init reads it; the connectivity receiver refreshes it and
	 * startTask copies it into each task it starts.
	 */
	private int networkType = -1;
	
	private Context context = null;
	
	private UCDownloadManagerImpl() {
		logger.debug("new UCDownloadManagerImpl()");
	}
	
	/**
	 * Lazily creates the single instance; the class lock makes concurrent first calls receive the
	 * same object.
	 */
	public static synchronized UCDownloadManagerImpl getInstance() {
		if (null == instance) {
			instance = new UCDownloadManagerImpl();
		}		
		return instance;
	}

	@Override
	public Constant.ManagerStatus getManagerStatus() {
		return managerStatus;
	}

	@Override
	public synchronized int init(Context context, InitParam paramObj) {
		// Any break that leaves ret untouched, such as the missing-executor case, reports 10001.
		int ret = 10001;
		do {
			if (null == context || null == paramObj) {
				ret = 10008;
				break;
			}
	    	
			// Only a running manager rejects init, with 10002; one in the UNINIT or INIT_FAIL
			// state can be initialized again.
			if (managerStatus == Constant.ManagerStatus.MANAGER_RUNNING) {
				ret = 10002;
				break;
			}
			this.context = context;

			// The holders are set before the executor check, so after a failed init they keep
			// whatever InitParam supplied.
			ExecutorHolder.setExecutor(paramObj.mDownlaodExcutor);
			FileIoLooperHolder.setLooper(paramObj.mFileIOLooper);
			UrlConnectionFactory.setCreator(paramObj.mUrlConnectionCreator);

			// Without an executor the status becomes MANAGER_INIT_FAIL, and no receiver is
			// registered and the stats reporter is not initialized.
			if (ExecutorHolder.get() == null) {
				managerStatus = Constant.ManagerStatus.MANAGER_INIT_FAIL;
				break;
			}
			
			// 监听网络变化
    		networkType = NetUtils.getNetworkType(this.context);
    		// Registration uses the context stored above.
    		doMonitorNetworkChange();
    		
    		statReporter.init(paramObj.mAppName, paramObj.mAppVersion, paramObj.mPartnerId);
			
	        managerStatus = Constant.ManagerStatus.MANAGER_RUNNING;
	        
	        ret = 10000;
        } while (false);
	    return ret;
	}

	@Override
	public synchronized int uninit() {
		// Calling uninit on an uninitialized manager returns 10001 and changes nothing; a manager
		// left in INIT_FAIL is torn down like a running one.
		int ret = 10001;
		do {
			if (managerStatus == Constant.ManagerStatus.MANAGER_UNINIT) {
				break;
			}
			
			// The receiver is unregistered before context is cleared, because
			// doUndoMonitorNetworkChange needs a non-null context to unregister.
			doUndoMonitorNetworkChange();
			this.context = null;
			ExecutorHolder.release();
			
			// 停止所有下载任务
            stopAllTask();

			// The file-I/O looper holder is released only after stopAllTask has stopped and
			// released the tasks.
			FileIoLooperHolder.release();
            
            // Clearing comes after stopAllTask, which iterates this map to reach each task.
            taskMap.clear();

            managerStatus = Constant.ManagerStatus.MANAGER_UNINIT;
            
            statReporter.release();

            DownloadConfig.release();

    		ret = 10000;
        } while (false);
    	logger.info("uninit()----- ret=" + ret);
	    return ret;
	}
	
	@Override
	public synchronized int createTask(TaskParam paramObj, GetTaskId getTaskIdObj) {
		int ret = 10001;
    	do {
			// Argument checks run before the state check, so bad input yields 10008 or 10009 even
			// when the manager is not running.
			if (null == paramObj || null == getTaskIdObj
					|| null == paramObj.mUrl || 0 == paramObj.mUrl.length()
					|| null == paramObj.mFilePath || 0 == paramObj.mFilePath.length()
                    || null == paramObj.mFileName || 0 == paramObj.mFileName.length()) {
				// These early returns skip the shared debug log at the end of the method.
				return 10008;
			}
			if (!NetUtils.isValidUrl(paramObj.mUrl)) {
				return 10009;
			}
            // When the manager is not running, ret stays 10001 and getTaskIdObj is not written.
            if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
				break;
			}
			// Creation fails with 10007 once the map holds seven or more tasks, so at most seven
			// tasks can exist at once.
			if (taskMap.size() > 6) {
				return 10007;
			}

            logger.debug("mUrl=" + paramObj.mUrl + ", length=" + paramObj.mUrl.length());
            logger.debug("mFilePath=" + paramObj.mFilePath + ", length=" + paramObj.mFilePath.length());
            logger.debug("mFileName=" + paramObj.mFileName + ", length=" + paramObj.mFileName.length());
            // No separator is inserted: "/sdcard/dl/" plus "a.apk" gives "/sdcard/dl/a.apk", while
            // "/sdcard/dl" plus "a.apk" gives "/sdcard/dla.apk".
            String fileFullPath = paramObj.mFilePath + paramObj.mFileName;

	    	// 检查文件是否重名
			if (isFileNameInUse(fileFullPath)) {
				// Another task already reports this full path, so 10003 is returned before any
				// task is built.
				return 10003;
			}
			
			// 未检查文件是否已存在
			
			DownloadTask task = new DownloadTask(paramObj.mUrl, fileFullPath, paramObj.mExtra, paramObj.mTaskStateEvent);

			// The request URL becomes the task's RES_TYPE_ORIGINAL source, carrying the referrer,
			// cookie and user agent from TaskParam.
			ServerResourceParam res = new ServerResourceParam(paramObj.mUrl, paramObj.mRefUrl, paramObj.mCookie, paramObj.mUserAgent, Constant.ResourceType.RES_TYPE_ORIGINAL, 0);
			task.addServerResource(res);
			task.setUserAgent(paramObj.mUserAgent);

            if (null != paramObj.mFileIOLooper) {
                // The per-task looper is held through a WeakReference, so the task does not keep
                // it alive.
                task.fileIoLooperRef = new WeakReference<Looper>(paramObj.mFileIOLooper);
            }
            if (null != paramObj.mDownloadCfgFileType) {
                task.cfgFileType = paramObj.mDownloadCfgFileType;
            }

			task.initialize();
			
            // The first task gets 1000 and the next 1001; the int widens to long and autoboxes to
            // the Long key that the later lookups by long ID match.
            long taskId = nextTaskId++;		// taskId从1000开始增大
            task.taskId = taskId;
            taskMap.put(taskId, task);
            getTaskIdObj.setTaskId(taskId);

	    	ret = 10000;
        } while (false);
    	logger.debug("createTask()----- ret=" + ret + ", taskid=" + getTaskIdObj.getTaskId());
	    return ret;
			
	}
	
	/**
	 * Linear scan that builds a TaskInfo for each task and compares its mFileName with the full
	 * path, costing one fillTaskInfo per existing task.
	 */
	private boolean isFileNameInUse(String filePath) {
	    for (DownloadTask object : (Collection<DownloadTask>) taskMap.values()) {
	        DownloadTask task = object;
	        if (task != null) {
	        	TaskInfo taskinfo = new TaskInfo();
	        	task.fillTaskInfo(taskinfo);
	    		if (filePath.equals(taskinfo.mFileName)) {
	    			return true;
	    		}
	        }
	    }
	    return false;
	}

	@Override
	public synchronized int releaseTask(long taskId) {
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	// A running task is stopped first, then released and dropped from the map, after which
	    	// its ID yields 10004.
	    	if (task.isRunning()) {
				task.stop();
			}

	    	task.release();
	        taskMap.remove(taskId);

	    	ret = 10000;
        } while (false);
		logger.debug("releaseTask()----- ret=" + ret);
		return ret;
	}

	@Override
	public synchronized int startTask(long taskId) {
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	// Starting a task that is already running returns 10006 and leaves it untouched.
	    	if (task.isRunning()) {
	    		ret = 10006;
	    		break;
	    	}

	    	task.prepare();
	    	// The cached type is passed in so a task starting now has the current network type
	    	// without waiting for a broadcast.
	    	task.setNetworkType(networkType);

	    	ret = 10000;
        } while (false);
		logger.debug("startTask()----- ret=" + ret);
		return ret;
	}

	@Override
	public synchronized int stopTask(long taskId) {
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	// Stopping a task that is not running returns 10005.
	    	if (!task.isRunning()) {
		    	ret = 10005;
				break;			    		
	    	}
	    	
			task.stop();
			
	    	ret = 10000;
        } while (false);
        logger.debug("stopTask()----- ret=" + ret);
		return ret;
	}

	@Override
	public synchronized int getTaskInfo(long mTaskId, TaskInfo taskinfo) {
		// A null holder returns 10008 whatever the manager state.
		if (taskinfo == null) {
			return 10008;
		}
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(mTaskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	// The requested ID is written first, then fillTaskInfo fills the remaining fields.
	    	taskinfo.mTaskId = mTaskId;
	    	
	    	task.fillTaskInfo(taskinfo);
	    	
	    	ret = 10000;
        } while (false);
        logger.debug("getTaskInfo()----- ret=" + ret);
		return ret;
	}

	@Override
	public synchronized int getTaskStat(long taskId, Map map) {
		if (map == null) {
			return 10008;
		}
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	// Clearing first leaves only this task's statistics in the caller's map.
	    	map.clear();
	    	
	    	task.fillStat(map);
	    	
	    	ret = 10000;
        } while (false);
		logger.debug("getTaskStat()----- ret=" + ret);
		return ret;
	}

    @Override
    public synchronized int setContentTypeBlacklist(long taskId, List aBlacklist) {
        if (aBlacklist == null) {
        	return 10008;
        }
        
        int ret = 10001;
        do {
            if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
                ret = 10001;
                break;
            }
            
            DownloadTask task = (DownloadTask) taskMap.get(taskId);
            if (task == null) {
                ret = 10004;
                break;
            }

            task.setContentTypeBlacklist(aBlacklist);

            ret = 10000;
        } while (false);
        logger.debug("setContentTypeBlacklist()----- ret=" + ret);
        return ret;
    }

    @Override
	public synchronized int resetTask(long taskId) {
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	task.reset();
	    	
	    	ret = 10000;
        } while (false);
		logger.debug("resetTask()----- ret=" + ret);
		return ret;
	}
	
	@Override
	public synchronized int deleteDownloadFile(String filePath) {
		// Deletes the target file and its ".dat" companion without checking manager state or
		// tasks, and returns 10000 whatever the deletes do.
		NetUtils.deleteFile(filePath);
		NetUtils.deleteFile(filePath + ".dat");
		
		return 10000;
	}
	
	/**
	 * Called from uninit under the manager lock; it stops running tasks and releases every task,
	 * leaving the map itself for uninit to clear.
	 */
	private void stopAllTask() {
        logger.info("stopAllTask()");
		//停止所有的下载任务
	    for (DownloadTask object : (Collection<DownloadTask>) taskMap.values()) {
	        DownloadTask task = object;
	        if (task != null) {
	        	if (task.isRunning()) {
					task.stop();
	        	}
				task.release();
	        }
	    }
	}
	
	@Override
	public int getAllStat(GetAllStat getAllStatObj) {
		if (null == getAllStatObj) {
			return 10008;
		}
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}
	    	
	    	// Fills the caller's mAllStat from the stats reporter that init set up.
	    	statReporter.fillAllStat(getAllStatObj.mAllStat);
	    	
	    	ret = 10000;
        } while (false);
		logger.debug("getAllStat()----- ret=" + ret);
		return ret;
	}

	@Override
	public int setHttpsMap(Map aHttpsMap) {
		if (aHttpsMap == null) {
			return 10008;
		}
		
		int result = 10001;
		do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	result = 10001;
				break;
    		}
	    	
			DownloadConfig config = DownloadConfig.getInstance();
	    	
	    	// putAll merges: keys in aHttpsMap overwrite existing values and other keys stay; the
	    	// lock is on the map itself, not the manager.
	    	synchronized (config.httpsMap) {
	    		config.httpsMap.putAll(aHttpsMap);
			}
	    	
	    	result = 10000;
		} while (false);
    	
		return result;
	}

	@Override
	public int setNoDNSMap(Map aNoDnsMap) {
		if (aNoDnsMap == null) {
			return 10008;
		}
		
		int result = 10001;
		do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	result = 10001;
				break;
    		}
	    	
			DownloadConfig config = DownloadConfig.getInstance();
	    	
	    	// Same merge and locking rules as setHttpsMap, applied to the no-DNS map.
	    	synchronized (config.noDnsMap) {
	    		config.noDnsMap.putAll(aNoDnsMap);
			}
	    	
	    	result = 10000;
		} while (false);
    	
		return result;
	}

	@Override
	public int setLogSwitch(boolean isLogEnabled) {
		// The initial 0 is always overwritten with 10001 or 10000.
		int result = 0;
		
		if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
			result = 10001;
		}else {
			HashMap<String, String> levelMap = new HashMap<String, String>();
			// Sets the "cn.dallevan.downloadlib" logger level to TRACE when enabled and NO_LOG
			// when disabled.
			levelMap.put("cn.dallevan.downloadlib", isLogEnabled ? "TRACE" : "NO_LOG");
			Logger.putConfig(levelMap);
			result = 10000;
		}
		
		return result;
	}

	@Override
	public synchronized int addServerResource(long taskId, ServerResourceParam asrp) {
		if (null == asrp) {
			return 10008;
		}
		int ret = 10001;
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}

            logger.debug("respara.mUrl=" + asrp.mUrl + ", respara.length=" + asrp.mUrl.length());
	    	
	    	DownloadTask task = (DownloadTask) taskMap.get(taskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	task.addServerResource(asrp);
	    	
	    	ret = 10000;
        } while (false);
		logger.debug("addTaskServerResource()----- ret=" + ret);
		return ret;
	}

	@Override
	public synchronized int removeServerResource(long aTaskId, Constant.ResourceType aType) {
        int ret = 10001;
		
        do {
	    	if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
		    	ret = 10001;
				break;
    		}

	    	DownloadTask task = (DownloadTask) taskMap.get(aTaskId);
	    	if (task == null) {
		    	ret = 10004;
				break;			    		
	    	}
	    	
	    	// Delegates removal of the source of the given type to the task.
	    	task.removeServerResource(aType);
	    	
	    	ret = 10000;
        } while (false);
		logger.debug("removeServerResource()----- ret=" + ret);
		return ret;
	}


	@Override
	public int getSdkVersion(GetSdkVersion getSdkVersionObj) {
		// When the manager is not running, ret stays 10001 and mVersion is left unchanged; only a
		// running manager returns VERSION.
		int ret = 10001;
		do {
			if (null == getSdkVersionObj) {
				ret = 10008;
				break;
			}
			if (managerStatus == Constant.ManagerStatus.MANAGER_RUNNING) {
				ret = 10000;
				getSdkVersionObj.mVersion = UCDownloadManager.VERSION;
			}
		} while (false);
		return ret;
	}


	
	// 网络变换时更新
	private void doMonitorNetworkChange() {
		logger.debug("doMonitorNetworkChange()");
        try {
        	// With a null context no receiver is registered; exceptions from registration are
        	// logged and not rethrown, so init still goes on to set running.
        	if (null != context) {
				networkReceiver = new NetworkChangeReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				context.registerReceiver(networkReceiver, intentFilter);
    		}
		} catch (Exception e) {
			logger.errorThrowable(e);
		}
	}

	private void doUndoMonitorNetworkChange() {
		logger.debug("undoMonitorNetworkChange()");
        try {
        	// The receiver reference is cleared only after unregisterReceiver returns without
        	// throwing.
        	if (null != context && null != networkReceiver) {
				context.unregisterReceiver(networkReceiver);
				networkReceiver = null;
		    }
		} catch (Exception e) {
			logger.errorThrowable(e);
		}
	}
	

	/**
	 * Receiver bound to the enclosing manager that updates its cached network type and forwards
	 * each change to running tasks.
	 */
	final class NetworkChangeReceiver extends BroadcastReceiver {
		private UCDownloadManagerImpl manager;
		public NetworkChangeReceiver() {
			super();
			manager = UCDownloadManagerImpl.this;
		}
		
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                // Other actions are ignored, and any exception, including a null action, is caught
                // and logged.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    int nettype = NetUtils.getNetworkType(context);
                    String bssid = null;
                    
                    // The field is written before setNetworkType takes the manager lock; startTask
                    // later reads it for newly started tasks.
                    manager.networkType = nettype;
                    manager.setNetworkType(nettype);

                    logger.info("TAG_DownloadReceiver", "onReceive nettype=" + nettype + ", bssid=" + bssid);
                }
            } catch (Exception e) {
                logger.errorThrowable(e);
            }
        }
	}

    /**
     * 设置所有运行中任务的网络类型
     */
    private synchronized void setNetworkType(int aNetworkType) {
		// Before init or after uninit, broadcasts do not reach any task.
		if (managerStatus != Constant.ManagerStatus.MANAGER_RUNNING) {
			return;
		}

        // Only running tasks get the new type; stopped tasks receive the cached value when
        // startTask runs.
        for (DownloadTask object : (Collection<DownloadTask>) taskMap.values()) {
            DownloadTask task = object;
            if (task != null && task.isRunning()) {
                task.setNetworkType(aNetworkType);
            }
        }
    }
}
