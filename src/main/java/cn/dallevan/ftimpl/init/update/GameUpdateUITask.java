/*
 * Runs an in-app APK update flow: deliverResult reads the update parameters, deletes a leftover
 * package after a fresh or overwrite install, creates a download task, and then shows either an
 * install dialog (when the file on disk has the expected size) or an update prompt. Accepting the
 * prompt swaps in a progress dialog and starts the download after a storage permission request.
 * Download events arrive at taskStateListener, which posts progress, pause, error and completion
 * changes through UIHandler and swaps dialogs. All dialogs share taskId, updateParams and
 * callback2, so deliverResult must run before any dialog or listener uses them.
 */
package cn.dallevan.ftimpl.init.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallevan.app.FileProvider;
import cn.dallevan.base.download.DownloadManagerWrapper;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.downloadlib.UCDownloadManager;
import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskInfo;
import cn.dallevan.downloadlib.parameter.TaskParam;
import cn.dallevan.export.PermissionCheckResult;
import cn.dallevan.ftimpl.exit.ExitHelper;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;
import cn.dallevan.permission.PermissionUtils;
import cn.dallevan.stat.aclog.AcLogManager;

import java.io.File;

public class GameUpdateUITask extends ActivityTask {
	
	private static final String TAG = "GameUpdateUITask";
	/**
	 * Stage values tag the back-key confirm stats: 1 is the update prompt, 2 downloading, 3
	 * downloaded, 4 the error dialog.
	 */
	private static final String STAGE_KEY = "stage";
	private static final String STAGE_1 = "1";
	private static final String STAGE_2 = "2";
	private static final String STAGE_3 = "3";
	private static final String STAGE_4 = "4";
	
	private GameUpdateParamsProvider paramsProvider = null; 
	private UpdateParams updateParams;
	/**
	 * Set in deliverResult from the callback passed there, and every outcome is reported through
	 * it, so it is null until deliverResult has run.
	 */
	private Task.Callback callback2 = null;
	/**
	 * Assigned by DownloadManagerWrapper.createTask in deliverResult and again in onComplete when
	 * the finished file is missing; pause, resume, the back key and the error handling all act on
	 * whatever value it holds at that moment.
	 */
	private long taskId;
	
	/**
	 * The only dialog that onFinish dismisses.
	 */
	private Dialog updateDialog = null;
	// 下载进度对话框
	private ProgressBar progressBar = null;
	/**
	 * Replaced each time createDownloadingDialog runs; onPrepare and showPausedState use these
	 * buttons without a null check, so they rely on a downloading dialog having been built first.
	 */
	private Button pauseButton;
    private Button resumeButton;
    private TextView progressText;
	
	/**
	 * Each dialog field holds the most recent instance, and the click handlers dismiss through the
	 * field rather than through the instance that owns the button.
	 */
	private Dialog downloadingDialog = null;
	private Dialog errorDialog = null;
	private Dialog downloadedDialog = null;

	/**
	 * Stores only the provider; the update parameters are fetched later, when deliverResult runs.
	 */
	public GameUpdateUITask(Activity activity,GameUpdateParamsProvider paramsProvider,Task.Callback<Void> callback) {
		super(activity, callback);
		this.paramsProvider = paramsProvider;
	}
    private void logDownload(String content)
    {
        LogHelper.d("download", content);
    }
	@Override
	protected void deliverResult(Task.Callback callback)
	{
		this.callback2 = callback;
		// With no parameters, nothing else can be built, so the task fails at once.
		updateParams = paramsProvider.getUpdateParams();
		if(updateParams ==null){
			callback2.onFailed(null);
			return;
		}
		
	
		// The task parameters bind taskStateListener, so every event of the download task reaches
		// this instance.
		TaskParam param = updateParams.createTaskParam(taskStateListener);
		File apkFile = new File(updateParams.getApkFilePath().toString());
		LogHelper.d(TAG, "mUpdateParams:"+ updateParams.toString());
		//判断是不是首次启动（安装或者覆盖安装）,如果是,应该先删掉已安装游戏的更新包
		if (AppUtil.isFirstStartNewInstall()||AppUtil.isFirstStartAfterOverWrite()) {
			LogHelper.d(TAG, "首次启动或覆盖安装");
			// The deletion happens before the size check, so on such a start the install dialog is
			// never offered and the flow falls into the download path.
			if (apkFile.exists() && apkFile.isFile()) {
				LogHelper.d(TAG, "删除已安装游戏更新包");
				FileUtil.deleteIfExist(apkFile.getAbsolutePath());
			}
		}
		// The timestamp is saved before the hasUpdate check, so it is recorded even when no update
		// is offered.
		AppUtil.saveUpLastTime();
		// No update or an empty URL ends the task as failed; the package cleanup above has already
		// run.
		if( !updateParams.hasUpdate()||StringUtil.isEmpty(updateParams.getDownloadUrl())){
			callback2.onFailed(null);
			return;
		}
		// The same stat key records forced updates as success and optional ones as fail.
		if( updateParams.isForceUpdate()){
			LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_UPDATE_TYPE);
		}else {
			LogHelper.statFail(BizStat.DOWNLOAD_PAGE_UPDATE_TYPE);
		}
		// The task is created before choosing a dialog, so taskId is valid on both the install
		// path and the download path.
		taskId = DownloadManagerWrapper.getInstance().createTask(param,updateParams.getTaskExtra());
		LogHelper.d(TAG, "apkFile.length():"+ apkFile.length());
		// Complete means the exact byte length matches; for example, with an expected size of
		// 52,428,800, a file of that length shows the install dialog, while 10,000,000 bytes is
		// logged as a resume and a missing or empty file as a first download. Both of those show
		// the same prompt and differ only in the stat.
		if (apkFile.exists() && apkFile.isFile() &&apkFile.length() == updateParams.getApkSize()) {// APK存在且完整
			LogHelper.d(TAG, "提示安装界面");
			LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
			Dialog downloadedDialog = createDownloadedDialog(updateParams.getApkFilePath());
			// On a null dialog only a failure stat is recorded and callback2 is not called on this
			// path.
			if(downloadedDialog==null){
				LogHelper.statFail(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
				return;
			} else {
				downloadedDialog.show();
				LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
			}
		}else {
			LogHelper.statFail(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
			if (apkFile.exists() && apkFile.isFile() &&apkFile.length() > 0) {
				LogHelper.d(TAG, "断点续传");
				LogHelper.statSucc(BizStat.DOWNLOADING_IS_CONTINUE_DOWNLOAD);
			} else {
				LogHelper.d(TAG, "初次下载");
				LogHelper.statFail(BizStat.DOWNLOADING_IS_CONTINUE_DOWNLOAD);
			}
			//显示升级对话框
	        showUpdateDialog();
		}
	}
	@Override
	protected void onFinish()
	{
		// A dismiss that throws, for example after the window has gone, is logged and ignored.
		try {
            if (null != updateDialog) {
            	updateDialog.dismiss();
            }
        } catch (Exception e) {
        	LogHelper.w(TAG, "清除UI失败" + e.getMessage());
        }
	}
	// 发现版本更新对话框
    private Dialog createUpdateFoundDialog(boolean isFoce)
    {
        // Returns null only when the failure happens in or before the Dialog constructor; a later
        // exception returns the dialog as configured so far.
        Dialog dialog = null;
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layout = RHelper.getLayout("flysdk_update_found");
            dialog = new android.app.Dialog(activity,
                    RHelper.getStyle("fly_sdk_dialog_theme"));
            // Because the dialog is not cancelable, the back key does not close it; only a key
            // listener can react to it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View v = inflater.inflate(layout, null);
            // Assumes the layout root is a FrameLayout; otherwise the ClassCastException is caught
            // below.
            FrameLayout fl = (FrameLayout) v;
            dialog.setContentView(fl);
            // 立即更新按钮
            Button ok = (Button) fl.findViewById(RHelper
                    .getId("flysdk_update_dialog_ok_btn"));
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	//点击立即更新
                	LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_RIGHTNOW_CLICK);
                	// An empty mode, "0" or any unknown value falls through to the in-app
                	// download. Only "1" opens the URL in a browser chooser and returns, which
                	// leaves the prompt open and starts no download.
                	if(StringUtil.isEmpty(updateParams.getUpdateMode())){
                		logDownload("未下发强更方式,普通强更");
                	}else if("0".equals(updateParams.getUpdateMode())){
                		logDownload("直接下载");
                	}else if("1".equals(updateParams.getUpdateMode())){
                		LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_OTHER_WEB_CLICK);
                		logDownload("拉起外部浏览器");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(updateParams.getDownloadUrl());
                        intent.setData(url);
                        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                        return;
                	}else {
						logDownload("未知情况");
					}
                    // 显示下载对话框
                    onFinish();
                    // onFinish has just dismissed the prompt. If the progress dialog cannot be
                    // built, nothing more happens and the download is not started.
                    downloadingDialog = createDownloadingDialog();
                    if (downloadingDialog != null) {
                    	LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
                    	downloadingDialog.show();
                        //后台启动下载
                    	resumeDownload();
                    }
                }
            });
            TextView tv = (TextView) fl.findViewById(RHelper
                    .getId("flysdk_update_msg"));
            tv.setText(updateParams.getUpdateMessage());
            Button cancel = (Button) fl.findViewById(RHelper
                    .getId("flysdk_update_dialog_cancel_btn"));
            // A forced update hides the cancel button, so the prompt offers no way to postpone.
            if (isFoce) {
                cancel.setVisibility(View.GONE);
            } else {
                // 稍后更新按钮
                cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_LATER_CLICK);
						// The failure is reported before the prompt is dismissed.
						callback2.onFailed(null);
						onFinish();
					}
                	
                });
            }
            // Only a forced update gets a back-key handler on the prompt; an optional prompt,
            // being non-cancelable, ignores the back key.
            if(isForceUpdate()){
	        		// At stage 1, going back rebuilds the prompt and exiting leaves the game.
	        		DialogKeyListener listener = new DialogKeyListener(STAGE_1,createContinueListener(STAGE_1),createExitConfirmListener(STAGE_1));
	        		listener.setKeyMessages("flysdk_download_cancel_dialog_msg_exit_confirm", "flysdk_download_cancel_dialog_back_str", "flysdk_download_cancel_dialog_exit_game_str");
	        		dialog.setOnKeyListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * The key listener has already dismissed the old dialog, so this builds a fresh prompt through
     * showUpdateDialog.
     */
    private View.OnClickListener createContinueListener(final String stageValue){
     	return new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				showUpdateDialog();
			}
		};
    }
    /**
     * Overwrites updateDialog, so onFinish can only dismiss the latest prompt; a null dialog fails
     * the task.
     */
    private void showUpdateDialog() {
    	updateDialog = createUpdateFoundDialog(isForceUpdate());
        if (updateDialog == null) {
        	LogHelper.statFail(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
        	callback2.onFailed(null);
        } else {
        	LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
        	updateDialog.show();
        }
    }
    /**
     * The back key stopped the task, so this rebuilds the progress dialog, with its bar reset to 0
     * until the next event, and restarts the download even if the dialog could not be built.
     */
    private View.OnClickListener createResumeListener(final String stageValue){
    	return new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				Dialog dialog = downloadingDialog = createDownloadingDialog();
	            if (dialog != null) {
	            	LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
	            	dialog.show();
	            } else {
	            	LogHelper.statFail(BizStat.DOWNLOADING_SHOW_PROGRESS);
	            }
	            resumeDownload();
			}
		};
    }
    /**
     * Used only for forced updates, where leaving the dialog means quitting the game.
     */
    private View.OnClickListener createExitConfirmListener(final String stageValue){
    	return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				ExitHelper.exitGame();
			}
		};
    }
    /**
     * Reports failure but restarts nothing, so a download stopped by the back key stays stopped.
     */
    private View.OnClickListener createCancelListener(final String stageValue){
    	return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				callback2.onFailed(null);
			}
		};
    }
    // 下载进度对话框
    private Dialog createDownloadingDialog()
    {
        // Unlike the other dialog builders, this returns null on any exception, so callers check
        // for null before showing it or starting the download.
        Dialog dialog = null;
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layout = RHelper.getLayout("flysdk_update_downloading");
            dialog = new Dialog(activity,
                    RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View v = inflater.inflate(layout, null);
            FrameLayout fl = (FrameLayout) v;
            dialog.setContentView(fl);
            // 暂停下载
            pauseButton = (Button) fl.findViewById(RHelper
                    .getId("flysdk_downloading_dialog_ok_btn"));
            pauseButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// Only stops the task; the switch to the resume button happens when the
                	// listener's onPause runs.
                	LogHelper.statSucc(BizStat.DOWNLOADING_PAUSE_CLICK);
                    // 暂停下载
                	DownloadManagerWrapper.getInstance().stopTask(taskId);
                }
            });
            resumeButton = (Button) fl.findViewById(RHelper
                    .getId("flysdk_downloading_dialog_resume_btn"));
            resumeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					LogHelper.statSucc(BizStat.DOWNLOADING_CONTINUE_CLICK);
                    // 恢复下载
                    resumeDownload();
                }
            });
            progressText = (TextView) fl.findViewById(RHelper
                    .getId("flysdk_downloading_msg"));
            progressBar = (ProgressBar) fl.findViewById(RHelper
                    .getId("flysdk_downloading_progress_bar"));
            // Starts at 0; the next progress event sets the real percentage.
            progressBar.setProgress(0);
            // At stage 2, going back resumes the download; the other button exits the game on a
            // forced update and reports failure otherwise.
            DialogKeyListener listener = new DialogKeyListener(STAGE_2,createResumeListener(STAGE_2),isForceUpdate()?createExitConfirmListener(STAGE_2):createCancelListener(STAGE_2));
    		listener.setKeyMessages("flysdk_download_cancel_dialog_msg_downloading", "flysdk_download_cancel_dialog_ok_btn_str", "flysdk_download_cancel_dialog_cancel_btn_str");
    		dialog.setOnKeyListener(listener);
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        return dialog;
    }
    
    /**
     * Shows a new install dialog for the same file, because the key listener dismissed the
     * previous one.
     */
    private View.OnClickListener createOpenDownloadedListener(final FilePath downloadedFile,final String stageValue){
    	return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				Dialog dialog = createDownloadedDialog(downloadedFile);
				if(dialog!=null)
               dialog.show();
			}
		};
    }
    
    // 下载完毕对话框
    private Dialog createDownloadedDialog(final FilePath downloadedFile)
    {
        Dialog dialog = null;
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layout = RHelper.getLayout("flysdk_update_downloaded");
            dialog = new Dialog(activity,
                    RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View v = inflater.inflate(layout, null);
            FrameLayout fl = (FrameLayout) v;
            dialog.setContentView(fl);
            Button ok = (Button) fl.findViewById(RHelper
                    .getId("flysdk_downloaded_dialog_ok_btn"));
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// The dialog stays open after the installer is launched, so the user can tap
                	// install again.
                	LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_INSTALL_CLICK);
                    installApk(downloadedFile.toString());
                }
            });
            // At stage 3, going back reopens the install dialog.
            DialogKeyListener listener = new DialogKeyListener(STAGE_3,createOpenDownloadedListener(downloadedFile,STAGE_3),isForceUpdate()?createExitConfirmListener(STAGE_3):createCancelListener(STAGE_3));
    		listener.setKeyMessages("flysdk_download_cancel_dialog_msg_downloaded_str", "flysdk_download_cancel_dialog_back_str", isForceUpdate()?"flysdk_download_cancel_dialog_exit_game_str":"flysdk_download_cancel_dialog_cancel_btn_str");
    		dialog.setOnKeyListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    // 下载出错对话框
    private Dialog createErrorDialog()
    {
        // On an exception this returns the dialog as configured so far, or null if the constructor
        // itself failed.
        Dialog dialog = null;
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            int layout = RHelper.getLayout("flysdk_download_error");
            dialog = new Dialog(activity,
                    RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View v = inflater.inflate(layout, null);
            FrameLayout fl = (FrameLayout) v;
            dialog.setContentView(fl);
            Button ok = (Button) fl.findViewById(RHelper
                    .getId("flysdk_download_error_dialog_ok_btn"));
            ok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
					LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_RETRY_CLICK);
                    // Dismisses through the errorDialog field, which may point to a newer error
                    // dialog than the one whose button was tapped.
                    errorDialog.dismiss();
                    // 重新开始下载
                    downloadingDialog = createDownloadingDialog();
                    if (downloadingDialog != null) {
                    	downloadingDialog.show();
                    	resumeDownload();
                    }
                }
            });
            Button cancel = (Button) fl.findViewById(RHelper
                    .getId("flysdk_download_error_dialog_cancel_btn"));
            // For an optional update the second button becomes "enter game" and is the only path
            // that reports success, so the game starts without the update.
            if (!isForceUpdate()) {
                // 进入游戏
                cancel.setText(activity.getString(RHelper.getString("flysdk_download_error_dialog_enter_game_btn_str")));
                cancel.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
						LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_ENTER_GAME_CLICK);
                        callback2.onSuccess(null);
                        errorDialog.dismiss();
                    }
                });
            } else {
                // 退出游戏
                cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_EXIT_GAME_CLICK);
						}catch (Exception e) {
							e.printStackTrace();
						}finally{
							// The exit runs in finally, so a failing stat call cannot keep the
							// game from exiting.
							ExitHelper.exitGame();
						}
					}
				});
            }
            // At stage 4, going back shows a new error dialog through createRetryListener.
            DialogKeyListener listener = new DialogKeyListener(STAGE_4,createRetryListener(STAGE_4),isForceUpdate()?createExitConfirmListener(STAGE_4):createCancelListener(STAGE_4));
    		listener.setKeyMessages("flysdk_download_cancel_dialog_msg_exit_confirm", "flysdk_download_cancel_dialog_back_str", isForceUpdate()?"flysdk_download_cancel_dialog_exit_game_str":"flysdk_download_cancel_dialog_cancel_btn_str");
    		dialog.setOnKeyListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
   /**
    * Depends on updateParams, which is only set in deliverResult.
    */
   private boolean isForceUpdate(){
	   return updateParams.isForceUpdate() ;
   }
   private View.OnClickListener createRetryListener(final String stageValue){
	   return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().put(STAGE_KEY,stageValue).commit();
				// No dismiss is needed here; the key listener already closed the previous error
				// dialog.
				errorDialog = createErrorDialog();
	            if (errorDialog != null) {
	            	LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
	            	errorDialog.show();
	            }
			}
		};
   }
   private void installApk(final String path){
   	// Extra installer permission is needed only when both the target SDK and the device are at
   	// Android O or above; every other combination installs directly.
   	if(DeviceUtil.getTargetSdkVersion()>=Build.VERSION_CODES.O){//判断targetsdk的版本
   		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){//系统版本低于O，直接安装
   			doInstall(path);
   		}else {//继续安装
   			PackageManager packageManager = AppContextHelper.appContext().getPackageManager();
   			if(packageManager.canRequestPackageInstalls()){
   				doInstall(path);
   			}else {
   				 // If the permission is denied, the system page for unknown sources opens and the
   				 // install does not resume afterwards; the user has to tap install again. Request
   				 // code 103 is shared with doInstall.
   				 PermissionUtils.requestPermissionsWithCallback(103, new PermissionCheckResult() {

   					         @Override
   					         public void onAllPermissionGranted() {
   					        	 doInstall(path);
   					         }

   					         @Override
   					         public void onPermissionDenied() {
   					        	 Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:"+ AppContextHelper.appContext().getPackageName()));
   					        	// NEW_TASK is required because the activity is started from the
   					        	// application context, not from an Activity.
   					        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppContextHelper.appContext().startActivity(intent);
   					         }
   					 }, Manifest.permission.REQUEST_INSTALL_PACKAGES);
   			}
   		}
   	}else{
   		doInstall(path);
   	}
   }
   
   private void doInstall(final String path){
	   // Read-storage permission is requested before the installer is launched; a denial shows a
	   // settings prompt instead.
	   PermissionUtils.requestPermissionsWithCallback(103, new PermissionCheckResult(){
   		@Override
   		public void onAllPermissionGranted() {
   		    Intent intent = new Intent(Intent.ACTION_VIEW);
               File apkFile = new File(path);
               Context context = AppContextHelper.appContext();
               intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context,
                       context.getPackageName() + ".dallevan_fileprovider", apkFile) : Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // Lets the package installer read the content URI.
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               AppContextHelper.appContext().startActivity(intent);
   		}
   		@Override
   		public void onPermissionDenied() {
   			PermissionUtils.showSettingsDialog(getActivity(),"请在系统设置中开启应用的存储空间权限");
   		}
   	}, Manifest.permission.READ_EXTERNAL_STORAGE);

   }
    // 下载任务监听
    private ITaskStateEvent taskStateListener = new ITaskStateEvent() {

		@Override
		public void onRetry(int times, int seconds) {
			// Retries only produce a log entry; the UI does not change.
			LogHelper.d(TAG, "【onRetry】\ntimes:"+ times + "\nseconds:"+ seconds);
		}

		@Override
		public void onReceiveFileLength(long downloadedSize, final long totalSize) {
			// A zero total would divide by zero, so the event is ignored.
			if (totalSize == 0) {
				return;
			}
			LogHelper.d(TAG, "【onReceiveFileLength】\ndownloadedBytes:"+ downloadedSize + "\nfileLength:"+ totalSize);
			// Multiplying in long before dividing keeps precision: 30,000,000 of 120,000,000 bytes
			// gives 3,000,000,000 / 120,000,000 = 25.
			final int progress = (int) (downloadedSize * 100 / totalSize);

			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.setProgress(progress);					
					}
					
				    if (progressText != null) {
					     try {
							String msg = AppContextHelper.resources().getString(RHelper.getString("flysdk_downloading_dialog_msg_str"));
    					     progressText.setText(msg + "(" + progress + "%)");
					     } catch (Exception e) {
						     e.printStackTrace();
					     }
				    }
				}
			});
		}

		@Override
		public void onProgressUpdate(long downloadedSize, final long totalSize, long speed) {
			if (totalSize == 0) {
				return;
			}
			// Computed the same way as in onReceiveFileLength, with the speed argument left
			// unused.
			final int progress = (int) (downloadedSize * 100 / totalSize);

			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progressBar != null) {
						progressBar.setProgress(progress);					
					}
					
				    if (progressText != null) {
					     try {
							String msg = AppContextHelper.resources().getString(RHelper.getString("flysdk_downloading_dialog_msg_str"));
    					     progressText.setText(msg + "(" + progress + "%)");
					     } catch (Exception e) {
						     e.printStackTrace();
					     }
				    }
				}
			});
		}

		@Override
		public void onPrepare() {
			LogHelper.d(TAG, "【onPrepare】");
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					// A task that is starting shows the pause button and hides the resume button.
					resumeButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
				}
			});
			
		}
		
		@Override
		public void onPause() {
			LogHelper.d(TAG, "【doPause】");
			showPausedState();
		}

		@Override
		public void onError(long id, Throwable ex, int statusCode) {
			// Assumes ex is not null.
			LogHelper.d(TAG, "【onError】\nhttpCode:"+ statusCode + "\nerrmessage:"+ ex.getMessage());

			TaskInfo info = new TaskInfo();
			// The details are read from the current taskId field, not from the id argument.
			UCDownloadManager.getInstance().getTaskInfo(taskId, info);
			DownloadManagerWrapper.getInstance().getTaskStat(taskId);
			LogHelper.d(TAG, "ERRORCODE:"+ info.mErrorCode);
			
			// Any other error code closes the progress dialog and shows the error dialog; only
			// this code is retried in place.
			if (info.mErrorCode == 309) {
				// 错误码309：重置任务并重新开始下载
				DownloadManagerWrapper.getInstance().resetTask(taskId);
				DownloadManagerWrapper.getInstance().startTask(taskId);
			} else {
				// 显示下载失败对话框
				UIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike other callers, this shows the error dialog without checking it
						// for null.
						if (downloadingDialog != null) {
							downloadingDialog.dismiss();
						}
						errorDialog = createErrorDialog();
						errorDialog.show();
						LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
					}
				});
			}
		}

		@Override
		public void onComplete(long id, long downloadedSize, long totalSize) {
			LogHelper.d(TAG, "【onComplete】");
			LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_COMPLETE);
			// Existence is checked on the path from updateParams; the size is not checked again
			// here.
			final FilePath downloadedFile = updateParams.getApkFilePath();
			DownloadManagerWrapper.getInstance().getTaskStat(taskId);
			// The task is released, so on this path taskId no longer refers to a live task.
			DownloadManagerWrapper.getInstance().releaseTask(taskId);
			if (new File(downloadedFile.toString()).exists()) {
				UIHandler.post(new Runnable() {
					@Override
					public void run() {
						// 下载完毕，显示安装对话框
					   downloadingDialog.dismiss();
		                // 显示安装界面
		                downloadedDialog = createDownloadedDialog(downloadedFile);
		                if (downloadedDialog != null) {
		                	LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
		                	downloadedDialog.show();
		                }else {
		                	LogHelper.statFail(BizStat.DOWNLOAD_SUCCESS_SHOW);
		                }
		                // Besides showing the install dialog, the installer is launched at once;
		                // the dialog remains in case the install is abandoned.
		                AcLogManager.triggerPersistAsync();
		                AcLogManager.uploadAsync(1);
		                installApk(downloadedFile.toString());
					}
				});

			} else {
				UIHandler.post(new Runnable() {
					@Override
					public void run() {
						// A new task replaces the released one, so a retry from the error dialog
						// downloads from scratch under a new taskId.
						taskId = DownloadManagerWrapper.getInstance().createTask(updateParams.createTaskParam(taskStateListener),updateParams.getTaskExtra());

						downloadingDialog.dismiss();

		                errorDialog = createErrorDialog();
		                if (errorDialog != null) {
		                	LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
		                	errorDialog.show();
		                }else {
		                	LogHelper.statFail(BizStat.DOWNLOAD_FAIL_SHOW);
		                }
		                AcLogManager.triggerPersistAsync();
					}
				});
			}
		}
	};
	
	/**
	 * Attached to each dialog so that the back key stops the download and asks for confirmation
	 * instead of closing the dialog.
	 */
	private class DialogKeyListener implements DialogInterface.OnKeyListener{
		private String stage;
		private String exitMessage;
		private String backText;
		private String exitText;
		private View.OnClickListener backListener;
		private View.OnClickListener exitListener;
		public DialogKeyListener(String stage,View.OnClickListener backListener,View.OnClickListener exitListener){
			this.stage = stage;
			this.backListener = backListener;
			this.exitListener = exitListener;
		}
		public void setKeyMessages(String exitMessage,String backText,String exitText){
			this.exitMessage = exitMessage;
			this.backText = backText;
			this.exitText = exitText;
		}
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Reacting only to ACTION_DOWN keeps one back press from opening two confirm dialogs;
			// the ACTION_UP event falls through and returns false.
			if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
				// The task is stopped at every stage, including the prompt before any download has
				// started.
				DownloadManagerWrapper.getInstance().stopTask(taskId);
				Dialog d = new DialogBuilder(getActivity())
			      .setBackListener(backListener)
			      .setExitListener(exitListener)
			      .setMessage(exitMessage)
			      .setBackText(backText)
			      .setExitText(exitText)
			      .build();
				// If the confirm dialog cannot be built, the current dialog stays open, but the
				// download remains stopped.
				if(d!=null){
					dialog.dismiss();
	                LogHelper.stat(BizStat.DOWNLOAD_QUIT_SHOW).begin().put(STAGE_KEY,stage).commit();
					d.show();
				}
				return true;
			}else {
				return false;
			}
		}
	}


    private void showPausedState() {
        // Posted so that the button swap runs on the UI thread even when a download callback
        // triggers it.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                resumeButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        });

    }

    private void resumeDownload() {
	   // Request code 102 is used for the write-storage permission; a false result from startTask
	   // or a denial both show the resume button, so the user can try again.
	   PermissionUtils.requestPermissionsWithCallback(102, new PermissionCheckResult() {
           @Override
           public void onAllPermissionGranted() {
			  if (!DownloadManagerWrapper.getInstance().startTask(taskId)) {
				   showPausedState();
                  }
           }

            @Override
            public void onPermissionDenied() {
                showPausedState();
                PermissionUtils.showSettingsDialog(getActivity(),"请在系统设置中开启应用的存储空间权限");
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
