/*
 * Opens the SDK's web pages (customer service, user survey, mall, mailbox) in WebviewActivity and
 * reports statistics on each page's lifecycle. Each entry point reads a URL from system config;
 * customer service and survey fall back to a built-in URL with the game id filled in. showWebPage
 * then appends channel query parameters and opens the activity with a StatWebPageListener bound to
 * a page key. The listener uses that key to look up BizStat items in static maps, and sends "mall"
 * and "mail" events to XDataPageStat instead. Destruction of any page is also reported to
 * FTGameSdkImpl.
 */
package cn.dallevan.ftimpl.operation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.IStatData;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.NoDoubleClickUtils;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.zip.ZipPackInfoHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.FTGameSdkImpl;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.operation.activity.WebviewActivity;

import java.util.HashMap;
import java.util.Map;

public class FTWebActivityHelper {

    private static final String TAG = "web#FTWebActivityHelper";

    /**
     * These maps are filled once in the static block and keyed by the pageKey given to
     * showWebPage; only "customer" and "user_survey" have entries, so other keys record no
     * BizStat.
     */
    static Map<String,IStatData> openStats = new HashMap<>();
    static Map<String,IStatData> openSuccessStats = new HashMap<>();
    static Map<String,IStatData> backStats = new HashMap<>();
    static Map<String,IStatData> forwardStats = new HashMap<>();
    static Map<String,IStatData> reloadStats = new HashMap<>();
    static Map<String,IStatData> closeStats = new HashMap<>();
    static Map<String,IStatData> errorStats = new HashMap<>();

    static {
        openStats.put("customer", BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN);
        openStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_OPEN);
        openSuccessStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
        openSuccessStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
        backStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_BACK);
        backStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_BACK);
        forwardStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_FORWARD);
        forwardStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_FORWARD);
        reloadStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_RELOAD);
        reloadStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_RELOAD);
        closeStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_CLOSE);
        closeStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_CLOSE);
        errorStats.put("customer",BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
        errorStats.put("user_survey",BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
    }

    public static void showCustomerService(Activity activity, SDKParams params) {
        LogHelper.d(TAG, "showCustomerService");
        // Taps that isDoubleClick reports as repeats are dropped before any config read or stat.
        if (NoDoubleClickUtils.isDoubleClick()) {
            LogHelper.d(TAG, "1秒内多次点击");
            return;
        }
        // 配置了customerServiceUrlEX时交由FTGameSdk.call处理
        String message = GsonUtil.getSystemConfigStr("customerServiceUrlEX");
        if (!StringUtil.isEmpty(message)) {
            try {
                FTGameSdk.call(message,  activity, new SDKParams());
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        String url = null;
        // The CALL stat is recorded before the config read; if the read throws, no page is opened.
        try {

            LogHelper.statSucc(BizStat.CUSTOMER_SERVICE_CALL);
            url = GsonUtil.getSystemConfigStr("customerServiceUrl");
            LogHelper.d(TAG, "customerServiceUrl:" + url);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            if (StringUtil.isEmpty(url)) {
                // Fallback example: a stored game id of 123 turns "gameid={gameid}" into
                // "gameid=123". A null or non-Integer stored value throws here and reaches the
                // catch below, which records a failed open stat.
                url = OperationConstants.PORTAL_URL.replace(
                        OperationConstants.GAMEID_PLACEHOLDER,
                        "" + ((Integer) PersistStore.get("ft_game_id")).intValue()
                );
            }
            showWebPage(activity, url, "customer");
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.statFail(BizStat.CUSTOMER_SERVICE_WEB_VIEW_OPEN_IS_SUCCESS);
        }
    }

    public static void showUserSurvey(Activity activity, SDKParams params) {
        LogHelper.d(TAG, "showUserSurvey");

        if (NoDoubleClickUtils.isDoubleClick()) {
            LogHelper.d(TAG, "1秒内多次点击");
            return;
        }

        String url = null;
        try {
            LogHelper.statSucc(BizStat.USER_SURVEY_CALL);
            url = GsonUtil.getSystemConfigStr("userSurveyUrl");
            LogHelper.d(TAG, "userSurveyUrl:" + url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Same fallback as customer service, but using the survey page constant.
            if (StringUtil.isEmpty(url)) {
                url = OperationConstants.ACT_URL.replace(
                        OperationConstants.GAMEID_PLACEHOLDER,
                        "" + ((Integer) PersistStore.get("ft_game_id")).intValue()
                );
            }
            showWebPage(activity, url, "user_survey");
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.statFail(BizStat.USER_SURVEY_WEB_VIEW_OPEN_IS_SUCCESS);
        }
    }

    /**
     * Opens only when mallUrl is configured; otherwise it does nothing. The red-dot state is
     * stored before the page loads, so it is included when XDataPageStat sends the open event.
     */
    public static void openMall(Activity activity, SDKParams params) {
        String mallUrl = GsonUtil.getSystemConfigStr("mallUrl");
        if (!TextUtils.isEmpty(mallUrl)) {
            showWebPage(activity, mallUrl, "mall");

            XDataPageStat.setInterfaceState("mall", MsgFacade.getInstance().hasRedDotForTab("mall"));
        }
    }

    /**
     * Works the same way as openMall, using the "mail" tab and mailBoxUrl.
     */
    public static void openMailBox(Activity activity, SDKParams params) {
        String mailBoxUrl = GsonUtil.getSystemConfigStr("mailBoxUrl");
        if (!TextUtils.isEmpty(mailBoxUrl)) {
            showWebPage(activity, mailBoxUrl, "mail");

            XDataPageStat.setInterfaceState("mail", MsgFacade.getInstance().hasRedDotForTab("mail"));
        }
    }


    /**
     * Every page opened here gets exitOnWebViewLoadErr=true, along with a listener bound to
     * pageKey.
     */
    public static void showWebPage(Activity activity, String url, String pageKey) {
        String requestUrl = appendChannelParams(activity, url);
        LogHelper.d(TAG, "showWebPage:" + requestUrl);
        Bundle args = new Bundle();
        args.putBoolean("exitOnWebViewLoadErr", true);
        WebviewActivity.open(
                requestUrl,
                args,
                new StatWebPageListener(pageKey)
        );
    }

    /**
     * Example: "x/p?a=1" with channel 7 and sub-channel s becomes "x/p?a=1&ch=7&subCh=s", and
     * "x/p" becomes "x/p?ch=7&subCh=s". The second check sees the '?' added by the first, and an
     * empty value skips its parameter.
     */
    private static String appendChannelParams(Context con, String url) {
        String channel = FTGameSdk.getChannelId(con);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(channel)) {
            if (url.indexOf("?") != -1) {
                url += "&ch=" + channel;
            } else {
                url += "?ch=" + channel;
            }
        }

        String subchannel = ZipPackInfoHelper.resolveSubChannel(con);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(subchannel)) {
            if (url.indexOf("?") != -1) {
                url += "&subCh=" + subchannel;
            } else {
                url += "?subCh=" + subchannel;
            }
        }

        return url;
    }

    /**
     * One instance per opened page; every callback routes through pageKey.
     */
    private static class StatWebPageListener implements WebviewActivity.WebPageListener {

        private String pageKey;

        public StatWebPageListener(String pageKey) {
            this.pageKey = pageKey;
        }

        @Override
        public void onStartLoadUrl() {
            IStatData statData = openStats.get(pageKey);
            if (null != statData) {
                LogHelper.statSucc(statData);
            }
            LogHelper.d(TAG, pageKey + " onStartLoadUrl");
        }

        @Override
        public void onPageGoBack() {
            IStatData statData = backStats.get(pageKey);
            if (null != statData) {
                LogHelper.statSucc(statData);
            }
            LogHelper.d(TAG, pageKey + " onPageGoBack");
        }

        @Override
        public void onPageGoForward() {
            IStatData statData = forwardStats.get(pageKey);
            if (null != statData) {
                LogHelper.statSucc(statData);
            }
            LogHelper.d(TAG, pageKey + " onPageGoForward");
        }

        @Override
        public void onPageReload() {
            IStatData statData = reloadStats.get(pageKey);
            if (null != statData) {
                LogHelper.statSucc(statData);
            }
            LogHelper.d(TAG, pageKey + " onPageReload");
        }

        @Override
        public void onClickClose() {
            // Close is recorded through statFail, unlike the other navigation events.
            IStatData statData = closeStats.get(pageKey);
            if (null != statData) {
                LogHelper.statFail(statData);
            }
            LogHelper.d(TAG, pageKey + " onClickClose");
        }

        @Override
        public void onPageDestroyed() {
            // Only mall and mail get an XData close event with a duration. notifyPageStateChanged
            // receives state 2 for every key.
            if (isMallOrMail(pageKey)) {
                XDataPageStat.onPageClose(pageKey);
            }
            FTGameSdkImpl.notifyPageStateChanged(pageKey, 2);
        }

        @Override
        public void onPageLoadSuccess() {
            IStatData statData = openSuccessStats.get(pageKey);
            if (null != statData) {
                LogHelper.statSucc(statData);
            }
            LogHelper.d(TAG, pageKey + " onPageLoadSuccess");

            // For mall and mail this sends the open event and stamps the open time that
            // onPageClose uses to work out the duration.
            if (isMallOrMail(pageKey)) {
                XDataPageStat.onPageOpen(pageKey);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // The error stat carries the code and message as "code" and "reason". Mall and mail
            // additionally send an XData open event with the error code.
            IStatData statData = errorStats.get(pageKey);
            if (null != statData) {
                LogHelper.stat(statData)
                        .put("code", String.valueOf(errCode))
                        .put("reason", errMsg)
                        .fail()
                        .commit();
            }

            LogHelper.w(TAG, pageKey + " onError, errCode:" + errCode + ", errMsg:" + errMsg);

            if (isMallOrMail(pageKey)) {
                XDataPageStat.onPageError(pageKey, errCode);
            }
        }

        private boolean isMallOrMail(String pageKey) {
            return "mall".equals(pageKey) || "mail".equals(pageKey);
        }
    }

}
