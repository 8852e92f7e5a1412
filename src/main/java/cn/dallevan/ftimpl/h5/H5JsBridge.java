/*
 * Routes calls from H5 pages to native code by method name. A static initializer scans this class
 * once for public static methods taking (WebView, JsCallMessage) and caches them by name. dispatch
 * parses a JSON request into messages and reflectively invokes the matching method for each.
 * Adding a handler therefore only needs a new method with exactly that signature and modifiers.
 * Most handlers delegate to a handler class that answers H5 through the message's callback id.
 * paymentSucceeded is shared static state exposed as a public flag.
 */
package cn.dallevan.ftimpl.h5;

import android.webkit.WebView;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.h5.handler.H5DownloadHandler;
import cn.dallevan.ftimpl.h5.handler.H5EnvParameterHandler;
import cn.dallevan.ftimpl.h5.handler.H5GetDeviceInfo;
import cn.dallevan.ftimpl.h5.handler.H5MsgConsumeHandler;
import cn.dallevan.ftimpl.h5.handler.H5RealNameHandler;
import cn.dallevan.ftimpl.h5.handler.H5RedPointHandler;
import cn.dallevan.ftimpl.h5.handler.H5RewardServiceHandler;
import cn.dallevan.ftimpl.h5.handler.H5RoleDataHandler;
import cn.dallevan.ftimpl.h5.handler.H5ShowPageHandler;
import cn.dallevan.ftimpl.h5.handler.H5StatReportHandler;
import cn.dallevan.ftimpl.h5.handler.H5UserHandler;
import cn.dallevan.ftimpl.h5.protocol.JsCallProtocol;
import cn.dallevan.ftimpl.h5.protocol.JsCallResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * H5CallNative 消息总线
 * 反射执行对应的 事件，完成后将结果返回给H5
 * ：缓存所有静态公有方法，根据 methodName 调用对应的 事件
 */
public class H5JsBridge {
    private static final String LOG_TAG = "H5CallNativeJsBridge";

    /**
     * Keyed by Java method name, which is also the methodName that H5 sends. If the scan throws,
     * this stays the empty map it was initialised with, and dispatch then drops every request.
     */
    private static Map<String, Method> exposedMethods = new HashMap<>();
    /**
     * It is false on class load and set to true only by msg_pay_success_in_mall; nothing in this
     * class sets it back.
     */
    public static boolean paymentSucceeded;

    static {
        // A failing scan is only logged, so class loading still completes and the bridge simply
        // exposes nothing.
        try {
            exposedMethods = scanExposedMethods(H5JsBridge.class);
        } catch (Throwable throwable) {
            LogHelper.ex(throwable);
        }

        paymentSucceeded = false;
    }

    /**
     * Only methods declared in clazz itself are considered; inherited ones are not. dispatch fails
     * the parameter check because of its String argument, and this method fails the modifier check
     * because it is private. msg_get_api_list passes both checks, so it lists itself.
     */
    private static HashMap<String, Method> scanExposedMethods(Class clazz) throws Exception {
        HashMap<String, Method> methods = new HashMap<String, Method>();
        Method[] allsMethods = clazz.getDeclaredMethods();
        for (int i = 0; i < allsMethods.length; i++) {
            Method method = allsMethods[i];
            //过滤非公共静态方法
            if (method.getModifiers() != 9) {
                continue;
            }
            String methodName = method.getName();
            if (methodName == null) {
                continue;
            }

            Class[] parameterTypes = method.getParameterTypes();
            if ((parameterTypes == null) || (parameterTypes.length != 2)) {
                continue;
            }
            // Parameter types are compared by exact class identity, so a method declared with a
            // subclass such as NativeWebView would not qualify.
            if ((parameterTypes[0] != WebView.class) || (parameterTypes[1] != JsCallProtocol.JsCallMessage.class)) {
                continue;
            }
            // Java cannot declare two methods with the same name and the same parameter types, so
            // each name maps to at most one method.
            methods.put(methodName, method);
        }
        LogHelper.d(LOG_TAG, "getAllStaticPublicMethod=" + methods.keySet());
        return methods;
    }

    /**
     * 反射执行对应的 事件，完成后将结果返回给H5
     *
     * @param webView    requestor
     * @param jsonActStr requestData
     */
    public static void dispatch(WebView webView, String jsonActStr) {

        // An empty cache means the scan failed or found nothing. The request is then dropped with
        // no reply to H5.
        if ((exposedMethods == null) || (exposedMethods.isEmpty())) {
            LogHelper.w(LOG_TAG, "exposedMethods is empty!");
            return;
        }

        // One JSON string may carry several messages, and each is handled in list order below.
        JsCallProtocol mJSCallJavaProtocol = new JsCallProtocol(jsonActStr);

        LogHelper.d(LOG_TAG, "mJSCallJavaProtocol:\n" + mJSCallJavaProtocol.toString());

        List<JsCallProtocol.JsCallMessage> messages = mJSCallJavaProtocol.getMessages();
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            JsCallProtocol.JsCallMessage message = messages.get(i);
            LogHelper.d(LOG_TAG, "protocol:" + message.toString());

            // Each message gets its own try block, so a handler that throws, or a reflective
            // failure, is only logged and the remaining messages still run.
            try {
                String methodName = message.getMethodName();

                Method method = exposedMethods.get(methodName);
                // Unknown method names are skipped silently, and H5 gets no callback for them.
                if (method != null) {
                    // The receiver is null because every cached method is static.
                    method.invoke(null, webView, message);
                }
            } catch (Exception e) {
                LogHelper.ex(e);
            }
        }

    }

    /**
     * Returns one environment value selected by params.key, such as platform, model or sdkVer.
     */
    @KeepMe
    public static void msg_env_parameter_get(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5EnvParameterHandler.getEnvParameter(webView, message);
    }

    /**
     * 设备信息-发送给H5
     *
     * @param webView
     * @param message
     */
    @KeepMe
    public static void msg_device_info_get(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Sends every device field at once, unlike msg_env_parameter_get, which answers a single
        // key.
        H5GetDeviceInfo.sendDeviceInfo(webView, message);
    }


    /**
     * 充值成功
     *
     * @param webView 接收 H5 通知
     * @param message callMsg
     */
    @KeepMe
    public static void msg_pay_success_in_mall(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Only records the flag; no reply is sent to H5 for this message.
        paymentSucceeded = true;
    }

    /**
     * 获取用户信息
     * 发送给H5
     *
     * @param webView
     * @param message
     */
    @KeepMe
    public static void msg_user_info_get(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5UserHandler.getUserInfo(webView, message);
    }

    /**
     * 获取角色信息
     *
     * @param webView requestor
     * @param message callMsg
     */
    @KeepMe
    @Deprecated
    public static void msg_reward_info_get(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Behaves the same as msg_role_info_get, and both names are separate dispatch keys.
        H5RoleDataHandler.getRoleData(webView, message);
    }

    @KeepMe
    public static void msg_role_info_get(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Replies with token, zone and role. It returns -1 when no token or no role data is
        // stored.
        H5RoleDataHandler.getRoleData(webView, message);
    }

    /**
     * Reward 执行服务
     *
     * @param webView requestor
     * @param message callMsg
     */
    @KeepMe
    public static void msg_reward_service_request(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5RewardServiceHandler.requestRewardService(webView, message);
    }


    /**
     * 获取 API 列表
     *
     * @param webView requestor
     * @param message callMsg
     */
    @KeepMe
    public static void msg_get_api_list(WebView webView, JsCallProtocol.JsCallMessage message) {
        JsCallResult result = new JsCallResult();
        try {
            JSONObject data = new JSONObject();
            // apiList is the key set's toString, e.g. "[msg_show_page, msg_sdk_exit]". That is a
            // single string, not a JSON array, and its order follows HashMap iteration.
            data.put("apiList", exposedMethods.keySet().toString());
            result.setData(data);
        } catch (Exception e) {
            // -1 marks failure, as in the other handlers.
            result.setCode(-1);
            result.setMessage(e.getMessage());
        }
        H5ResponseSender.send(webView, result.toString(), message.getCallbackId());

    }


    @KeepMe
    public static void msg_sdk_logout(WebView webView, JsCallProtocol.JsCallMessage message) {
        try {
            // Logs out against whichever activity is currently on top. Nothing is sent back to H5,
            // and a failure is only written to the log.
            FTGameSdk.logout(ActivityDetector.getInstance().getTopActivity(), new SDKParams());
        } catch (Exception e) {
            LogHelper.w(e.getMessage());
        }
    }

    /**
     * 获取活动内容页是否可见
     */
    @KeepMe
    public static void msg_get_page_state(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Replies "visible" or "invisible" for params.bizId, compared against the ActWindowView
        // that hosts this WebView.
        H5MsgConsumeHandler.getPageState(webView, message);
    }

    /**
     * 红点消费
     */
    @KeepMe
    public static void msg_consume_red_point(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5RedPointHandler.consumeRedPoint(webView, message);
    }


    /**
     * 展示页面
     */
    @KeepMe
    public static void msg_show_page(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5ShowPageHandler.showPage(webView, message);
    }


    /**
     * 关闭页面
     */
    @KeepMe
    public static void msg_reward_webview_close(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Only a NativeWebView has a client to notify. For any other WebView, or when no client is
        // set, the close request does nothing and sends no reply.
        if ((webView instanceof NativeWebView)) {
            NativeWebView nativeWebView = (NativeWebView) webView;
            if (nativeWebView.getNativeWebViewClient() != null) {
                nativeWebView.getNativeWebViewClient().onH5Cloase(webView, message);
            }
        }
    }


    /**
     * 发送数据统计
     */
    @KeepMe
    public static void msg_stat_report(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5StatReportHandler.reportStat(webView, message);
    }


    /**
     * 游戏中更新实名信息
     */
    @KeepMe
    public static void msg_update_real_name_info(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5RealNameHandler.updateRealNameInfo(webView, message);
    }


    @KeepMe
    public static void msg_check_app_installed(WebView webView, JsCallProtocol.JsCallMessage message) {
        // A reply with code -1 means the package named in params.pkgName was not found on the
        // device.
        H5EnvParameterHandler.checkAppInstalled(webView, message);
    }

    @KeepMe
    public static void msg_sdk_exit(WebView webView, JsCallProtocol.JsCallMessage message) {
        try {
            // Exits via the top activity. As with logout, failures are only logged and H5 gets no
            // reply.
            FTGameSdk.exit(ActivityDetector.getInstance().getTopActivity(), new SDKParams());
        } catch (Exception e) {
            LogHelper.w(e.getMessage());
        }
    }


    /**
     * 用户协议是否同意
     */
    @KeepMe
    public static void msg_user_agreement_authorized(WebView webView, JsCallProtocol.JsCallMessage message) {
        H5UserHandler.checkAgreementAuthorized(webView, message);
    }


    /**
     * h5 download app by 浏览器
     */
    @KeepMe
    public static void msg_download_apk_by_other_app(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Opens params.url through a browser chooser; the reply reports success or the failure
        // message.
        H5DownloadHandler.downloadApkByOtherApp(webView, message);
    }

    /**
     * h5 open app by 包名
     */
    @KeepMe
    public static void msg_open_app_by_pgk_name(WebView webView, JsCallProtocol.JsCallMessage message) {
        // Launches the app named by params.pkgName.
        H5DownloadHandler.openAppByPackageName(webView, message);
    }
}
