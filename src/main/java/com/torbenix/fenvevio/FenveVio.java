/*
 * Singleton that binds one Activity to a native Lua state reached through JNI and to SDKProxy.
 * Lifecycle calls go to SDKProxy, and some also become APP_EVENT callbacks into Lua. Login, pay,
 * exit and delegate results become JSONObjects handed to SDKCall. Lua callbacks pass through
 * onLuaCallback: while luaState is 0 they wait in actionQueue until tick drains them, otherwise
 * they go through mLuaCallbackHandler or run directly. init or initWithJS must run first, because
 * the SDK wrappers, asset reads and UI posting all use mActivity.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.grant.GrantDelegate;
import com.torbenix.fenvevio.push.LocalNotificationManager;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.ExitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class FenveVio {
	private static final String TAG = "FenveVio";
	private Activity mActivity = null;
	public static final String SDK_NAME = "FENVEVIO";
	public static final String INIT_PARAMS_SCRIPT = "init_params_script";
	private static final String ADS_EVENT = "ADS_EVENT";

	/**
	 * Native pointer to the live Lua state, set only by a non-temporary luaInit. A value of 0
	 * means no state: doString and doBuffer then drop their code, and onLuaCallback queues instead
	 * of dispatching.
	 */
	private long luaState = 0;
	/**
	 * When null, Lua callbacks run on whichever thread raised them.
	 */
	private LuaCallbackHandler mLuaCallbackHandler;

	// native methods
	private static native void luaClose(long luaState);

	private static native long luaNewState();

	private static native long ejoySDKinit(long luaState, AssetManager assetManager);

	private static native void luaCallback(long luaState, String cb_type, int cbid, String msg, byte[] chunk);

	private static native String nativeDoString(long luaState, String code);

	private static native String nativeDoBuffer(long luaState, byte[] buffer, long len, String chunkName);

	/**
	 * Snapshot of one callback, held in actionQueue until a Lua state exists; tick supplies the
	 * state pointer later.
	 */
	public class LuaCallbackAction {
		public LuaCallbackAction(String cb_type, int cbid, String msg, byte[] chunk) {
			this.cb_type = cb_type;
			this.cbid = cbid;
			this.msg = msg;
			this.chunk = chunk;
		}

		public String cb_type;
		public int cbid;
		public String msg;
		public byte[] chunk;
	}

	/**
	 * A concurrent queue, because SDK listeners may enqueue from other threads while tick polls.
	 */
	private Queue<LuaCallbackAction> actionQueue = new ConcurrentLinkedQueue<LuaCallbackAction>();
	/**
	 * Set only when a posted doString or doBuffer Runnable finishes on the UI thread, so it holds
	 * the result of the latest script that has actually run.
	 */
	private String lastRet = "";
	private static final String CHANNEL_ALL = "ALL";

	/**
	 * Receives the SDK results passed to FenvevioInit.init. Async results go to SDKCall as
	 * ASYNC_CALL with the index as a string, and events are wrapped as channel, type and body.
	 * Data that is not valid JSON makes the JSONObject constructor throw, and that result is
	 * dropped after the stack trace.
	 */
	private SDKDelegate mDelegateImpl = new SDKDelegate() {
		@Override
		public void onAsyncCallResult(String channel, int idx, final String data, byte[] buf) {
			try {
				SDKCall.getIntance().onUnisdkAsyncCallback("ASYNC_CALL", channel, String.valueOf(idx), new JSONObject(data), buf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(String channel, String type, String data, byte[] buf) {
			try {
				JSONObject dataObject = new JSONObject(data);
				JSONObject eventObject = new JSONObject();
				eventObject.put("channel", channel);
				eventObject.put("type", type);
				eventObject.put("body", dataObject);
				SDKCall.getIntance().onUnisdkEvent(channel, "event", eventObject, buf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Login and switch events carry the same fields. A failure reports the negated ordinal, so the
	 * first AUTH_ERROR constant gives 0 and the fourth gives -3.
	 */
	private AuthListener mAuthListener = new AuthListener() {
		@Override
		public void onLoginSuccess(UserInfo info, JSONObject extparams) {
			Log.d(TAG, "unisdk login success");
			JSONObject object = new JSONObject();
			try {
				object.put("succ", true);
				object.put("channel", info.channel);
				object.put("channel_product_code", info.channelProductCode);
				object.put("user_id", info.userId);
				object.put("token", info.token);
				// A null extparams becomes an empty object, so ext_params is always present.
				object.put("ext_params", extparams == null ? new JSONObject() : extparams);
				SDKCall.getIntance().onUnisdkEvent(info.channel, "login", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoginFailure(String channel, AUTH_ERROR err, String errMsg, JSONObject extparams) {
			Log.d(TAG, "unisdk login failure");
			JSONObject object = new JSONObject();
			try {
				object.put("succ", false);
				object.put("channel", channel);
				object.put("code", -err.ordinal());
				object.put("msg", errMsg);
				object.put("ext_params", extparams == null ? new JSONObject() : extparams);
				SDKCall.getIntance().onUnisdkEvent(channel, "login", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLogout(String channel, JSONObject extparams) {
			JSONObject object = new JSONObject();
			try {
				object.put("channel", channel);
				// extparams goes in as-is here; org.json removes the key for a null value, so a
				// logout event can lack ext_params.
				object.put("ext_params", extparams);
				SDKCall.getIntance().onUnisdkEvent(channel, "logout", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSwitch(UserInfo info, JSONObject extparams) {
			Log.d(TAG, "unisdk switch success");
			JSONObject object = new JSONObject();
			try {
				object.put("succ", true);
				object.put("channel", info.channel);
				object.put("channel_product_code", info.channelProductCode);
				object.put("user_id", info.userId);
				object.put("token", info.token);
				object.put("ext_params", extparams == null ? new JSONObject() : extparams);
				SDKCall.getIntance().onUnisdkEvent(info.channel, "switch", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Pay results use the key ext, not ext_params, and report the plain ordinal as code, not its
	 * negation as login does.
	 */
	private PayListener mPayListener = new PayListener() {
		@Override
		public void onSuccess(String channel, String order_id, JSONObject extparams) {
			JSONObject object = new JSONObject();
			try {
				object.put("succ", true);
				object.put("channel", channel);
				object.put("order_id", order_id);
				object.put("ext", extparams == null ? new JSONObject() : extparams);
				SDKCall.getIntance().onUnisdkEvent(channel, "pay", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(String channel, String order_id, PAY_ERROR err, String errMsg, JSONObject extparams) {
			JSONObject object = new JSONObject();
			try {
				object.put("succ", false);
				object.put("channel", channel);
				object.put("order_id", order_id);
				object.put("code", err.ordinal());
				object.put("msg", errMsg);
				object.put("ext", extparams == null ? new JSONObject() : extparams);
				SDKCall.getIntance().onUnisdkEvent(channel, "pay", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Both outcomes go out as an exit event; succ tells a completed exit from a cancelled one.
	 */
	private ExitListener mExitListener = new ExitListener() {
		@Override
		public void onExit(String channel) {
			try {
				JSONObject object = new JSONObject();
				object.put("channel", channel);
				object.put("succ", true);
				SDKCall.getIntance().onUnisdkEvent(channel, "exit", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(String channel) {
			try {
				JSONObject object = new JSONObject();
				object.put("channel", channel);
				object.put("succ", false);
				SDKCall.getIntance().onUnisdkEvent(channel, "exit", object, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private FenveVio() {
	}

	/**
	 * Stores the activity and handler at once but posts the SDK setup to the UI thread, so that
	 * setup may finish after init returns. No Lua state is created here, so Lua callbacks are
	 * queued until luaInit runs.
	 */
	public void init(Activity activity, final LuaCallbackHandler handler) {
		long t = System.currentTimeMillis();
		mActivity = activity;
		mLuaCallbackHandler = handler;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				FenvevioInit.init(mActivity, mDelegateImpl);
				SDKCall.getIntance().init("lua", mActivity);
				SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
				SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
				SDKProxy.getInstance().setExitListener(mActivity, mExitListener);
			}
		});
		// Measures only the synchronous part; the posted setup is not included.
		LogUtil.i(TAG, "init cost=" + (System.currentTimeMillis() - t));
	}

	public void initWithJS(Activity activity, JSHandler jsHandler) {
		initWithJS(activity, null, jsHandler);
	}

	public void initWithJS(Activity activity, HashMap<String, String> param, JSHandler jsHandler) {
		initWithJS(activity, param, jsHandler, false);
	}

	public void initWithJS(Activity activity, HashMap<String, String> param, JSHandler jsHandler,
						   boolean loaderDoBuffer) {
		initWithJS(activity, param, jsHandler, loaderDoBuffer, null);
	}

	// loaderDoBuffer: 标识 lua 脚本的加载方式，为 true 时使用buffer的方式加载
	public void initWithJS(Activity activity, final HashMap<String, String> param, JSHandler jsHandler,
						   boolean loaderDoBuffer, final FenvevioInit.InitListener initListener) {
		// Runs every step on the calling thread, in this order: SDK and JS handler, listeners,
		// UI-thread callback poster, Lua state, loader, then init script.
		long t = System.currentTimeMillis();
		mActivity = activity;
		FenvevioInit.init(mActivity, mDelegateImpl);
		// Wraps the caller's listener so a null initListener is allowed; results are then only
		// logged.
		FenvevioInit.setInitListener(new FenvevioInit.InitListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "initWithJS all native onSuccess");
				if (initListener != null) {
					initListener.onSuccess();
				}
			}

			@Override
			public void onFailure(int i, String s) {
				Log.d(TAG, "initWithJS all native onFailure, code:" + i + ", message:" + s);
				if (initListener != null) {
					initListener.onFailure(i, s);
				}
			}
		});
		// The cast below assumes that init with "js" leaves a JSCall as the active SDK call.
		SDKCall.getIntance().init("js", mActivity);
		((JSCall) SDKCall.getIntance().getSDKCall()).setHandler(jsHandler);
		SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
		SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
		SDKProxy.getInstance().setExitListener(mActivity, mExitListener);

		// hack 所有的 lua 回调都在UI线程
		mLuaCallbackHandler = new LuaCallbackHandler() {
			@Override
			public void post(final Runnable runnable) {
				FenveVio.this.runOnUiThread(runnable);
			}
		};

		// Creates and stores a fresh state. It must come before the loader, because doString and
		// doBuffer drop code while luaState is 0.
		getInstance().luaInit(0, false);
		initLuaLoader(loaderDoBuffer);
		// Runs after the loader; both scripts are posted to the UI thread in this order, so the
		// init script runs after the loader.
		initParams(param);
		LogUtil.i(TAG, "initWithJS cost=" + (System.currentTimeMillis() - t));
	}

	/**
	 * Only the INIT_PARAMS_SCRIPT entry is used; a null map, a missing key or an empty string runs
	 * nothing.
	 */
	private void initParams(HashMap<String, String> param) {
		if (param == null) {
			return;
		}
		String initScript = param.get(INIT_PARAMS_SCRIPT);
		if (initScript != null && initScript.length() > 0) {
			LogUtil.i("do lua-script: " + initScript);
			doString(initScript);
		}
	}

	/**
	 * Does nothing when no SDK call is active; the cast assumes the JS path was set up.
	 */
	public void onJSMessage(final String message) {
		final JSCall sdkCall = (JSCall) SDKCall.getIntance().getSDKCall();
		if (sdkCall != null) {
			sdkCall.onJSMessage(message);
		}
	}

	/**
	 * Reports SDK init to Lua as an init event on the ALL channel. On failure only the message is
	 * passed, and the numeric code is not sent.
	 */
	void initUnisdk() {
		FenvevioInit.init(mActivity, mDelegateImpl);
		FenvevioInit.setInitListener(new FenvevioInit.InitListener() {
			@Override
			public void onSuccess() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("succ", true);
					jsonObject.put("channel", CHANNEL_ALL);
					SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", jsonObject, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, String msg) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("succ", false);
					jsonObject.put("channel", CHANNEL_ALL);
					jsonObject.put("msg", msg);
					SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", jsonObject, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void runOnUiThread(final Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * A zero oldl gets a new native state, and the value stored is the one ejoySDKinit returns.
	 * Example: luaInit(0, false) creates, initialises and stores a state, while luaInit(p, true)
	 * initialises p and leaves luaState unchanged.
	 */
	public void luaInit(long oldl, boolean temporary) {
		long t = System.currentTimeMillis();
		long l = oldl;
		if (l == 0) {
			l = luaNewState();
		}
		long state = ejoySDKinit(l, mActivity.getAssets());
		if (!temporary) {
			luaState = state;
			Log.d(TAG, "setup luaState: " + luaState + "/" + l);
		}
		LogUtil.i(TAG, "luaInit cost=" + (System.currentTimeMillis() - t));
		// Runs on every call, temporary ones included.
		AgreementCheck.getInstance().check();
	}

	/**
	 * Afterwards luaState is 0, so later callbacks queue and scripts are refused until luaInit
	 * runs again.
	 */
	public void luaClose() {
		luaClose(luaState);
		luaFree();
	}

	/**
	 * Drops the pointer without closing the native state.
	 */
	public void luaFree() {
		luaState = 0;
	}

	public long getLuaState() {
		return luaState;
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish the constructed object to
	 * other threads.
	 */
	private static volatile FenveVio _gSDK = null;

	public static FenveVio getInstance() {
		if (_gSDK == null) {
			synchronized (FenveVio.class) {
				if (_gSDK == null) {
					_gSDK = new FenveVio();
				}
			}
		}
		return _gSDK;
	}

	/**
	 * cbid values sent with APP_EVENT callbacks.
	 */
	private static final int APP_ON_URL = 0;
	private static final int APP_ON_STOP = 1;
	private static final int APP_ON_BACK_PRESS = 2;
	private static final String APP_EVENT = "APP_EVENT";

	/**
	 * After SDKProxy sees onCreate, the launch intent's URI, if any, reaches Lua as handleOpenUrl;
	 * an intent with no data stops there.
	 */
	public void onCreate(final Activity ctx) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LocalNotificationManager.onCreate(ctx);
				SDKProxy.getInstance().onCreate(ctx);
				Uri uri = ctx.getIntent().getData();
				if (uri == null) return;
				String str = uri.toString();
				Log.d(TAG, str);
				handleOpenUrl(str);
			}
		});
	}

	/**
	 * Lua receives APP_ON_STOP with an empty JSON body after the SDK handles the stop.
	 */
	public void onStop(Activity ctx) {
		SDKProxy.getInstance().onStop(ctx);
		onLuaCallback(APP_EVENT, APP_ON_STOP, "{}", null);
	}

	public void onDestroy(Activity ctx) {
		SDKProxy.getInstance().onDestroy(ctx);
	}

	public void onResume(Activity ctx) {
		LocalNotificationManager.onResume();
		GrantDelegate.onResume();
		SDKProxy.getInstance().onResume(ctx);
	}

	public void onPause(Activity ctx) {
		LocalNotificationManager.onPause();
		SDKProxy.getInstance().onPause(ctx);
	}

	public void onStart(Activity ctx) {
		SDKProxy.getInstance().onStart(ctx);
	}

	public void onRestart(Activity ctx) {
		SDKProxy.getInstance().onRestart(ctx);
	}

	/**
	 * A URI in the new intent is sent to Lua before SDKProxy sees the intent.
	 */
	public void onNewIntent(Activity ctx, Intent data) {
		Uri uri = data.getData();
		if (uri != null) {
			String str = uri.toString();
			Log.d(TAG, str);
			handleOpenUrl(str);
		}
		SDKProxy.getInstance().onNewIntent(ctx, data);
	}

	public void onConfigurationChanged(Activity ctx, Configuration data) {
		SDKProxy.getInstance().onConfigurationChanged(ctx, data);
	}

	public void onSaveInstanceState(Activity ctx, Bundle data) {
		SDKProxy.getInstance().onSaveInstanceState(ctx, data);
	}

	/**
	 * data is not used; only the back-press event goes to Lua.
	 */
	public void onBackPress(Intent data) {
		onLuaCallback(APP_EVENT, APP_ON_BACK_PRESS, "{}", null);
	}

	/**
	 * Results that carry the permission request code stop here.
	 */
	public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
		if (requestCode == EjoyPermissionHelper.REQUEST_PERMISSION_CODE) {
			return;
		}
		SDKProxy.getInstance().onActivityResult(ctx, requestCode, resultCode, data);
	}

	public String getLastResult() {
		return lastRet;
	}

	/**
	 * Runs the code later on the UI thread and stores its result in lastRet. With no Lua state,
	 * the code is logged and discarded.
	 */
	public void doString(final String code) {
		if (luaState != 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					lastRet = nativeDoString(luaState, code);
					LogUtil.i("doString, luaState:" + luaState + " ,lastRet: " + lastRet);
				}
			});
		} else {
			Log.e(TAG, "luaState == 0, luaCode=" + code);
		}
	}

	/**
	 * Same flow as doString, but passes raw bytes, their length and chunkName as the chunk's name.
	 */
	public void doBuffer(final byte[] buffer, final String chunkName) {
		if (luaState != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lastRet = nativeDoBuffer(luaState, buffer, buffer.length, chunkName);
					LogUtil.i("doByteArray, luaState:" + luaState + " ,lastRet: " + lastRet);
				}
			});
		} else {
			Log.e(TAG, "luaState == 0, luaCode=" + buffer);
		}
	}

	public static void output(String msg) {
		LogUtil.i(TAG, msg);
	}

	/**
	 * Reads the whole loader asset into memory in 4096-byte steps. It then runs it as raw bytes,
	 * with the asset path as chunk name, or as a String decoded with the platform default charset.
	 * An IOException is printed and no loader runs.
	 */
	public void initLuaLoader(boolean loaderDoBuffer) {
		try {
			InputStream is = mActivity.getAssets().open("fenvevio_lua/fenvevio_loader.lua");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				bos.write(chunk, 0, n);
			}
			byte[] buffer = bos.toByteArray();
			is.close();
			if (loaderDoBuffer) {
				doBuffer(buffer, "fenvevio_lua/fenvevio_loader.lua");
			} else {
				doString(new String(buffer));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * EjoyPermissionHelper reads its preferences through this activity; it is null before init or
	 * initWithJS.
	 */
	public Activity getCtx() {
		return mActivity;
	}

	/**
	 * msg must be non-null, since it is turned into a string here.
	 */
	public void onLuaCallback(String cb_type, int cbid, JSONObject msg, byte[] chunk) {
		onLuaCallback(cb_type, cbid, msg.toString(), chunk);
	}

	/**
	 * With no live state the call is queued for tick; otherwise it goes out now with the current
	 * pointer.
	 */
	public void onLuaCallback(String cb_type, int cbid, String msg, byte[] chunk) {
		if (luaState == 0) {
			actionQueue.add(new LuaCallbackAction(cb_type, cbid, msg, chunk));
		} else {
			onLuaCallback(luaState, cb_type, cbid, msg, chunk);
		}
	}

	/**
	 * The pointer is fixed when the callback is created, not when the posted Runnable runs.
	 * Without a handler, the native call runs on the current thread.
	 */
	private void onLuaCallback(final long luaStatePtr, final String cb_type, final int cbid, final String msg, final byte[] chunk) {
		if (mLuaCallbackHandler != null) {
			mLuaCallbackHandler.post(new Runnable() {
				public void run() {
					luaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
				}
			});
		} else {
			luaCallback(luaStatePtr, cb_type, cbid, msg, chunk);
		}
	}

	public LuaCallbackAction pollAction() {
		return actionQueue.poll();
	}

	/**
	 * Drains actionQueue into the given state, and returns true only when oneTime stops it after
	 * one action. Example: with three queued, tick(p, true) sends one and returns true, then
	 * tick(p, false) sends the other two and returns false.
	 */
	public boolean tick(long luaStatePtr, boolean oneTime) {
		LuaCallbackAction action;
		while ((action = pollAction()) != null) {
			onLuaCallback(luaStatePtr, action.cb_type, action.cbid, action.msg, action.chunk);
			if (oneTime) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends type handleOpenUrl and the url as APP_ON_URL; after a JSON error, the partly filled
	 * object is still sent.
	 */
	private void handleOpenUrl(String str) {
		JSONObject o = new JSONObject();
		try {
			o.put("type", "handleOpenUrl");
			o.put("url", str);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		onLuaCallback(APP_EVENT, APP_ON_URL, o, null);
	}

	/**
	 * These wrappers pass the stored activity to SDKProxy; logout always sends null extparams.
	 */
	public void login(String channel, JSONObject extparams) {
		SDKProxy.getInstance().login(channel, mActivity, extparams);
	}

	public void logout(String channel) {
		SDKProxy.getInstance().logout(channel, mActivity, null);
	}

	public void pay(String channel, String info, JSONObject extparams) {
		SDKProxy.getInstance().pay(channel, mActivity, info, extparams);
	}

	public void exit(String channel) {
		SDKProxy.getInstance().exit(channel, mActivity);
	}

	public void setPlayerInfo(String channel, String info, JSONObject extparams) {
		SDKProxy.getInstance().setPlayerInfo(channel, mActivity, info, extparams);
	}

	/**
	 * Decodes the bytes as UTF-8 and returns null when decoding throws. The log prints inputs
	 * under 1024 bytes in full, so 10 bytes appear as an array, while for 2000 bytes only the
	 * length is printed.
	 */
	public static String convertCStringToJniSafeString(byte[] cstring) {
		String s = null;
		try {
			s = new String(cstring, "UTF-8");
		} catch (Exception e) {
			if (cstring.length < 1024)
				Log.e(TAG, "Couldn't convert the jbyteArray to jstring input=" + Arrays.toString(cstring));
			else
				Log.e(TAG, "Couldn't convert the jbyteArray to jstring input.length=" + cstring.length);
			e.printStackTrace();
		}
		return s;
	}
}
