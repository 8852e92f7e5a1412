/*
 * Drives SDK start-up as one SequenceTask. start reads the delayed-loading option and first-launch
 * state, then builds and runs the chain: RSA key, local config, key check, loading UI, remote
 * security key, remote system config, post-config step, popup window, update check and update UI.
 * Step callbacks kept in fields write failure text into the shared error field and InitStat, and
 * the final callback uses that text as the failure reason for listener. On success, params gets
 * the primary config without "route" as "ex", statistics config is refreshed, and the loading UI
 * is finished either at once or when a channel-init event reaches InitFinishReceiver.
 */
package cn.dallevan.ftimpl.init;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.stat.init.InitStat;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.SequenceTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.task.UITask;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.error.ErrorTips;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.config.FtUrlConfig;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.init.security.SecurityKeyResponse;
import cn.dallevan.ftimpl.init.security.SecurityKeySaver;
import cn.dallevan.ftimpl.init.checkupdate.GameCheckResponse;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;
import cn.dallevan.ftimpl.init.loading.LoadingTask;
import cn.dallevan.ftimpl.init.task.KeyCheckTask;
import cn.dallevan.ftimpl.init.task.PostConfigTask;
import cn.dallevan.ftimpl.init.task.RsaKeyTask;
import cn.dallevan.ftimpl.init.config.LocalConfigTask;
import cn.dallevan.ftimpl.init.config.SysConfigResponse;
import cn.dallevan.ftimpl.init.popupWindow.PopupWindowBuilder;
import cn.dallevan.ftimpl.init.popupWindow.PopupWindowModel;
import cn.dallevan.ftimpl.init.popupWindow.PopupWindowUiTask;
import cn.dallevan.ftimpl.init.update.GameUpdateUITask;
import cn.dallevan.stat.aclog.AcLogManager;

import java.io.InputStream;

/**
 * SDK初始化流程整体管控
 */
public class InitHandler extends BizHandler implements GameUpdateParamsProvider {

    private static final String TAG = "a";

    /**
     * Static so only one receiver is live at a time; setupInitReceiver releases the previous one
     * before creating another.
     */
    private static InitFinishReceiver initReceiver;

    // 初始化是是否在初始化过程中展示loading
    private boolean delayInitLoading;
    // 首次激活：本地尚未保存系统信息
    private boolean firstLaunch;
    // 初始化运行过程中产生的错误
    private String error = null;
    // 单纯为了loading
    private LoadingTask loadingTask;
    // 资源更新相关信息
    private UpdateParams updateParams;

    public InitHandler(IEventPublisher eventPublisher, Listener listener) {
        super(eventPublisher, listener);
    }

    /**
     * Stays null until the update-check callback stores a result; the update UI task receives this
     * handler as its GameUpdateParamsProvider.
     */
    @Override
    public UpdateParams getUpdateParams() {
        return updateParams;
    }

    /**
     * 加密秘钥的请求回调
     */
    private Task.Callback<SecurityKeyResponse> securityKeyCallback = new Task.EmptyCallback<SecurityKeyResponse>() {

        @Override
        public void onFailed(SecurityKeyResponse obj) {
            onKeyFailed(obj);
        }

        @Override
        public void onSuccess(SecurityKeyResponse obj) {
            saveKey(obj);
        }

        // Exceptions while saving the key are only printed and not turned into a failure here.
        public void saveKey(SecurityKeyResponse res) {
            try {
                String key = res.getKey();
                new SecurityKeySaver().save(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs the default EmptyCallback failure handling first, then records the reason and sets
        // error so the final failure callback reports this text.
        public void onKeyFailed(SecurityKeyResponse obj) {
            super.onFailed(obj);
            InitStat.addReason("encryptKey#onFailed:"
                    + (obj != null ? obj.composeMsg() : "obj is null!"));
            error = ErrorTips.getErrorText(-10107);
        }
    };


    /**
     * 系统配置的请求回调
     */
    private Task.Callback<SysConfigResponse> sysConfigCallback = new Task.EmptyCallback<SysConfigResponse>() {

        @Override
        public void onFailed(SysConfigResponse obj) {
            onSysConfigFailed(obj);
        }

        @Override
        public void onSuccess(SysConfigResponse obj) {
            onSysConfigSuccess(obj);
        }

        public void onSysConfigSuccess(SysConfigResponse obj) {
            // Records in PersistStore that a remote system-config fetch has succeeded.
            PersistStore.put("ft_remote_sysconfig_succ", true);
        }

        public void onSysConfigFailed(SysConfigResponse obj) {
            super.onFailed(obj);
            InitStat.addReason("sysconf#onFailed:"
                    + (obj != null ? obj.composeMsg() : "obj is null!"));
            error = ErrorTips.getErrorText(-10106);
        }
    };

    /**
     * 检查更新结果的回调
     */
    private Task.Callback<GameCheckResponse> checkUpdateCallback = new Task.EmptyCallback<GameCheckResponse>() {

        @Override
        public void onSuccess(GameCheckResponse obj) {
            onCheckUpdateSuccess(obj);
        }

        // Relies on loadingTask having been assigned by buildInitTask; when an update is needed,
        // loading is finished so the update UI can take over.
        public void onCheckUpdateSuccess(GameCheckResponse res) {
            if (res != null) {
                updateParams = res.getParams();

                if (updateParams.needUpdate()) {
                    loadingTask.finish();
                }
            }
        }
    };

    /**
     * 更新界面任务失败时，若需要更新则重新运行loading
     */
    private Task.Callback<Void> deferredInitCallback = new Task.EmptyCallback<Void>() {

        @Override
        public void onFailed(Void v) {
            resumeLoadingIfNeeded(v);
        }

        // Loading is run again only when loading is delayed and an update was needed, after the
        // update UI step reports failure.
        public void resumeLoadingIfNeeded(Void v) {
            if (delayInitLoading) {
                if (updateParams != null && updateParams.needUpdate()) {
                    loadingTask.run();
                }
            }
        }
    };

    /**
     * 弹窗主界面显示时需要哪些动态参数
     */
    private PopupWindowUiTask.PopupDataSupplier popupDataSupplier = new PopupWindowUiTask.PopupDataSupplier() {
        // Both methods read the PopupWindowModel singleton at call time, so each popup check sees
        // the current URL and show limits.
        @Override
        public String getUrl() {
            return PopupWindowModel.getInstance().buildConfigUrl();
        }

        @Override
        public boolean needPopup() {
            return PopupWindowModel.getInstance().canShowPopup();
        }
    };

    /**
     * 构造SDK初始化的顺序任务
     */
    SequenceTask buildInitTask(Activity activity, SDKParams params) {
        // Also assigns the loadingTask field as a side effect, which the check-update and deferred
        // callbacks later finish or rerun.
        SequenceTask.Builder builder = new SequenceTask.Builder();

        //RSA key
        RsaKeyTask rsaKeyTask = new RsaKeyTask(new Task.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean msg) {
                onRsaKeySuccess(msg);
            }

            public void onRsaKeySuccess(Boolean msg) {
                LogHelper.d(TAG, String.format("加载本地RSA公钥成功, msg = %s  ", msg));
            }

            @Override
            public void onFailed(Boolean msg) {
                onRsaKeyFailed(msg);
            }

            public void onRsaKeyFailed(Boolean msg) {
                error = ErrorTips.getErrorText(-10105);
            }
        });
        /**
         * 配置本地读取任务
         */
        LocalConfigTask localConfigTask = new LocalConfigTask();

        KeyCheckTask keyCheckTask = new KeyCheckTask();

        /**
         * UI 展示任务
         */
        loadingTask = new LoadingTask(activity, params);

        /**
         * 获取加密key的任务
         */
        RemoteTask<SecurityKeyResponse> keyTask = new RemoteTask<SecurityKeyResponse>("system.getSecurityKey", SecurityKeyResponse.class, securityKeyCallback);
        /**
         * 获取系统配置任务
         */
        RemoteTask<SysConfigResponse> configTask = new RemoteTask<SysConfigResponse>("system.config.check", SysConfigResponse.class, sysConfigCallback);

        /**
         * 配置拉取的后置操作任务
         */
        PostConfigTask postConfigTask = new PostConfigTask();

        /**
         * 初始化弹窗任务
         */
        ActivityTask popupWindowTask = PopupWindowBuilder.create(activity, popupDataSupplier, new PopupWebViewCallback(),
                new PopupWindowBuilder.OnDismissListener() {

                    @Override
                    public void onDismiss(int animId, int mode) {
                        // 因弹窗关闭是通过native的back按钮或者back返回键
                        LogHelper.stat(BizStat.POPUP_WINDOW_GO_BACK_BY_BACKSPACE).success().commit();
                    }
                });

        /**
         * 更新检查任务
         */
        RemoteTask<GameCheckResponse> checkUpdateTask = new RemoteTask<GameCheckResponse>("res.game.check", GameCheckResponse.class, checkUpdateCallback);

        // Receives this handler as its GameUpdateParamsProvider, so it reads the updateParams
        // stored by the preceding check-update step.
        GameUpdateUITask updateUITask = new GameUpdateUITask(activity, this, deferredInitCallback);

        // Only the RSA, security-key and system-config steps are followed by stopWhenFailed.
        // Loading is appended before the remote calls so it covers them, and the update check
        // comes before the update UI that consumes its result.
        return builder.append(rsaKeyTask).stopWhenFailed()
                .append(localConfigTask)
                .append(keyCheckTask)
                .append(loadingTask)
                .append(keyTask).stopWhenFailed()
                .append(configTask).stopWhenFailed()
                .append(postConfigTask)
                .append(popupWindowTask)
                .append(checkUpdateTask)
                .append(updateUITask)
                .setCallback(createInitCallback(activity, loadingTask, params))
                .build();
    }


    /**
     * 初始化流程结束后的回调
     */
    private Task.Callback<Void> createInitCallback(final Context context,
                                                   final UITask uiTask, final SDKParams params) {

        // Ends the chain. On success, params is filled and the loading UI's fate is decided; on
        // failure, a reason is put in params and loading is closed. Either way, the outcome goes
        // to listener.
        return new Task.Callback<Void>() {

            @Override
            public void onSuccess(Void v) {
                handleInitSuccess(v);
            }

            public void handleInitSuccess(Void v) {
                LogHelper.i("InitHandler", "init success");

                // The activation event is logged only when no system info was saved before start.
                if (firstLaunch) {
                    // 激活成功
                    LogHelper.statSucc(BizStat.ACTIVATE);
                }

                JsonObject sysConfig = SystemConfig.getInstance().getPrimaryConfig();
                if (sysConfig != null) {
                    // Cloning through a string lets "route" be removed without changing the object
                    // SystemConfig holds.
                    JsonObject cloneJson = GsonUtil.toJsonObject(sysConfig.toString());
                    if (cloneJson != null) {
                        cloneJson.remove("route");
                        params.put("ex", cloneJson.toString());
                    }
                }


                // 拉取打点配置
                AcLogManager.refreshConfig();

                // Runs before listener.onSuccess, so the loading UI's finish or wait is arranged
                // before the caller is told.
                setupInitReceiver(uiTask);

                listener.onSuccess(params);
            }

            @Override
            public void onFailed(Void v) {
                handleInitFailed(v);
            }

            public void handleInitFailed(Void v) {
                LogHelper.i("InitHandler", "init failed");
                // The reason comes first from error set by step callbacks, then from v, and
                // otherwise is this default text; a Void argument can only be null.
                String reason = "未知初始化过程中出错";

                if (!StringUtil.isEmpty(error)) {
                    reason = error;
                } else if (v != null) {
                    reason = v.toString();
                }

                if (firstLaunch) {
                    if (v != null) {
                        LogHelper.stat(BizStat.ACTIVATE).put("reason", v.toString()).fail().commit();
                    } else {
                        LogHelper.statFail(BizStat.ACTIVATE);
                    }
                }

                params.put("reason", reason);

                // On failure, loading is closed at once, whether or not delayInitLoading is set.
                uiTask.finish();

                listener.onFailed(params);
            }
        };
    }

    /**
     * 延迟loading时，等待渠道初始化结束的事件后再结束loading；否则直接结束
     */
    private void setupInitReceiver(final UITask uiTask) {
        // With delayed loading, the UI stays up until InitFinishReceiver gets a channel event;
        // otherwise it closes now.
        if (delayInitLoading) {
            if (initReceiver != null) {
                initReceiver.release();
            }

            initReceiver = new InitFinishReceiver(uiTask);

        } else {
            uiTask.finish();
        }
    }

    /**
     * Holds the loading UI until one of its subscribed events arrives. release detaches the
     * receiver and clears the static initReceiver field.
     */
    private static class InitFinishReceiver extends BaseReceiver {

        private UITask callback;

        public InitFinishReceiver(UITask uiTask) {
            this.callback = uiTask;
        }

        /**
         * 渠道的初始化时机
         */
        @Subscribe(event = {20001, 20002})
        private void onChannelInitFinished() {
            LogHelper.d(InitHandler.TAG, "Recv channel init finished.");
            // Finishes the loading UI once and drops the reference, so a later event cannot finish
            // it again.
            callback.finish();
            callback = null;

            release();
        }

        /**
         * sdk destroy的事件响应
         */
        @Subscribe(event = 20015)
        private void onDestroyEvent() {
            // On this event the receiver releases itself without finishing the loading UI.
            LogHelper.d(InitHandler.TAG, "Destroy event receiver.");

            release();
        }

        private void release() {
            detach();
            // Clearing the static field lets the next setupInitReceiver skip a release of an
            // already detached receiver.
            initReceiver = null;
        }
    }

    /**
     * 初始化准备干活了
     */
    @Override
    public void start(Activity activity, SDKParams params) {
        // delayInitLoading defaults to false when params lacks the key.
        this.delayInitLoading = params.get("delayInitLoading", false);
        // Counts as a first launch when the stored system-info preference is empty or absent.
        this.firstLaunch = StringUtil.isEmpty(Prefs.RESERVERD.get("cn.dallevan.pref.si", null));

        SequenceTask task = buildInitTask(activity, params);
        // Cleared before the run so that error text from an earlier start cannot become this run's
        // failure reason.
        error = null;
        task.run();
    }

    /**
     * Decrypts the asset config file and parses it; any exception is printed and null is returned.
     */
    private JsonObject loadConfigFromAssets(Context context) {
        JsonObject jsonObject = null;
        try {
            InputStream in = context.getAssets().open(FtUrlConfig.CONFIG_FILE.toString());
            if (in != null) {
                byte[] json = CryptoManager.getInstance().decrypt(StreamUtil.readAndClose(in));
                jsonObject = GsonUtil.toJsonObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Turns popup page events into statistics. A successful load also counts a popup show, while a
     * timeout or load error logs its own event plus a failed show.
     */
    private class PopupWebViewCallback implements NativeWebViewClient.WebViewStateCallback {

        @Override
        public void onPageStart(final WebView webView, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinish(final WebView webView, String url) {
        }

        @Override
        public void onPageLoadSuccess(WebView webView, String url) {

            PopupWindowModel.getInstance().recordShowTimes();

            LogHelper.stat(BizStat.POPUP_WINDOW_SHOW).success().commit();
        }

        @Override
        public void onTimeout(String url) {

            LogHelper.stat(BizStat.POPUP_WINDOW_H5_LOAD_TIMEOUT).fail().commit();
            LogHelper.stat(BizStat.POPUP_WINDOW_SHOW).fail().commit();
        }

        @Override
        public void onLoadError(String url, int errorCode,
                                String description) {

            LogHelper.stat(BizStat.POPUP_WINDOW_H5_LOAD_ERROR)
                    .put("code", String.valueOf(errorCode))
                    .put("reason", description).fail().commit();
            LogHelper.stat(BizStat.POPUP_WINDOW_SHOW).fail().commit();
        }

        @Override
        public void onH5CloseSelf(String url) {

            LogHelper.stat(BizStat.POPUP_WINDOW_GO_BACK_BY_JS).success().commit();
        }
    }

}
