/*
 * Tracks whether the app's process is in the foreground from three inputs. A polling task checks
 * every second, using ActivityManager or, below API 21, the top component, and posts its result to
 * the UI handler. A receiver handles the home key's close-system-dialogs broadcast, and another
 * handles screen off and user present. All paths end in updateState, which records previous and
 * current state and calls the single listener only on a real change. stopMonitoring unregisters
 * both receivers, stops the poll, clears the listener and resets both states to -1.
 */
package cn.dallevan.crash;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ApplicationUtil;
import cn.dallevan.base.utils.AsyncHandler;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.utils.DeviceInfo;

import java.util.List;

/**
 * app前后台监控
 */

public class ForegroundMonitor {
    private static final String LOG_TAG = "ForeBackgroundState";

    //监听home键
    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String REASON_EXTRA_KEY = "reason";
        static final String HOMEKEY_VALUE = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }

            String reason = intent.getStringExtra(REASON_EXTRA_KEY);
            // Only the home-key reason counts; close-system-dialogs broadcasts with other reasons
            // are ignored.
            if (reason == null || !HOMEKEY_VALUE.equals(reason)) {
                return;
            }

            // Goes straight to full background, skipping pending; a state that is already
            // background or still -1 is left unchanged.
            switch (currentState) {
                case STATE_FOREGROUND:
                case STATE_BACKGROUND_PENDING:
                    updateState(STATE_BACKGROUND);
                    break;
                default:
                    break;
            }
        }
    }

    //监听屏幕息屏和亮屏
    private class ScreenStateReceiver extends BroadcastReceiver {
        /**
         * True only when the last screen-off itself moved the state to background, so unlocking
         * restores the prior state only in that case.
         */
        private boolean switchedOnScreenOff;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                switchedOnScreenOff = currentState != STATE_BACKGROUND;
                updateState(STATE_BACKGROUND);
            } else if (Intent.ACTION_USER_PRESENT.equals(action) && switchedOnScreenOff) {
                switchedOnScreenOff = false;
                // previousState still holds the state from before screen-off unless another change
                // happened in between; for example foreground, then screen off (previous 0,
                // current 2), then unlock sets 0 again.
                updateState(getPreviousState());
            }
        }
    }

    /**
     * Pid of this process, used to pick its own entry out of the running-process list.
     */
    private static final int CURRENT_PID = android.os.Process.myPid();
    private static final long POLL_INTERVAL_MILLIS = 1000; //1秒

    public static final int STATE_FOREGROUND = 0x00;
    public static final int STATE_BACKGROUND_PENDING = 0x01;
    public static final int STATE_BACKGROUND = 0x02;

    /**
     * -1 means not started or stopped; startMonitoring assigns the first real value.
     */
    private int currentState = -1;
    private int previousState = -1;
    private IStateChanage stateListener = null;   //状态监听

    private Runnable pollTask;
    private ScreenStateReceiver screenReceiver;
    private HomeKeyReceiver homeKeyReceiver;

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return MonitorHolder.INSTANCE;
    }

    /**
     * Below API 21 it compares the top component's package with the app's package; from API 21 on
     * it checks the importance of this process's own entry.
     */
    public static boolean isAppInForeground() {
        if (Build.VERSION.SDK_INT < 21) {
            ComponentName componentName = ApplicationUtil.getTopComponent();
            if (componentName != null) {
                Context context = AppContextHelper.appContext();
                if (context == null) {
                    return false;
                }
                String mainPackageName = context.getPackageName();
                return componentName.getPackageName().equals(mainPackageName);
            }
            return false;
        }

        try {
            ActivityManager activityManager = AppContextHelper.activityManager();
            if (activityManager == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            if (CollectionUtil.isEmpty(processList)) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.pid != CURRENT_PID) {
                    continue;
                }
                //判定当前APP进程是否是前台进程（100 或 150）
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.importance == 150) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
        }

        // Any exception, no entry for this pid or a lower importance all give false.
        return false;
    }

    /**
     * 启动前后台监听
     * 监听屏幕的亮屏和息屏
     */
    public void startMonitoring() {
        // The initial state is set directly instead of through updateState, so the listener gets
        // no callback for it and previousState stays -1.
        if (currentState == -1) {
            currentState = isAppInForeground() ? STATE_FOREGROUND : STATE_BACKGROUND;
        }

        // Each part is created only if absent, so repeated calls neither register a receiver twice
        // nor start a second poll.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
            AppContextHelper.registerReceiver(homeKeyReceiver, Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }

        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            AppContextHelper.registerReceiver(screenReceiver, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT);
        }

        if (pollTask == null) {
            // On devices flagged by DeviceInfo the poll runs on the async handler, otherwise on
            // the UI handler; in both cases state changes are posted to the UI handler.
            final Handler checkWorker = DeviceInfo.isMeituDevice() ? AsyncHandler.getHandler() : UIHandler.get();
            pollTask = new Runnable() {
                @Override
                public void run() {
                    // Foreground is dispatched on every tick and updateState drops repeats; a
                    // background result only moves foreground to pending, so full background comes
                    // only from the receivers.
                    if (ForegroundMonitor.isAppInForeground()) {
                        dispatchState(STATE_FOREGROUND);
                    } else if (currentState == STATE_FOREGROUND) {
                        dispatchState(STATE_BACKGROUND_PENDING);
                    }
                    // Reposts only while this runnable is still the active poll, so a tick already
                    // running when stopMonitoring clears pollTask does not schedule itself again.
                    if (pollTask == this) {
                        checkWorker.postDelayed(this, POLL_INTERVAL_MILLIS);
                    }
                }
            };

            //每1秒检查1次
            checkWorker.postDelayed(pollTask, POLL_INTERVAL_MILLIS);
        }
    }

    /**
     * 停止监听
     */
    public void stopMonitoring() {
        // Teardown runs on the main thread, directly when already there, otherwise posted to the
        // UI handler.
        Runnable teardown = new Runnable() {
            @Override
            public void run() {
                if (homeKeyReceiver != null) {
                    AppContextHelper.appContext().unregisterReceiver(homeKeyReceiver);
                    homeKeyReceiver = null;
                }

                if (screenReceiver != null) {
                    AppContextHelper.appContext().unregisterReceiver(screenReceiver);
                    screenReceiver = null;
                }

                if (pollTask != null) {
                    // Removed from both handlers because, depending on the device, the poll may
                    // have been posted to either one.
                    UIHandler.removeCallbacks(pollTask);
                    AsyncHandler.getHandler().removeCallbacks(pollTask);
                    pollTask = null;
                }
                // Resets both states so a later startMonitoring detects the initial state again.
                previousState = currentState = -1;
                if (stateListener != null) {
                    stateListener = null;
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            teardown.run();
        } else {
            UIHandler.post(teardown);
        }
    }

    /**
     * 设置状态变化监听
     *
     * @param listener IStateChanage
     */
    public void setStateChangeListener(IStateChanage listener) {
        // Only one listener is kept; a new one replaces the old, and null stops notifications.
        stateListener = listener;
    }


    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    /**
     * Posting to the UI handler applies the poll's results on the main thread even when the poll
     * runs on the async handler.
     */
    private void dispatchState(final int state) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                updateState(state);
            }
        });
    }

    private void updateState(int newState) {
        // Equal states are dropped, so the listener sees only real transitions and previousState
        // never equals the new state after a change.
        if (currentState == newState) {
            return;
        }

        previousState = currentState;
        currentState = newState;

        if (stateListener != null) { //通知app状态切换信息
            // The listener is called on whichever thread applied the change.
            stateListener.update(newState);
        }
    }

    /**
     * 单例装载类
     */
    private static class MonitorHolder {
        private static ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }
}
