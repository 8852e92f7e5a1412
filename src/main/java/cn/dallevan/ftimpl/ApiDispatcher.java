package cn.dallevan.ftimpl;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.actwindow.ActWindowLauncher;
import cn.dallevan.ftimpl.operation.FTWebActivityHelper;
import cn.dallevan.scan.request.ScanResultHandler;

/**
 * The call(name) API: the SDK's own pages and the QR scan by name; any other name goes to the channel.
 */
public class ApiDispatcher {
    private static final String TAG = "ApiDispatcher";

    public static void dispatch(ISdk sdk, String name, Activity activity, SDKParams params) {
        LogHelper.d(TAG, "call " + name);
        if ("showCustomer".equals(name)) {
            FTWebActivityHelper.showCustomerService(activity, params);
        } else if ("showUserSurvey".equals(name)) {
            FTWebActivityHelper.showUserSurvey(activity, params);
        } else if ("showMallPage".equals(name)) {
            FTWebActivityHelper.openMall(activity, params);
        } else if ("showMailBox".equals(name)) {
            FTWebActivityHelper.openMailBox(activity, params);
        } else if ("showActivityPage".equals(name)) {
            ActWindowLauncher.open(activity, params);
        } else if ("scanBusiness".equals(name)) {
            ScanResultHandler.getInstance().startScan(activity, params);
        } else {
            sdk.call(name, activity, params);
        }
    }
}
