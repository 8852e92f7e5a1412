/*
 * Contract each vendor adapter implements. Init receives the config, an InitListener and the
 * SDKDelegate, and the host activity's lifecycle is forwarded to the adapter. Login, pay, logout,
 * exit and player-info calls report through the auth, pay and exit listeners set on it. Generic
 * JSON calls name a class and method and carry a byte payload.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A vendor adapter as SDKProxy loads it from unisdk/sdkconfig.json, keyed by getSDKName().
 */
public interface SDKProxyInterface
{
	String getSDKName();

	String getSDKVersionName();

	/**
	 * The SDKDelegate given here is the adapter's route for async results and events that no
	 * listener covers.
	 */
	void init(Activity activity, JSONObject config, InitListener l, SDKDelegate callback);

	void onCreate(Activity activity);

	void onStart(Activity a);

	void onRestart(Activity a);

	void onResume(Activity a);

	void onPause(Activity a);

	void onDestroy(Activity a);

	void onStop(Activity a);

	void onSaveInstanceState(Activity a, Bundle outState);

	void onNewIntent(Activity a, Intent intent);

	void onWindowFocusChanged(Activity a, boolean hasFocus);

	void onActivityResult(Activity a, int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Activity a, Configuration newConfig);

	/**
	 * Listeners are handed over by separate calls, so login, pay or exit results can reach them
	 * only once they have been set.
	 */
	void setAuthListener(Activity a, AuthListener l);

	void setPayListener(Activity a, PayListener l);

	void setExitListener(Activity a, ExitListener l);

	void login(Activity a, JSONObject params);

	void pay(Activity a, String payInfo, JSONObject roleInfo);

	void logout(Activity a, JSONObject params);

	void exit(Activity a);

	void setPlayerInfo(Activity a, String infoType, JSONObject roleInfo);

	/**
	 * The sync form returns its answer as a String on the caller's thread.
	 */
	String jsonSyncCall(String clz, String name, byte[] msg);

	/**
	 * The cast form returns nothing and has no session to match a reply to.
	 */
	void jsonCast(String clz, String name, byte[] msg);

	/**
	 * The session int is the caller's handle for this call. SDKDelegate.onAsyncCallResult has an
	 * int idx, which is where an async answer can come back.
	 */
	void jsonAsyncCall(String clz, int session, String name, byte[] msg);
}
