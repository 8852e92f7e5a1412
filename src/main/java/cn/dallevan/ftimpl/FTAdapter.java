/*
 * Channel adapter built on BaseChannelAdapter that runs SDK init through an InitHandler and tracks
 * progress in mInitState, so repeated init calls are dropped or answered from the stored result.
 * Internal events come in through ChannelEventReceiver, which either republishes them under an
 * external code or dispatches them to login, logout, exit, pay and duration handling. A successful
 * login creates the single loginSession, which a later login replaces, logout stops and nulls, and
 * onRestart resumes. PersistStore carries shared state between these flows: ft_inited, env,
 * ft_token, ft_user_id, ft_pay_type and the status flags cleared on logout.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.broadcast.BroadcastRegistrar;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.constants.FTEventKey;
import cn.dallevan.base.core.env.EnvSetup;
import cn.dallevan.base.core.ext.ChannelExtData;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.eventkey.EventKeyCollector;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.WUAInfoUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.error.ErrorTips;
import cn.dallevan.export.SDKEventKey;
import cn.dallevan.ftimpl.exit.ExitSwitchConfig;
import cn.dallevan.ftimpl.exit.ExitTask;
import cn.dallevan.ftimpl.h5.CookieHelper;
import cn.dallevan.ftimpl.init.InitHandler;
import cn.dallevan.ftimpl.login.LoginHandler;
import cn.dallevan.ftimpl.login.LoginResult;
import cn.dallevan.ftimpl.login.session.LoginSession;
import cn.dallevan.ftimpl.pay.PayHandler;
import cn.dallevan.support.cleanup.SdkCleanup;

import java.util.Set;

public class FTAdapter extends BaseChannelAdapter {

    private static final String LOG_TAG = "FTAdapter#";

    /**
     * Activity生命周期监听
     */
    private ActivityLifeCycleAdapter lifeCycleListener = new ActivityLifeCycleAdapter() {
        @Override
        public void onRestart(Activity activity) {
            super.onRestart(activity);
            Log.d(LOG_TAG, "onRestart begin!");
            // The null check covers restarts before any login has succeeded and after logout has
            // cleared the session.
            if (loginSession != null) {
                loginSession.resume();
            }
        }
    };

    /**
     * 事件接收并处理
     */
    private BaseReceiver receiver = new ChannelEventReceiver();
    /**
     * Set only by setLoginSession and nulled by logout, so it is null before the first successful
     * login and after each logout.
     */
    private LoginSession loginSession;

    public FTAdapter(IEventPublisher eventPublisher) {
        super(null, eventPublisher);
    }

    //初始化渠道SDK
    @Override
    protected void doInit(final Activity activity, final SDKParams params) {
        // On success the adapter becomes INITED and persists ft_inited, and env is read only after
        // EnvSetup.setup() has run; the ON_FT_INIT_SUCC payload carries that env value before the
        // background services start.
        final InitHandler initTask = new InitHandler(mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams data) {
                mInitState = InitState.INITED;
                PersistStore.put("ft_inited", true);
                EnvSetup.setup();
                String env = (String) PersistStore.get("env");
                data.put("env", env);
                LogHelper.d(LOG_TAG, "init channel with env:" + env);
                publish(FTEventKey.ON_FT_INIT_SUCC, activity, data);

                startBackgroundServices();
            }

            @Override
            public void onFailed(SDKParams data) {
                // message stays null unless the failure data has a reason key; the same value
                // feeds both the ON_INIT_FAILED publish and the toast.
                String message = null;
                if (data.contains("reason")) {
                    message = data.get("reason", "未知错误");
                }
                // Returning to NO_INIT lets a later init() start a fresh InitHandler instead of
                // falling into the INITING branch and being ignored.
                mInitState = InitState.NO_INIT;
                //删除已初始化标识
                PersistStore.put("ft_inited", false);
                publish(FTEventKey.ON_FT_INIT_FAILED, data);
                publish(SDKEventKey.ON_INIT_FAILED, message);
                //必要的环境清理
                ErrorTips.showToast(message);
                SdkCleanup.cleanup();
            }
        });

        // Set before the task starts, so a repeated init() while the task runs falls into the
        // INITING branch and is ignored. It returns to NO_INIT if starting throws.
        mInitState = InitState.INITING;
        try {
            initTask.start(activity, params);
        } catch (RuntimeException e) {
            mInitState = InitState.NO_INIT;
            throw e;
        }
    }

    @Override
    public void init(Activity activity, SDKParams params) {
        // NO_INIT starts the handler, INITING drops the call because a run is already in progress,
        // and INITED replays the success event without running init again.
        switch (mInitState) {
            case NO_INIT:
                doInit(activity, params);
                break;
            case INITING:
                break;
            case INITED:
                //发布初始化成功
                LogHelper.statSucc(BizStat.INIT);
                String env = (String) PersistStore.get("env");
                // env is written into the caller's own params object, which then becomes the
                // published success payload.
                params.put("env", env);
                LogHelper.d(LOG_TAG, "init channel with env:" + env);
                publish(FTEventKey.ON_FT_INIT_SUCC, activity, params);
                break;
            default:
                break;
        }
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        // The same listener instance is returned on every call, so any caller's onRestart reaches
        // the shared loginSession.
        return lifeCycleListener;
    }

    //初始化动作
    private void startBackgroundServices() {
        //注册广播
        BroadcastRegistrar.getInstance().register(AppContextHelper.appContext());
        //WUA信息收集
        WUAInfoUtil.tryRequestWUAInfo();
    }

    @Override
    public void login(Activity activity, SDKParams params) {
    }

    //内部触发登录
    private void startLogin(final Activity activity, SDKParams params) {
        // Reached from dispatchEvent on event 20003. ChannelExtData is reset before the request
        // and updated with the new ex value only on success.
        Check.isTrue(activity != null);
        //渠道统计扩展字段初始化
        ChannelExtData.reset();

        //登录
        new LoginHandler(mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams data) {
                // The handler result must carry a non-empty token and a LoginResult under
                // LoginHandler_LoginTicket; Check.isTrue is applied to both before anything is
                // published.
                String ssoToken = data.get("token", null);
                LoginResult loginTicket = data.get("LoginHandler_LoginTicket", null);
                Check.isTrue(!StringUtil.isEmpty(ssoToken));
                Check.isTrue(loginTicket != null);

                // A fresh payload holding only token, userId and ex (ex defaults to an empty
                // string) is sent with both the internal and external success events.
                SDKParams dallevanResultData = new SDKParams();
                dallevanResultData.put("token", ssoToken);
                dallevanResultData.put("userId", loginTicket.getUserId());
                String extData = data.get("ex", "");
                LogHelper.d(LOG_TAG, "ext data >> " + extData);
                dallevanResultData.put("ex", extData);
                //保存ext字段到渠道统计扩展数据中
                ChannelExtData.update(extData);

                // The session is started only after both success events have been published.
                publish(FTEventKey.ON_FT_LOGIN_SUCC, dallevanResultData);
                publish(SDKEventKey.ON_LOGIN_SUCC, dallevanResultData);

                //启动登录会话
                setLoginSession(loginTicket);
            }

            @Override
            public void onFailed(SDKParams data) {
                // Example: when data has desc "X", result is "X，错误码=-10112"; without desc, the
                // text comes from ErrorTips.getErrorText(-10112). The toast uses code -10112 in
                // both cases.
                String result = data.contains("desc") ?
                        String.format("%s，错误码=%d", SDKParams.get(data, "desc", ""), -10112) :
                        ErrorTips.getErrorText(-10112);
                ErrorTips.showErrorToast(-10112);

                //清除用户信息
                clearUserState();

                //发布登录失败事件
                publish(FTEventKey.ON_FT_LOGIN_FAILED, data);
                publish(SDKEventKey.ON_LOGIN_FAILED, result);
            }
        }).doLogin(activity, params);
    }

    /**
     * The previous session is stopped before it is replaced, so only one session started here runs
     * at a time.
     */
    private void setLoginSession(LoginResult loginTicket) {
        if (loginSession != null) {
            loginSession.stop();
        }
        loginSession = new LoginSession(loginTicket);
        loginSession.start();
    }

    //注销登录
    @Override
    public void logout(Activity activity, SDKParams params) {
        //删除登录标识
        PersistStore.put("ft_token", null);
        // loginWithToken treats a null ft_token as no token and publishes 10006 without calling
        // the handler.
        PersistStore.put("ft_user_id", null);
        // Stopping and nulling the session means onRestart has nothing to resume after logout.
        if (loginSession != null) {
            //退出登录
            loginSession.stop();
            loginSession = null;
        }
        doNothing();

        //清除登录用户信息
        clearUserState();

        //发布登出事件
        publish(SDKEventKey.ON_LOGOUT);
    }

    @Override
    public void call(String action, Activity activity, SDKParams params) {
    }

    @Override
    public void pay(Activity activity, SDKParams params) {
    }

    //发起支付
    private void startPay(final Activity activity, SDKParams params) {
        // payType comes from the stored ft_pay_type, defaulting to 0, and is written into the
        // caller's params before the order is created.
        params.put("payType", PersistStore.getOr("ft_pay_type", 0).intValue());
        new PayHandler(mEventPublisher, new BizHandler.Listener() {
            @Override
            public void onSuccess(SDKParams data) {
                // Success is published as 10003 together with the activity; failure is published
                // as 10004 with only the data.
                publish(10003, activity, data);
            }

            @Override
            public void onFailed(SDKParams data) {
                publish(10004, data);
            }
        }).createOrder(activity, params);
    }

    @Override
    public void setRoleData(Activity activity, SDKParams params) {
    }

    @Override
    public void checkProtocol() {
    }

    @Override
    public void exit(final Activity activity, SDKParams params) {
        //配置开启时展示退出对话框，否则直接退出
        ExitSwitchConfig config = SystemConfig.instance().get(ExitSwitchConfig.class);
        // A missing ExitSwitchConfig counts as disabled, so the game exits directly without a
        // dialog.
        if (config != null && config.isEnabled()) {
            new ExitTask(mEventPublisher, new BizHandler.Listener() {
                @Override
                public void onSuccess(SDKParams data) {
                    // exitStatus defaults to ON_FT_EXIT_CANCELED. The raw status is always
                    // published first. A confirmation then runs exitGame, a cancel publishes
                    // ON_EXIT_CANCELED, and any other value publishes only the raw status.
                    int resultCode = data.get("exitStatus", FTEventKey.ON_FT_EXIT_CANCELED);
                    publish(resultCode);
                    if (resultCode == FTEventKey.ON_FT_EXIT_CONFIRMED) {
                        noopExit();
                        //触发SDK退出事件
                        exitGame();
                    } else if (resultCode == FTEventKey.ON_FT_EXIT_CANCELED) {
                        publish(SDKEventKey.ON_EXIT_CANCELED);
                    }

                }

                @Override
                public void onFailed(SDKParams data) {
                    // If the dialog task fails, the game exits as though the player had confirmed.
                    exitGame();
                }
            }).show(activity, params);
        } else {
            noopExit();
            exitGame();
        }
    }

    private void noopExit() {
    }

    private void exitGame() {
        // LogHelper.exit runs before ON_EXIT_CONFIRMED is published.
        LogHelper.exit();
        //发布退出事件
        publish(SDKEventKey.ON_EXIT_CONFIRMED);
    }

    private void doNothing() {
    }

    /**
     * Shared by logout and login failure: it resets three stored status flags to 0 and clears four
     * cookies.
     */
    private void clearUserState() {
        PersistStore.put("realNameStatus", 0);
        PersistStore.put("adultStatus", 0);
        PersistStore.put("antiAddictionStatus", 0);
        CookieHelper.clearCookies(
                "ds_role_id",
                "ds_zone_id",
                "ds_account_id",
                "ds_token"
        );
    }

    private void loginWithToken(final Activity activity, final SDKParams params) {
        // ft_token is cleared by logout. When it is present, it is added to params and sent
        // through PayHandler.notifyYsdkPay, which publishes 10005 or 10006. When it is absent,
        // 10006 is published with the unchanged params.
        String token = PersistStore.getOr("ft_token", null);
        if (token != null) {
            params.put("token", token);
            new PayHandler(mEventPublisher, new BizHandler.Listener() {
                @Override
                public void onSuccess(SDKParams data) {
                    publish(10005, activity, data);
                }

                @Override
                public void onFailed(SDKParams data) {
                    publish(10006, data);
                }
            }).notifyYsdkPay(activity, params);
        } else {
            LogHelper.d("login token is null");
            publish(10006, params);
        }
    }

    /**
     * Event 20015 detaches the receiver. Codes in codeMap are republished under their external
     * code. Any other code not found in the key sets collected from FTEventKey and SDKEventKey
     * goes to dispatchEvent.
     */
    private class ChannelEventReceiver extends BaseReceiver {
        // 内部事件码 -> 对外事件码
        private SparseArray<Integer> codeMap = new SparseArray<>();
        private Set<Integer> ftEventKeys;
        private Set<Integer> sdkEventKeys;

        {
            // The instance initializer runs before the constructor body. If either collected set
            // is null, handle returns false for every event except 20015.
            ftEventKeys = new EventKeyCollector(FTEventKey.class.getName()).collect();
            sdkEventKeys = new EventKeyCollector(SDKEventKey.class.getName()).collect();
        }

        public ChannelEventReceiver() {
            // SparseArray.append is tuned for rising keys, but the out-of-order 20007 is still
            // placed in sorted position, so get finds it.
            codeMap.append(20001, 1);
            codeMap.append(20002, 2);
            codeMap.append(20004, 4);
            codeMap.append(20008, 6);
            codeMap.append(20009, 7);
            codeMap.append(20007, 9);
            codeMap.append(20010, 10);
            codeMap.append(20011, 11);
        }

        @Override
        protected boolean handle(int event, Object... msg) {
            if (event == 20015) {
                detach();
                return true;

            } else if (ftEventKeys != null && sdkEventKeys != null) {
                // Example: event 20004 maps to 4, so 4 is published with the original msg and also
                // passed to ErrorTips.showTipByType. An unmapped event such as 20003 reaches
                // dispatchEvent only if neither key set contains it.
                Integer channelCode = codeMap.get(event);
                if (channelCode == null) {
                    // Unmapped codes that are in either key set return false without any action.
                    if (!ftEventKeys.contains(event) && !sdkEventKeys.contains(event)) {
                        return dispatchEvent(event, msg);
                    }
                    return false;
                } else {
                    //事件码映射后对外发布
                    FTAdapter.this.publish(channelCode, msg);
                    // Every mapped event is also passed to ErrorTips with its external code
                    // and payload.
                    ErrorTips.showTipByType(channelCode.intValue(), msg);
                    return true;
                }
            }
            return false;
        }

        private boolean dispatchEvent(int event, Object... msg) {
            boolean result = false;
            Activity activity = null;
            SDKParams params;
            // The first msg element is cast to SDKParams, so any other type throws
            // ClassCastException. Its activityMain entry wins, and ActivityDetector's current
            // activity is the fallback. With no msg, a new empty SDKParams is used.
            if (msg != null && msg.length > 0) {
                params = (SDKParams) msg[0];
                activity = params.get("activityMain", null);
            } else {
                params = new SDKParams();
            }
            if (activity == null) {
                activity = ActivityDetector.getInstance().getCurrentActivity();
            }

            // Each listed case returns true; an unknown code leaves result false, and handle
            // returns that value.
            switch (event) {
                case 20003:
                    startLogin(activity, params);
                    result = true;
                    break;

                case 20005:
                    logout(activity, params);
                    result = true;
                    break;

                case 20006:
                    LogHelper.d(LOG_TAG, "after channel exit confirmed, exit ftsdk before publish to cp!");
                    noopExit();
                    exitGame();
                    result = true;
                    break;

                case 20012:
                    exit(activity, params);
                    result = true;
                    break;

                case 20013:
                    pay(activity, params);
                    result = true;
                    break;

                case 20014:
                    startPay(activity, params);
                    result = true;
                    break;

                case 20016:
                    loginWithToken(activity, params);
                    result = true;
                    break;

                case 20017:
                    //同步渠道游戏时长
                    int durationMin = params.get("durationMinPerDay", -1);
                    LogHelper.d(LOG_TAG, "update channel play duration：" + durationMin);
                    PersistStore.put("ft_game_duration_min_per_day", durationMin);
                    result = true;
                    break;
            }
            return result;
        }
    }

}
