/*
 * Routes each call an H5 page makes into native code to a static handler with the same name. At
 * class load, reflection collects every method declared here that is exactly public static and
 * takes (WebView, BridgeRequest), keyed by method name. dispatchProtocol parses the raw protocol
 * text into requests and invokes the matching handler for each one. Most handlers delegate to a
 * handler class, and replies reach the page through NativeAppCaller.sendCallback with the
 * request's callback id. A new JS-callable action only needs a method of that exact shape here.
 */
package cn.dallevan.ftimpl.h5;

import android.webkit.WebView;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser.BridgeRequest;
import cn.dallevan.ftimpl.h5.handler.H5ActivityStateHandler;
import cn.dallevan.ftimpl.h5.handler.H5AppLauncher;
import cn.dallevan.ftimpl.h5.handler.H5EnvParameterHandler;
import cn.dallevan.ftimpl.h5.handler.H5GetDeviceInfo;
import cn.dallevan.ftimpl.h5.handler.H5PageJumper;
import cn.dallevan.ftimpl.h5.handler.H5RealNameHandler;
import cn.dallevan.ftimpl.h5.handler.H5RedPointHandler;
import cn.dallevan.ftimpl.h5.handler.H5ReportHandler;
import cn.dallevan.ftimpl.h5.handler.H5RequestHandler;
import cn.dallevan.ftimpl.h5.handler.H5RoleDataHandler;
import cn.dallevan.ftimpl.h5.handler.H5UserInfoHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JS调用Java桥接类
 */
public class H5CallNativeJsBridge {

	private static final String TAG = "H5CallNativeJsBridge";
	/**
	 * The empty map assigned here stays in place if collection in the static block throws. In that
	 * case dispatchProtocol logs a warning and returns on every call.
	 */
	private static Map<String, Method> exposedMethods = new HashMap<String, Method>();

	static {
		try {
			exposedMethods = collectStaticMethods(H5CallNativeJsBridge.class);
		} catch (Throwable e) {
			LogHelper.ex(e);
		}
	}

	public static void dispatchProtocol(WebView wv, String mJSCallJavaProtocol) {
		if (exposedMethods == null || exposedMethods.isEmpty()) {
			LogHelper.w(TAG, "exposedMethods is empty!");
			return;
		}
		ProtocolParser parser = new ProtocolParser(mJSCallJavaProtocol);
		LogHelper.d(TAG, "mJSCallJavaProtocol:\n" + parser.toString());
		List<BridgeRequest> requests = parser.getRequests();
		int size = requests.size();
		// Requests run in parsed order. An exception from one handler is caught below, so later
		// requests in the same protocol string still run.
		for (int i = 0; i < size; i++) {
			BridgeRequest request = requests.get(i);
			LogHelper.d(TAG, "protocol:" + request.toString());

			Method method;
			try {
				String m = request.getMethodName();
				// A name with no registered handler gives null and is skipped with no callback, so
				// the page gets no reply for unknown methods.
				method = exposedMethods.get(m);
				if (method != null)
					method.invoke(null, wv, request);

			} catch (Exception e) {
				LogHelper.ex(e);
			}
		}
	}

	private static HashMap<String, Method> collectStaticMethods(Class cls)
			throws Exception {
		HashMap<String, Method> methodMap = new HashMap<String, Method>();
		Method[] arrays = cls.getDeclaredMethods();
		for (Method method : arrays) {
			// The comparison is exact, so a method that is also final, synchronized or has any
			// other modifier is left out. dispatchProtocol is public static, but its (WebView,
			// String) parameters exclude it below.
			if (method.getModifiers() != (Modifier.STATIC | Modifier.PUBLIC))
				continue;
			String methodName = method.getName();
			if (methodName == null)
				continue;
			Class<?>[] parameterTypes = method.getParameterTypes();
			if (parameterTypes != null && parameterTypes.length == 2) {
				// This compares class identity, not assignability, so a parameter declared as a
				// WebView subclass would not match.
				if (parameterTypes[0] == WebView.class
						&& parameterTypes[1] == BridgeRequest.class) {
					methodMap.put(methodName, method);
				}
			}
		}

		LogHelper.d(TAG, "getAllStaticPublicMethod="
				+ methodMap.keySet());
		return methodMap;
	}

	/**
	 * 获取角色数据
	 */
	@Deprecated
	@KeepMe
	public static void msg_reward_info_get(WebView wv, BridgeRequest request) {
		// This calls the same handler as msg_role_info_get, so a page can use either name.
		H5RoleDataHandler.getRoleData(wv, request);
	}

	/**
	 * 获取角色数据
	 */
	@KeepMe
	public static void msg_role_info_get(WebView wv, BridgeRequest request) {
		H5RoleDataHandler.getRoleData(wv, request);
	}

	/**
	 * 获取用户信息
	 */
	@KeepMe
	public static void msg_user_info_get(WebView wv, BridgeRequest request)  {
		H5UserInfoHandler.getUserInfo(wv, request);
	}

	/**
	 * 通用请求
	 */
	@KeepMe
	public static void msg_reward_service_request(WebView wv, BridgeRequest request) {
		H5RequestHandler.handleRequest(wv, request);
	}

	/**
	 * 供WebView关闭页面时调用
	 */
	@KeepMe
	public static void msg_reward_webview_close(WebView wv, BridgeRequest request) {
		// Only a NativeWebView with a client set gets the close notification. For any other
		// WebView this call does nothing.
		if (wv instanceof NativeWebView) {
			final NativeWebView nativeWebView = (NativeWebView) wv;
			if(nativeWebView.getNativeWebViewClient() != null) {
				nativeWebView.getNativeWebViewClient().onH5Cloase(wv, request);
			}
		}
	}

	@KeepMe
	public static void msg_stat_report(WebView wv, BridgeRequest request)  {
		H5ReportHandler.report(wv, request);
	}

	@KeepMe
	public static void msg_env_parameter_get(WebView wv, BridgeRequest request)  {
		H5EnvParameterHandler.getEnvParameter(wv, request);
	}

	@KeepMe
	public static void msg_device_info_get(WebView wv, BridgeRequest request)  {
		H5GetDeviceInfo.sendDeviceInfo(wv, request);
	}

	@KeepMe
	public static void msg_check_app_installed(WebView wv, BridgeRequest request)  {
		H5EnvParameterHandler.checkAppInstalled(wv, request);
	}

	@KeepMe
	public static void msg_download_apk_by_other_app(WebView wv, BridgeRequest request)  {
		H5AppLauncher.download(wv, request);
	}

	@KeepMe
	public static void msg_open_app_by_pgk_name(WebView wv, BridgeRequest request)  {
		H5AppLauncher.openApp(wv, request);
	}

	@KeepMe
	public static void msg_user_agreement_authorized(WebView wv, BridgeRequest request)  {
		H5UserInfoHandler.agreeUserAgreement(wv, request);
	}

	@KeepMe
	public static void msg_consume_red_point(WebView wv, BridgeRequest request) {
		H5RedPointHandler.consumeRedPoint(wv, request);
	}

	@KeepMe
	public static void msg_get_page_state(WebView wv, BridgeRequest request) {
		H5ActivityStateHandler.getState(wv, request);
	}

	@KeepMe
	public static void msg_show_page(WebView wv, BridgeRequest request) {
		H5PageJumper.jumpToPage(wv, request);
	}

	@KeepMe
	public static void msg_update_real_name_info(WebView wv, BridgeRequest request) {
		H5RealNameHandler.handleUpdateRealName(wv, request);
	}

	@KeepMe
	public static void msg_sdk_exit(WebView wv, BridgeRequest request) {
		try {
			// Exit runs against whichever activity ActivityDetector reports as current. Exceptions
			// are logged with only their message, and the page gets no callback.
			FTGameSdk.exit(ActivityDetector.getInstance().getCurrentActivity(), new SDKParams());
		} catch (Exception e) {
			LogHelper.w(e.getMessage());
		}
	}

	@KeepMe
	public static void msg_sdk_logout(WebView wv, BridgeRequest request) {
		try {
			// This follows the same pattern as msg_sdk_exit, calling logout instead.
			FTGameSdk.logout(ActivityDetector.getInstance().getCurrentActivity(), new SDKParams());
		} catch (Exception e) {
			LogHelper.w(e.getMessage());
		}
	}

	@KeepMe
	public static void msg_get_api_list(WebView wv, BridgeRequest request) {
		JsonResponse response = new JsonResponse();
		try {
			JSONObject data = new JSONObject();
			// apiList is the key set's toString, a single string such as "[msg_show_page,
			// msg_sdk_exit]" rather than a JSON array. HashMap gives it no fixed order.
			data.put("apiList", exposedMethods.keySet().toString());
			response.setData(data);
		} catch (Exception e) {
			// On failure the callback is still sent, carrying code -1 and the exception message.
			response.setCode(-1);
			response.setMessage(e.getMessage());
		}
		NativeAppCaller.sendCallback(wv, response.toString(), request.getCallbackId());
	}

	/**
	 * This class only ever sets this public flag to true and never clears it.
	 */
	public static boolean paySuccessInMall = false;
	/**
	 * 商城内支付完成时由H5调用，记录支付成功
	 */
	@KeepMe
	public static void msg_pay_success_in_mall(WebView wv, BridgeRequest request) {
		paySuccessInMall = true;
	}

}
