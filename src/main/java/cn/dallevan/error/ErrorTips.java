/*
 * Shows error messages as long toasts and logs them at error level, but only when LogHelper
 * reports that debug logging is on. Otherwise every method except getErrorText returns at once.
 * The text comes from ErrorConstants by code, from a string the caller passes, or from a fixed
 * default chosen by type.
 */
package cn.dallevan.error;

import android.widget.Toast;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.ToastUtil;

public class ErrorTips {

    public static void showErrorToast(int code) {
        if (!LogHelper.needPrintDebugLog()) {
            return;
        }
        String msg = getErrorText(code);
        ToastUtil.show(getErrorText(code), Toast.LENGTH_LONG);
        LogHelper.e("ErrorTips", msg);
    }

    public static void showToast(String msg) {
        if (!LogHelper.needPrintDebugLog()) {
            return;
        }
        if (StringUtil.isEmpty(msg)) {
            return;
        }
        ToastUtil.show(msg, Toast.LENGTH_LONG);
        LogHelper.e("ErrorTips", msg);
    }

    public static String getErrorText(int code) {
        // Appends the code to the registered message, so -10112 gives "登录失败，请重新登录，错误码=-10112". An
        // unregistered code leaves only the part from the comma on.
        return String.format("%s，错误码=%d", ErrorConstants.getMessage(code), code);
    }

    public static void showTipByType(int type, Object... params) {
        if (!LogHelper.needPrintDebugLog()) {
            return;
        }
        String msg = null;
        // Types 2, 4 and 7 equal ON_INIT_FAILED, ON_LOGIN_FAILED and ON_PAY_FAILED in SDKEventKey.
        // Types 2 and 4 use a String first parameter. Type 7 uses an SDKParams whose payFailedMsg
        // entry replaces the default. Any other type leaves msg null, so nothing is shown.
        switch (type) {
            case 2:
                if (params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
                    msg = (String) params[0];
                } else {
                    msg = "程序异常，请重新启动游戏";
                }
                break;
            case 4:
                if (params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
                    msg = (String) params[0];
                } else {
                    msg = "登录失败，请重新登录";
                }
                break;
            case 7:
                msg = "支付失败，请重新支付";
                if (params != null && params.length > 0 && params[0] != null && params[0] instanceof SDKParams) {
                    SDKParams sdkParams = (SDKParams) params[0];
                    msg = sdkParams.get("payFailedMsg", "支付失败，请重新支付");
                }
                break;
        }
        if (!StringUtil.isEmpty(msg)) {
            ToastUtil.show(msg, Toast.LENGTH_LONG);
            LogHelper.e("ErrorTips", msg);
        }
    }
}
