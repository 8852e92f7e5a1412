/*
 * Acts as the process-wide front end of the game SDK: it loads a channel delegate at init and
 * forwards login, pay, exit, role data, named calls and activity callbacks to it. Init asks for
 * READ_PHONE_STATE, runs a pre-check, then creates the delegate through TaskExecutor and parks it
 * in pendingSdk. The event receiver moves it to activeSdk on event 1, or checkReady moves it early
 * once the adapter reports success. The static fields pendingSdk, activeSdk and initializing are
 * shared by the instance, the receiver and the lifecycle listener. Around the delegate it keeps
 * role data, cookies, message scenes and stats in step.
 */
package cn.dallevan.ftimpl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dallevan.stat.aclog.AcLogManager;
import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.Subscribe;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteManager;
import cn.dallevan.base.stat.init.InitStat;
import cn.dallevan.base.stat.login.LoginStat;
import cn.dallevan.base.stat.pay.PayStat;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.zip.ZipPackInfoHelper;
import cn.dallevan.crash.CrashManager;
import cn.dallevan.error.ErrorTips;
import cn.dallevan.export.PermissionCheckResult;
import cn.dallevan.export.RealNameInfo;
import cn.dallevan.export.SDKEventKey;
import cn.dallevan.ftimpl.actwindow.model.ActModel;
import cn.dallevan.ftimpl.h5.CookieHelper;
import cn.dallevan.ftimpl.h5.H5CallNativeJsBridge;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.phone.PhoneBindDialog;
import cn.dallevan.ftimpl.preinit.PreInitChecker;
import cn.dallevan.loader.DexSdkLoader;
import cn.dallevan.permission.PermissionUtils;
import cn.dallevan.skin.SkinResources;
import cn.dallevan.utils.AppInfo;
import cn.dallevan.xdata.XDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FTGameSdkImpl implements IGameSdk {
    private static final String LOG_TAG = "FTGameSdk";

    /**
     * Eager singleton; every field it reads or writes is static, so this instance only supplies
     * the IGameSdk methods.
     */
    private static final FTGameSdkImpl INSTANCE = new FTGameSdkImpl();

    public static FTGameSdkImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Delegate built by initSdk but not yet used for calls; emptied once promoted, on init failure
     * (event 2) or on reset (event 8).
     */
    private static ISdk pendingSdk;
    /**
     * Delegate every public call is forwarded to; null until promoted, and null again after event
     * 8 or onDestroy.
     */
    private static ISdk activeSdk;
    /**
     * While true, a repeated init returns at once and checkReady throws. A failed pre-check,
     * promotePendingSdk and the event-2 and event-8 handlers clear it.
     */
    private static boolean initializing;

    /**
     * Shared wrapper returned by lifeCycle(); it forwards only while activeSdk is set, so host
     * callbacks before init are ignored.
     */
    private static final IActivityLifeCycle lifeCycleListener = new LifeCycleListener();

    /**
     * Builds the delegate with DexSdkLoader from the application, wiring an FTAdapter to the
     * shared EventPublisher; initSdk treats a null result as a failure.
     */
    private static ImplCreator sdkCreator = new ImplCreator() {
        @Override
        public ISdk create(Activity activity) {
            DexSdkLoader dexLoader = new DexSdkLoader();
            return dexLoader.loadSdkDelegate(activity.getApplication(), new FTAdapter(EventPublisher.instance()));
        }
    };

    @Override
    public void init(final Activity activity, final SDKParams params) throws Exception {
        // A call while a previous init is still in flight is dropped without error.
        if (initializing) return;
        initializing = true;
        // Already initialised: the existing delegate is re-initialised directly, skipping the
        // permission request and the pre-check.
        if (activeSdk != null) {
            activeSdk.init(activity, params);
            return;
        }
        // Checked failures from initSdk, including a failed pre-check, are rethrown unchecked
        // because the permission callbacks cannot throw checked exceptions; only the message is
        // kept.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    initSdk(activity, params);
                } catch (Exception e) {
                    LogHelper.e(LOG_TAG, "init failed:" + e.getMessage());
                    throw new RuntimeException(e.getMessage());
                }
            }
        };
        PermissionCheckResult checkResult = new PermissionCheckResult() {
            @Override
            public void onAllPermissionGranted() {
                LogHelper.d(LOG_TAG, "read phone state permission allowed!");
                //无论是否有权限，都继续sdk的初始化。
                runnable.run();
            }

            @Override
            public void onPermissionDenied() {
                LogHelper.d(LOG_TAG, "read phone state permission denied!");
                runnable.run();
            }
        };

        //在sdk的初始化阶段，先请求READ_PHONE_STATE权限。
        PermissionUtils.requestPermissionsWithCallback(104, checkResult, Manifest.permission.READ_PHONE_STATE);
    }

    private void initSdk(final Activity activity, final SDKParams params) throws Exception {
        // Data collection starts and event 20015 is published before any check, so both happen
        // even when the pre-check fails.
        XDataManager.getInstance().onStartup();

        EventPublisher.instance().publish(20015);

        PreInitChecker beforeInitTask = new PreInitChecker();
        // On a failed pre-check the flag is released first so the host can retry, then event 20002
        // carries the message to listeners before the exception is thrown.
        if (!beforeInitTask.check(activity.getApplicationContext())) {
            LogHelper.e(LOG_TAG, "初始化:" + beforeInitTask.getMessage());
            ErrorTips.showToast(beforeInitTask.getMessage());
            initializing = false;
            EventPublisher.instance().publish(20002, beforeInitTask.getMessage());
            throw new Exception(beforeInitTask.getMessage());
        }

        // Delegate creation and its init are handed to TaskExecutor; failures here cannot reach
        // the caller, so they become event 20002 plus an InitStat result with code 7102 for a null
        // delegate or 7106 for a thrown error.
        TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.OTHER) {
            @Override
            public void run() {
                try {
                    pendingSdk = sdkCreator.create(activity);

                    if (pendingSdk == null) {
                        String err = ErrorTips.getErrorText(-10104);
                        EventPublisher.instance().publish(20002, err);
                        InitStat.reportResult(false, 7102, err);
                    } else {
                        // The delegate sits in pendingSdk; it is promoted later by event 1 or by
                        // checkReady.
                        pendingSdk.init(activity, new SDKParams(params));
                    }
                } catch (Throwable e) {
                    LogHelper.e(LOG_TAG, "初始化:" + e.getMessage());
                    EventPublisher.instance().publish(20002, ErrorTips.getErrorText(-10104));
                    InitStat.reportResult(false, 7106, e.getMessage());
                }
            }
        });
    }

    @Override
    public void login(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        // Throws unless a delegate is active and init has finished; see checkReady.
        checkReady(activity);

        LoginStat.startLogin();

        SDKParams newParams = new SDKParams(params);
        // Adds the persisted real-name switch, false when never stored, under boolRealNameOpen for
        // the delegate.
        newParams.put("boolRealNameOpen", PersistStore.getOr("ft_real_name_open", false));
        activeSdk.login(activity, newParams);
    }


    @Override
    public void logout(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);

        activeSdk.logout(activity, new SDKParams(params));
    }

    @Override
    public void pay(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);

        // Tested after readiness, so an uninitialised SDK reports IllegalAccessException even for
        // empty params.
        if (params == null || params.isEmpty()) {
            throw new IllegalArgumentException("params不能为空");
        }
        LogHelper.statSucc(BizStat.FT_LOCAL_PAY);
        activeSdk.pay(activity, new SDKParams(params));
    }

    /**
     * Guards exit against repeats; set by exit and cleared by a timer 1000 ms later.
     */
    private static boolean exiting;

    @Override
    public void exit(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        System.out.println("call exit");
        // Example: two exit calls within one second forward only the first; a call after the timer
        // fires forwards again. Each accepted call creates its own Timer, which its task cancels.
        if (!exiting) {
            System.out.println("exit fight");
            exiting = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exiting = false;
                    System.out.println("1min is lost");
                    timer.cancel();
                }
            }, 1000);
            activeSdk.exit(activity, new SDKParams(params));
        }
    }

    @Override
    public void setRoleData(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);
        // The delegate gets the raw params first; the bookkeeping below is skipped for null params
        // or when isFromPc is true.
        activeSdk.setRoleData(activity, params);
        boolean isFromPc = SDKParams.get(params, "isFromPc", false);
        if (params != null && !isFromPc) {
            // The previous role is read before being overwritten so that entering the game again
            // knows to release the old role's activity cache and messages.
            RoleInfo oldRoleInfo = PersistStore.getOr("ft_role_data", null);
            RoleInfo roleInfo = new RoleInfo(params);
            PersistStore.put("ft_role_data", roleInfo);

            XDataManager.getInstance().commitRoleEvent(params);
            String opportunityType = SDKParams.get(params, "opportunityType", "");
            // Example: enterGame with a stored role releases it, then restarts message reception,
            // refreshes activities, preloads skins, sets scene 3 and writes role and zone cookies;
            // exitGame sets scene -1, releases and removes those cookies. Other types only persist
            // and commit the role.
            if ("enterGame".equals(opportunityType)) {
                if (oldRoleInfo != null) {
                    releaseRoleResources();
                }
                onEnterGame(activity);
                MsgFacade.getInstance().setScene(3);

                Map<String, String> cookies = new HashMap<>();
                cookies.put("ds_role_id", roleInfo.getRoleId());
                cookies.put("ds_zone_id", roleInfo.getZoneId());
                CookieHelper.setCookies(cookies);

            } else if ("exitGame".equals(opportunityType)) {
                MsgFacade.getInstance().setScene(-1);
                releaseRoleResources();
                CookieHelper.clearCookies(new String[]{"ds_role_id", "ds_zone_id"});
            }
        }
    }

    /**
     * Starts the resources tied to the entered role; releaseRoleResources undoes them.
     */
    private void onEnterGame(Activity activity) {
        MsgFacade.getInstance().startReceiveMessage();
        ActModel.getInstance().refresh();
        SkinResources.preload(activity);
    }

    private void releaseRoleResources() {
        ActModel.getInstance().clearCache();
        MsgFacade.getInstance().destroy();
    }

    @Override
    public void call(String name, Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        checkReady(activity);

        // Name routing is left to ApiDispatcher, which receives the active delegate.
        ApiDispatcher.dispatch(activeSdk, name, activity, params);
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        return lifeCycleListener;
    }

    @Override
    public void showCustomerService(Activity activity, SDKParams params) {
        // Only IllegalAccessException, from a missing or still-initialising delegate, is caught
        // and printed; IllegalArgumentException from a null activity still propagates.
        try {
            call("showCustomer", activity, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUserSurvey(Activity activity, SDKParams params) {
        // Same handling as showCustomerService.
        try {
            call("showUserSurvey", activity, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getChannelId(Context context) {
        if (context == null) {
            return "";
        }
        try {

            // A cached value wins; otherwise the hex meta-data cn.dallevan.channelId is turned
            // into bytes, bit-reversed by ByteUtil and read as a String, which is cached when
            // non-empty.
            String channelId = (String) PersistStore.get("ft_channel_id");
            if (!TextUtils.isEmpty(channelId)) {
                return channelId;
            }
            String ogiChannelId = AppInfo.getMetaData(context, "cn.dallevan.channelId");
            byte[] bytesChannelId = StringUtil.fromHexString(ogiChannelId);
            channelId = new String(ByteUtil.reverseBit(bytesChannelId));
            if (!TextUtils.isEmpty(channelId)) {
                PersistStore.put("ft_channel_id", channelId);
            }
            return channelId;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The channel's package type, from the app's meta-data "cn.dallevan.channelBrand"; "" without.
     */
    public String getChannelBrand(Context context) {
        String brand = context == null ? null : AppInfo.getMetaData(context, "cn.dallevan.channelBrand");
        return brand == null ? "" : brand;
    }

    @Override
    public String getSubChannelId(Context context) {
        if (context == null) {
            return "";
        }
        // A success stat is recorded on each call with a context, before the lookup.
        LogHelper.stat(BizStat.GET_SUB_CHANNEL).success().commit();
        return ZipPackInfoHelper.resolveSubChannel(context);
    }

    @Override
    public boolean isShowPhone() {
        LogHelper.d(LOG_TAG, "isShowPhone");
        try {
            // The config is round-tripped through its JSON text; any exception ends in false.
            JsonObject jsonObjectConfig = SystemConfig.getInstance().getPrimaryConfig();
            if (jsonObjectConfig != null) {
                jsonObjectConfig = GsonUtil.toJsonObject(jsonObjectConfig.toString());
            }

            if (jsonObjectConfig != null) {
                LogHelper.d(LOG_TAG, jsonObjectConfig.toString());
                JsonElement element = jsonObjectConfig.get("phoneWhitelist");
                if (element != null) {
                    String isShowPhone = element.getAsString();
                    LogHelper.d(LOG_TAG, "isShowPhone:" + "\n" + isShowPhone);
                    // Only the exact text true enables the button; a JSON boolean true also reads
                    // as "true" through getAsString, while "TRUE" or "1" give false.
                    if (!StringUtil.isEmpty(isShowPhone) && "true".equals(isShowPhone)) {
                        //显示
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void showPhonePage(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        LogHelper.d(LOG_TAG, "showPhonePage");
        // URL persisted under ft_phone_h5; with none stored, nothing is shown and only a debug
        // line is logged.
        String phoneH5Url = PersistStore.getOr("ft_phone_h5", "");
        LogHelper.d(LOG_TAG, "phoneH5Url:" + "\n" + phoneH5Url);
        if (!StringUtil.isEmpty(phoneH5Url)) {
            try {
                PhoneBindDialog dialog = new PhoneBindDialog(phoneH5Url, activity, new Task.Callback<Integer>() {
                    @Override
                    public void onFailed(Integer errorCode) {
                        onFailedResult(errorCode);
                    }

                    @Override
                    public void onSuccess(Integer code) {
                        onSuccessResult(code);
                    }

                    public void onSuccessResult(Integer result) {
                    }

                    public void onFailedResult(Integer errorCode) {
                    }
                });

                //防止弹框被多次弹出
                if (dialog.isDialogShowing()) {
                    return;
                }
                dialog.run();
            } catch (Exception e) {
                e.printStackTrace();
                // Construction or display errors are swallowed and counted as a PHONE_DIALOG_SHOW
                // failure.
                LogHelper.stat(BizStat.PHONE_DIALOG_SHOW).failure().commit();
            }

        } else {
            LogHelper.d(LOG_TAG, "phoneH5Url is null");
        }
    }

    @Override
    public void commitEvent(String eventId, Map<String, Object> params) {
        XDataManager.getInstance().commitEventWithParams(eventId, params);
    }

    public static void notifyPageStateChanged(String pageName, int pageState) {
        LogHelper.d(LOG_TAG, "notifyPageStateChanged, pageName:" + pageName + ", pageState:" + pageState);
        SDKParams params = new SDKParams();
        params.put("pageName", pageName);
        params.put("pageState", pageState);
        // The mall pay flag is read and then reset, so one payment success is attached to one
        // page-state event.
        params.put("hasPaySuccessInMall", H5CallNativeJsBridge.paySuccessInMall);
        H5CallNativeJsBridge.paySuccessInMall = false;
        EventPublisher.instance().publish(SDKEventKey.ON_PAGE_STATE_CHANGED, params);

        // Page state 2 on the mail page triggers an immediate fetch of new messages.
        if ("mail".equals(pageName) && pageState == 2) {
            LogHelper.d(LOG_TAG, "mailbox page closed, start receive new message immediately!");
            MsgFacade.getInstance().requestNewMsg();
        }
    }

    @Override
    public RealNameInfo getRealNameInfo(Context context) {
        RealNameInfo realNameInfo = new RealNameInfo();
        // Each status falls back to 0 when nothing is persisted.
        int realNameStatus = PersistStore.getOr("realNameStatus", 0);
        int adultStatus = PersistStore.getOr("adultStatus", 0);
        int antiAddictionStatus = PersistStore.getOr("antiAddictionStatus", 0);
        realNameInfo.realNameStatus = realNameStatus;
        realNameInfo.adultStatus = adultStatus;
        realNameInfo.antiAddictionStatus = antiAddictionStatus;

        return realNameInfo;
    }

    @Override
    public boolean createCustomLogFile(String tag, String content) {
        // Argument order differs: content goes first, tag second.
        return CrashManager.getInstance().generateCustomLog(content, tag);
    }

    @Override
    public void requestPermissions(PermissionCheckResult listener, String... permissions) {
        // Request code -1, unlike the 104 used by init.
        PermissionUtils.requestPermissionsWithCallback(-1, listener, permissions);
    }

    //-----------------------------------------------------------------------------------------//

    private static void promotePendingSdk() {
        // Clears the in-flight flag and moves the pending delegate into place only if none is
        // active; the pending slot is emptied in every case.
        initializing = false;
        if (activeSdk == null && pendingSdk != null) {
            activeSdk = pendingSdk;
        }
        pendingSdk = null;
    }

    /**
     * Order matters: the activity is validated first, a finished adapter is promoted lazily (which
     * also clears initializing), and only then is the in-flight flag tested.
     */
    private static void checkReady(Activity activity) throws IllegalAccessException, IllegalArgumentException {
        if (activity == null) {
            LogHelper.d("activity == null,error:Activity参数不能为空.");
            throw new IllegalArgumentException("Activity参数不能为空.");
        }
        if (activeSdk == null) {
            LogHelper.d("mSDKImpl==null!!!!!!!!!!!!!!!!!!!!");
            // Covers an adapter that finished init before event 1 has been handled.
            if (pendingSdk != null && (pendingSdk instanceof BaseChannelAdapter) && ((BaseChannelAdapter) pendingSdk).isInitSuccess()) {
                LogHelper.d("mSDKImpl==null,但是初始化已经成功");
                promotePendingSdk();
            } else {
                LogHelper.d("mSDKImpl==null,请先调用FTGameSDK.init方法.");
                throw new IllegalAccessException("请先调用FTGameSDK.init方法.");
            }
        }
        if (initializing) {
            LogHelper.d("mIniting=true,正在执行初始化.");
            throw new IllegalAccessException("正在执行初始化.");
        }
    }

    private static final BaseReceiver eventReceiver = new BaseReceiver() {

        @Subscribe(event = 1)
        private void onSdkReady() {
            promotePendingSdk();
            InitStat.reportSuccess();
            XDataManager.getInstance().onStartupSuccess();
            AcLogManager.uploadAsync(2);
            MsgFacade.getInstance().setScene(1);

            //新增cookie信息
            Map<String, String> cookies = new HashMap<>();
            cookies.put("ds_channel_id", PersistStore.getOr("ft_channel_id", ""));
            cookies.put("ds_sub_channel", PersistStore.getOr("ft_sub_channel_id", ""));
            CookieHelper.setCookies(cookies);
        }

        @Subscribe(event = 2)
        private void onInitFailed(String err) {
            initializing = false;
            pendingSdk = null;
            InitStat.reportResult(false, 7105, err);
            AcLogManager.triggerPersistAsync();
        }

        @Subscribe(event = 8)
        private void onSdkReset() {
            activeSdk = null;
            pendingSdk = null;
            initializing = false;
        }

        @Subscribe(event = 3)
        private void onLogoutDone() {
            LoginStat.reportLoginSuccess();
            AcLogManager.triggerPersistAsync();
            MsgFacade.getInstance().setScene(2);
        }

        @Subscribe(event = 4)
        private void onPayFailed(String error) {
            LoginStat.reportLoginResult(false, 7203, error);
            AcLogManager.triggerPersistAsync();
        }

        @Subscribe(event = 6)
        private void onDataReported() {
            PayStat.reportRemotePay();
            AcLogManager.triggerPersistAsync();
        }

        @Subscribe(event = 7)
        private void onRoleDataSent(SDKParams params) {
            PayStat.reportChannelPayFailed(params);
            AcLogManager.triggerPersistAsync();
        }
    };

    /**
     * Hook for building the delegate; sdkCreator is the implementation used here.
     */
    private interface ImplCreator {
        ISdk create(Activity activity);
    }

    /**
     * Each callback forwards to activeSdk's lifecycle when both exist and catches any Throwable,
     * so delegate errors never reach the host activity.
     */
    private static class LifeCycleListener implements IActivityLifeCycle {
        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onConfigurationChanged(activity, newConfig);
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void onCreate(Activity activity) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onCreate(activity);
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void onStart(Activity activity) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onStart(activity);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onRestart(Activity activity) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onRestart(activity);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onResume(Activity activity) {
            try {
                // Data collection is notified even without a delegate.
                XDataManager.getInstance().onResume();
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onResume(activity);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onPause(Activity activity) {
            try {
                // Logs are persisted asynchronously here but synchronously in onDestroy.
                AcLogManager.triggerPersistAsync();
                XDataManager.getInstance().onPause();
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onPause(activity);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onStop(Activity activity) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onStop(activity);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onDestroy(Activity activity) {
            try {
                // Persists logs, stops data collection and releases RemoteManager before the
                // delegate; when the delegate has a lifecycle, activeSdk is then cleared, so later
                // calls need a new init.
                AcLogManager.triggerPersist();
                XDataManager.getInstance().onDestroy();

                RemoteManager.getInstance().release();

                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onDestroy(activity);
                    activeSdk = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onNewIntent(activity, intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onSaveInstanceState(activity, outState);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    activeSdk.lifeCycle().onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            try {
                if (activeSdk != null && activeSdk.lifeCycle() != null) {
                    LogHelper.d("FTGameSdk", "fly before call channel onRequestPermissionsResult");
                    activeSdk.lifeCycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } catch (Throwable e) {
                LogHelper.e(LOG_TAG, "channel does not has onRequestPermissionsResult method!");
            }
        }
    }
}
