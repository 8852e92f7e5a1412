/*
 * Carries messages in both directions between an H5 page and native code. handlePrompt takes the
 * page's prompt text and, in a runnable posted through UIHandler, checks the WebView's current URL
 * with UrlSecurityHelper before passing the text to H5CallNativeJsBridge. Replies are built as a
 * NativeApp.onCallback(id, 'data') call and run on the WebView's thread through runScript and
 * evaluateScript.
 */
package cn.dallevan.ftimpl.h5;

import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.protocol.dynamic.DynamicResponse;

/**
 * Native 调用JS
 *
 */
public class NativeAppCaller {

	public static final String JS_PREFIX = "javascript:";
	public static final String SCRIPT_TEMPLATE = "if(window.NativeApp && NativeApp.%s) NativeApp.%s(";
	public static final String CALLBACK_NAME = "onCallback";
	private static final String OBJECT_NAME = "NativeApp";

	public static String handlePrompt(final WebView view, final String s) {
		LogHelper.d(OBJECT_NAME, "prompt:\n" + s);
		UIHandler.post(new Runnable() {
			@Override
			public void run() {
				// The URL is read when the runnable runs, not when the prompt arrives. Any result
				// other than whitelisted drops the prompt and records a stat.
				String url = view.getUrl();
				LogHelper.d(OBJECT_NAME, "webviewurl = " + url);
				if (UrlSecurityHelper.getInstance().checkUrl(url)!=UrlSecurityHelper.RESULT_WHITELISTED) {
					LogHelper.stat(BizStat.H5_WHITE_LIST_ERROR_COLLECTION).add("url", url).commit();
					LogHelper.d(OBJECT_NAME, "prompt:该域名无权限进行js交互");
					return;
				}

				if (s != null && !"".equals(s)) {
					H5CallNativeJsBridge.dispatchProtocol(view, s);
				} else {
					LogHelper.d(OBJECT_NAME, "判断有额问题啊");
				}
			}
		});

		// This returns before the check and dispatch happen, so the return value never carries
		// handler results. Those arrive later through sendCallback.
		return null;
	}

	public static void sendCallback(WebView view, String data, int callbackId) {
		String script = buildCallbackScript(callbackId, data);
		runScript(view, script);

	}

	public static void runScript(final WebView view, final String script) {
		LogHelper.w(OBJECT_NAME, "callJS script=" + script);
		// WebView methods must be called on its UI thread, so off that thread the script is posted
		// to the view.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			evaluateScript(view, script);
		} else {
			view.post(new Runnable() {
				@Override
				public void run() {
					evaluateScript(view, script);
				}
			});
		}

	}

	public static void evaluateScript(WebView view, String script) {
		try {
			// evaluateJavascript exists only from KitKat (API 19). Older versions load the script
			// as a javascript: URL, adding the prefix if it is missing.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
				synchronized (NativeAppCaller.class) {
					try {
						if (!script.startsWith(JS_PREFIX)) {
							script = JS_PREFIX + script;
						}
						LogHelper.d(OBJECT_NAME, "loadUrl:\n" + script);
						view.loadUrl(script);

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			} else {
				synchronized (NativeAppCaller.class) {
					LogHelper.d(OBJECT_NAME, "evaluateJavascript:\n" + script);
					view.evaluateJavascript(script, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String buildCallbackScript(int callbackId, String data) {
		// data is placed inside a single-quoted JS string literal, so escape it
		String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Example: callbackId 5 and data {"a":1} give if(window.NativeApp && NativeApp.onCallback)
		// NativeApp.onCallback(5,'{"a":1}'). Backslashes are escaped first so the ones added for
		// quotes and newlines are not doubled. Null data becomes the literal 'null'.
		return String.format(SCRIPT_TEMPLATE, CALLBACK_NAME, CALLBACK_NAME) + callbackId + ",'" + escaped + "')";
	}

	public static void sendStateResponse(WebView view, DynamicResponse response, int callbackId) {

		// Sends {"state":{"code":..,"msg":..},"data":..}, leaving out data when the response has
		// no JSON.
		JsonObject result = new JsonObject();
		JsonObject state = new JsonObject();
		state.addProperty("code", response.stateCode());
		state.addProperty("msg", response.message());
		result.add("state", state);

		JsonObject data = response.getJson();
		if (data != null) {
			result.add("data", data);
		}

		logMessage(result.toString());

		NativeAppCaller.sendCallback(view, result.toString(), callbackId);
	}

	private static void logMessage(String message) {
		LogHelper.d(OBJECT_NAME, message);
	}
}
