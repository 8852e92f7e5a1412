/*
 * Routes a call by name: six names the SDK handles itself each go to their own helper, four of
 * them on FTWebActivityHelper, one to the activity window and one to the scan handler. Every other
 * name is passed on to the given ISdk with the same activity and params. Names are compared with
 * equals on the constants, so a null name matches none of them.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.FTAPI;
import cn.dallevan.ftimpl.actwindow.ActWindowLauncher;
import cn.dallevan.ftimpl.operation.FTWebActivityHelper;
import cn.dallevan.scan.request.ScanResultHandler;

/**
 * The call(name) API: the SDK's own pages and the QR scan by name; any other name goes to the channel.
 */
public class ApiDispatcher {
    private static final String TAG = "ApiDispatcher";

    public static void dispatch(ISdk sdk, String name, Activity activity, SDKParams params) {
        // Every call is logged first, including those passed on to the channel.
        LogHelper.d(TAG, "call " + name);
        if (FTAPI.SHOW_CUSTOMER.equals(name)) {
            FTWebActivityHelper.showCustomerService(activity, params);
        } else if (FTAPI.SHOW_USER_SURVEY.equals(name)) {
            FTWebActivityHelper.showUserSurvey(activity, params);
        } else if (FTAPI.SHOW_MALL.equals(name)) {
            FTWebActivityHelper.openMall(activity, params);
        } else if (FTAPI.SHOW_MAIL_BOX.equals(name)) {
            FTWebActivityHelper.openMailBox(activity, params);
        } else if (FTAPI.SHOW_ACTIVITY_PAGE.equals(name)) {
            ActWindowLauncher.open(activity, params);
        } else if (FTAPI.SCAN_BUSINESS.equals(name)) {
            ScanResultHandler.getInstance().startScan(activity, params);
        } else {
            // Reached by any name not matched above, null included.
            sdk.call(name, activity, params);
        }
    }
}
