/*
 * Runs the SDK login: a remote "account.login" check runs behind an InitLoader, and its answer
 * decides whether the session is recorded, an intercept flow is shown, or a failure goes to the
 * listener inherited from BizHandler. On success the token and user id are persisted, set as
 * cookies and copied into the result params. The user-agreement page may then be shown before
 * configured H5 pages; the flow either reports success directly or hands the listener to
 * H5PageBuilder. On a failure with state code 4001100, the reject type picks either a native
 * status dialog or an H5 intercept dialog; other failures are reported with the server message.
 * The webViewCallback and dialogCallback fields only log and count H5 intercept dialog events.
 */
package cn.dallevan.ftimpl.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.dallevan.base.core.ext.ChannelExtData;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.h5.CookieHelper;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;
import cn.dallevan.ftimpl.init.loading.InitLoader;
import cn.dallevan.ftimpl.login.info.LoginInfoTask;
import cn.dallevan.ftimpl.login.checkstatus.H5AfterLoginDialogTask;
import cn.dallevan.ftimpl.login.checkstatus.LoginInterceptDialogTask;
import cn.dallevan.ftimpl.login.h5page.H5PageBuilder;
import cn.dallevan.ftimpl.login.h5page.H5PageConfigItem;
import cn.dallevan.ftimpl.login.h5page.H5PageModel;
import cn.dallevan.ftimpl.login.h5page.H5PageUiTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginHandler extends BizHandler {

    /**
     * Key under which the parsed LoginResult object itself is put into the params given to the
     * listener, next to the plain "token" and "ex" strings.
     */
    public static final String LOGIN_TICKET_KEY = "LoginHandler_LoginTicket";

    /**
     * getClass() gives the runtime class, so a subclass logs under its own simple name.
     */
    private final String tag = getClass().getSimpleName();

    public LoginHandler(IEventPublisher dispatcher, Listener listener) {
        super(dispatcher, listener);
    }

    @Override
    protected void start(Activity activity, SDKParams params) {
        throw new RuntimeException("未实现");
    }

    @SuppressWarnings("unchecked")
    public void doLogin(final Activity activity, SDKParams params){
        // Result keys (token, ticket, ex, desc, reason) are added to this copy, while the request
        // below is sent with the caller's untouched params via task.setParams.
        final SDKParams loginParams = new SDKParams(params);
        // 服务器登录校验
        final InitLoader initLoader = new InitLoader(activity);
        // The loader is started before the request, and each path through the callbacks below
        // calls dismiss on it.
        initLoader.run();
        final RemoteTask task = new RemoteTask("account.login", LoginInfoTask.class, new Task.EmptyCallback<LoginInfoTask>() {


            @Override
            public void onSuccess(final LoginInfoTask response) {
                // Dismissed first, so the loading view is gone before any agreement or H5 page
                // opens.
                initLoader.dismiss();
                LogHelper.d(tag, "服务端校验成功");

                LoginResult ticket = response.getLoginInfo();

                // A successful response without a parseable LoginResult still ends as a failure,
                // with the server message as reason.
                if(ticket == null){
                    LogHelper.i(tag, "登录解析失败");
                    loginParams.put("reason", response.composeMsg());
                    loginParams.put("desc", "登录解析失败");
                    listener.onFailed(loginParams);
                    return;
                }

                // Stored before routing, so the token and user id stay persisted even if the user
                // later declines the agreement.
                PersistStore.put("ft_token", ticket.getToken());
                PersistStore.put("ft_user_id", ticket.getUserId());

                loginParams.put("token", ticket.getToken());
                loginParams.put(LOGIN_TICKET_KEY, ticket);
                String ex = ticket.getEx();
                // A null or empty ex becomes "", so the listener always finds an "ex" key.
                if (!TextUtils.isEmpty(ex)) {
                    loginParams.put("ex", ex.toString());
                } else {
                    loginParams.put("ex", "");
                }

                // Must run before routeAfterLogin, because isAgreementAccepted builds its pref key
                // from this account id, e.g. user id "42" gives "userAgreement_42". If the user id
                // is empty, the earlier account id stays, and the check reads that account's flag.
                if (!TextUtils.isEmpty(ticket.getUserId())) {
                    Prefs.OF_VER.put("cn.dallevan.pref.account_id", ticket.getUserId());
                }
                LoginResult.RealNameInfo statusInfo = ticket.getRealNameInfo();
                // The real-name, adult and anti-addiction values are written only when the server
                // sends this block; otherwise the stored values are left unchanged.
                if (null != statusInfo) {
                    // 实名
                    PersistStore.put("realNameStatus", statusInfo.realNameStatus);
                    // 年龄
                    PersistStore.put("adultStatus", statusInfo.adult);
                    // 防沉迷
                    PersistStore.put("antiAddictionStatus", statusInfo.antiAddictionStatus);
                }
                // Cookies are set before any H5 page (agreement or post-login) is opened.
                syncCookies(ticket);
                routeAfterLogin(ticket, loginParams, activity);
            }

            @Override
            public void onFailed(final LoginInfoTask response) {
                LogHelper.d(tag, "服务端校验失败");
                // Common failure exit: it dismisses the loader, adds the server message as reason
                // and passes the params to the listener.
                final Task.EmptyCallback<SDKParams> callback = new Task.EmptyCallback<SDKParams>() {

                    @Override
                    public void onFailed(SDKParams params) {
                        initLoader.dismiss();
                        params.put("reason", response.composeMsg());
                        listener.onFailed(params);
                    }


                };

                // 4001100 is the login-intercept case. The rejectType picks the handling: 1 gives
                // the native status dialog, 2 gives the H5 dialog, and any other value falls
                // through to the generic failure below.
                if (response.stateCode() == 4001100) {
                    LogHelper.d(tag, "登录拦截");
                    // Dismissed here so the loader is gone before an intercept dialog opens; the
                    // later dismiss inside callback repeats it harmlessly for the failure paths.
                    initLoader.dismiss();
                    // 登录拦截
                    LoginResult ticket = response.getLoginInfo();

                    int loginType;
                    if (ticket == null) {
                        LogHelper.i(tag, "登录解析失败2");
                        loginParams.put("desc", "登录解析失败2");
                        callback.onFailed(loginParams);
                        return;
                    }else {
                        loginType = ticket.getRejectType();
                    }

                    // Type 1 always ends in failure, because checkServerOpen reports "游戏未开服."
                    // whichever way the status dialog ends.
                    if (1 == loginType) {
                        LogHelper.d(tag, "原生拦截");
                        LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_TYPE);
                        // 原生拦截，校验开服状态
                        checkServerOpen(activity, response.getLoginInfo(), loginParams, callback);
                        return;
                    } else if (2 == loginType) {
                        LogHelper.d(tag, "h5界面拦截");
                        LogHelper.statFail(BizStat.LOGIN_INTERCEPT_TYPE);

                        // Passing 2 makes showH5Login build the dialog with isLogin false. The
                        // result callback is empty and this branch returns without calling the
                        // listener, so only webViewCallback and dialogCallback react to the
                        // dialog.
                        showH5Login(2, ticket.getRejectPage(), activity, new Task.Callback<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                            }

                            @Override
                            public void onFailed(Integer integer) {
                            }
                        }, webViewCallback, dialogCallback);

                        return;
                    }
                    // An unknown reject type is only logged, then handled like any other server
                    // failure below.
                    LogHelper.d(tag, "返回未知错误码：" + ticket.getRejectType());
                }

                // Every failure that reaches this point, including unknown reject types, is
                // reported to ChannelExtData with its sub code and description.
                ChannelExtData.report(response.subCode(), response.desc());

                loginParams.put("desc", "登录校验失败, " + response.composeMsg());

                callback.onFailed(loginParams);
            }
        });
        task.setParams(params);
        task.run();
    }

    /**
     * Convenience overload that passes false for the maintenance-notice flag.
     */
    private void showH5Login(int loginOrPay, String url, Activity activity, Task.Callback<Integer> callback,
                             NativeWebViewClient.WebViewStateCallback webViewCallback, H5AfterLoginDialogTask.DialogCallback dialogCallback  ){
        showH5Login(loginOrPay, url, activity, callback, webViewCallback, dialogCallback, false);
    }

    private void showH5Login(int loginOrPay, String url, Activity activity, Task.Callback<Integer> callback,
        NativeWebViewClient.WebViewStateCallback webViewCallback, H5AfterLoginDialogTask.DialogCallback dialogCallback , boolean isPayShowMaintenenceNotice ){
        // Only the value 2 gives isLogin false; any other value, e.g. 1, gives true.
        boolean isLogin = 2 != loginOrPay;
        try {
            H5AfterLoginDialogTask dialogTask = new H5AfterLoginDialogTask(isLogin, url, activity, callback, webViewCallback, dialogCallback, isPayShowMaintenenceNotice);
            // When the new task reports a dialog already showing, it returns without running and
            // without invoking any callback.
            if(dialogTask.isDialogShowing()){
                return;
            }

            dialogTask.run();
        }catch (Exception e){
            e.printStackTrace();
            dialogCallback.error();
        }
    }

    /**
     * The dialog's outcome is ignored: both onSuccess and onFailed call reportNotOpen, which sets
     * desc and sends the login params to the shared failure callback. The ticket is handed over
     * with setLoginInfo before run.
     */
    private void checkServerOpen(final Activity activity, final LoginResult ticket, final SDKParams params, final Task.EmptyCallback<SDKParams> callback){
        LoginInterceptDialogTask statusCheckTask = new LoginInterceptDialogTask(activity,new Task.Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                reportNotOpen();
            }

            @Override
            public void onFailed(Void aVoid) {
                reportNotOpen();
            }

            private void reportNotOpen(){
                params.put("desc","游戏未开服.");
                callback.onFailed(params);
            }
        });
        statusCheckTask.setLoginInfo(ticket);
        statusCheckTask.run();
    }

    /**
     * 登录成功后跳转，需要时先显示《用户协议》；如果有运营页，跳运营页，如果没有，直接返回调用者
     */
    private void routeAfterLogin(final LoginResult ticket, final SDKParams loginParams, final Activity activity){
        // The agreement is shown only when four things all hold: it is not yet accepted for the
        // current account, a UserAgreementConfig exists, popups are enabled and the URL is
        // non-empty. Otherwise the flow goes straight to finishLogin.
        UserAgreementConfig agreementConfig = SystemConfig.instance().get(UserAgreementConfig.class);
        if(!isAgreementAccepted() && null!=agreementConfig && agreementConfig.getEnablePopupWin() && !StringUtil.isEmpty(agreementConfig.getUrl())){
            showUserAgreement(agreementConfig, ticket, loginParams, activity);
            return;
        }

        finishLogin(ticket, loginParams, activity);
    }

    private void showUserAgreement(final UserAgreementConfig agreementConfig, final LoginResult ticket, final SDKParams loginParams, final Activity activity){
        // This callback is empty; the login continues only from windowStateListener.onDismiss.
        Task.EmptyCallback callback = new Task.EmptyCallback() {
        };
        H5PageUiTask.PageStateListener pageStateListener = new H5PageUiTask.PageStateListener() {
            @Override
            public void onPageFinished() {
            }

            @Override
            public void onPageLoadFailed(String url, int reason) {
                LogHelper.d(tag,"《用户协议》页面加载失败");
                LogHelper.statFail(BizStat.USER_AGREEMENT_H5_SHOW_SUCCESS);
            }

            @Override
            public void onPageLoadSuccess() {
                LogHelper.d(tag,"《用户协议》页面加载成功");
                LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_SHOW_SUCCESS);
            }

            @Override
            public void onPageStarted() {
            }
        };

        H5PageUiTask.WindowStateListener windowStateListener = new H5PageUiTask.WindowStateListener() {
            @Override
            public void onCloseByLoadPageNetError() {
                LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_CLOSE_ERROR);
            }

            @Override
            public void onClosedByBackspace() {
            }

            @Override
            public void onClosedByJsInvoke() {
                LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_CLOSE_H5_CALL);
            }

            @Override
            public void onClosedByLoadPageTimeOut() {
                LogHelper.d(tag,"《用户协议》页面加载超时");
                LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_CLOSE_TIMEOUT);
            }

            @Override
            public void onDismiss() {
                LogHelper.d(tag,"《用户协议》页面的关闭");
                // Acceptance is read from prefs when the window closes. The userAgreement_ flag
                // for this account must be written before then, or closing counts as refusal.
                if(isAgreementAccepted()){
                    LogHelper.d(tag," 用户受权，尝试加载与显示运营页");
                    LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_CALL_TOKEN_CP);
                    finishLogin(ticket, loginParams, activity);
                    return;
                }

                // Refusal is reported with new params, so the token and ticket in loginParams do
                // not reach the listener, while the persisted token and cookies stay set.
                SDKParams params = new SDKParams();
                params.put("reason", "拒绝《用户协议》");
                params.put("desc", "拒绝《用户协议》");
                listener.onFailed(params);
            }

        };

        String url = agreementConfig.getUrl();
        H5PageUiTask task = new H5PageUiTask(activity, url, false, callback, windowStateListener, pageStateListener, true);
        task.run();
    }

    private boolean isAgreementAccepted(){
        // Default false, so an account with no stored flag counts as not accepted; with an account
        // id of "42", the key read is "userAgreement_42".
        return Prefs.get("userAgreement_"+Prefs.OF_VER.get("cn.dallevan.pref.account_id",""),false);
    }

    /**
     * The same user id and token kept in PersistStore are set as the ds_account_id and ds_token
     * cookies through CookieHelper.
     */
    private static void syncCookies(final LoginResult ticket) {
        Map<String, String> cookies = new HashMap<>();
        cookies.put("ds_account_id", ticket.getUserId());
        cookies.put("ds_token", ticket.getToken());
        CookieHelper.setCookies(cookies);
    }

    private void finishLogin(LoginResult ticket, SDKParams loginParams, Activity activity) {
        // This login's popup configs are given to the shared H5PageModel, and hasH5Pages reads the
        // page list back from the same instance. When pages exist, the listener goes to
        // H5PageBuilder.showPages instead of being called here.
        H5PageModel.getInstance().updatePages(ticket.getPopupConfigList());
        if (!hasH5Pages()) {
            listener.onSuccess(loginParams);
            return;
        }
        H5PageBuilder.showPages(loginParams, activity, listener);
    }

    private boolean hasH5Pages() {
        List<H5PageConfigItem> pages = H5PageModel.getInstance().getPages();
        // True only for a non-null, non-empty list.
        if (pages != null && pages.size() > 0)return true;
        return false;
    }

    /**
     * Shared by every intercept dialog this handler opens. Only load error, timeout and H5
     * self-close are logged and counted; page start, finish and success are ignored.
     */
    NativeWebViewClient.WebViewStateCallback webViewCallback = new NativeWebViewClient.WebViewStateCallback() {

        @Override
        public void onPageStart(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinish(WebView view, String url) {

        }

        @Override
        public void onLoadError(String url, int errorCode, String desc) {
            LogHelper.w(tag,"登录拦截页面加载失败，url:" + url +", errCode:" + errorCode + ", errMsg:"+ desc);
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_ERROR);
        }

        @Override
        public void onPageLoadSuccess(WebView view, String url) {

        }

        @Override
        public void onTimeout(String url) {
            LogHelper.w(tag,"登录拦截页面加载超时，url:" + url);
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_TIMEOUT);
        }

        @Override
        public void onH5CloseSelf(String url) {
            LogHelper.w(tag,"登录拦截页面被H5自己关闭，url:" + url);
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_WEBVIEW_CLOSE_H5_SELF);
        }
    };


    /**
     * Records intercept dialog outcomes under LOGIN_INTERCEPT_H5_NORMAL. error marks an exception
     * and is also called from showH5Login's catch; failed and success record fail and success;
     * backspace records nothing.
     */
    H5AfterLoginDialogTask.DialogCallback dialogCallback = new H5AfterLoginDialogTask.DialogCallback() {
        @Override
        public void error() {
            LogHelper.stat(BizStat.LOGIN_INTERCEPT_H5_NORMAL).exception().done();
        }

        @Override
        public void failed() {
            LogHelper.statFail(BizStat.LOGIN_INTERCEPT_H5_NORMAL);
        }

        @Override
        public void success() {
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_H5_NORMAL);
        }

        @Override
        public void backspace() {

        }
    };

}
