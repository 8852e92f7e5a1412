/*
 * Singleton that reads unisdk/sdkconfig.json from the app assets, creates one adapter per
 * configured class by reflection and drives all of them. init must run first, because the proxies
 * map starts empty and every forwarding method loops over it or looks names up in it. Listeners
 * given before init are kept and applied once the adapters are loaded. Each adapter's init result
 * is gathered in proxyInited and reported once to the app's listener. Activity results are routed
 * back to one adapter through a call id that is encoded in the request code.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKProxy {

	public enum SDKMetaConfig
	{
		MAIN_ACTIVITY
	}

	/**
	 * Path relative to the app's assets folder, opened through AssetManager.
	 */
	static private String SdkConfigPath = "unisdk/sdkconfig.json";
	static private String TAG = "UniSDK";

	static private SDKProxy _sdkProxy = null;
	/**
	 * Call id of the first config entry kept by init; each following entry gets the next number.
	 */
	static private int SDKCallIdBase = 2606;

	/**
	 * Name used for results that concern all adapters together rather than one vendor.
	 */
	static private final String CHANNEL_ALL = "ALL";

	private JSONObject _sdkConfig = null;
	/**
	 * Adapters are keyed by their own getSDKName(). vendorCfgs uses the same key for loaded
	 * classes and the config "name" for entries without a class, so it can hold more keys than
	 * proxies.
	 */
	private HashMap<String, SDKProxyInterface> proxies;
	private HashMap<String, ProxyCfg> vendorCfgs;
	private AuthListener mAuthListener;
	private PayListener mPayListener;
	private ExitListener mExitListener;
	private InitListener sdkListener;

	/**
	 * One entry per adapter that has reported an init result, true on success. Its size is
	 * compared with proxies to tell when every adapter has answered.
	 */
	private HashMap<String, Boolean> proxyInited;
	private boolean initCalled = false;

	/**
	 * Pairs a raw config entry with the call id it was given in init.
	 */
	private class ProxyCfg
	{
		public JSONObject sdkCfg;
		public int callId;
		public ProxyCfg(JSONObject cfg, int id)
		{
			sdkCfg = cfg;
			callId = id;
		}
	}

	/**
	 * Created on the first call and returned on every later one.
	 */
	public static SDKProxy getInstance()
	{
		if (_sdkProxy == null) {
			_sdkProxy = new SDKProxy();
		}
		return _sdkProxy;
	}

	private SDKProxy()
	{
		proxies = new HashMap<>();
		vendorCfgs = new HashMap<>();
		proxyInited = new HashMap<>();
	}

	/**
	 * Loads the config on first use if init has not already done so. Returns the "meta" object of
	 * the entry named "fenvevio", or null if that entry has none. Returns an empty object when
	 * there is no config or no such entry.
	 */
	public JSONObject getFenvevioObj(Activity activity) {
		if (_sdkConfig == null) {
			_sdkConfig = loadSDKConfig(activity.getAssets(), SdkConfigPath);
		}

		if (_sdkConfig != null) {
			JSONArray sdks = _sdkConfig.optJSONArray("sdks");
			int size = sdks != null ? sdks.length() : 0;
			for (int i = 0; i < size; ++i) {
				JSONObject item = sdks.optJSONObject(i);
				if (item == null) {
					continue;
				}
				if ("fenvevio".equals(item.optString("name"))) {
					return item.optJSONObject("meta");
				}
			}
		}

		return new JSONObject();
	}

	public void init(Activity activity, InitListener l, SDKDelegate callback)
	{
		Log.d(TAG, "init start");
		sdkListener = l;
		// A second init does not reload the config; recheckInit reports the stored outcome or
		// retries the adapters that failed.
		if (initCalled) {
			recheckInit(activity, callback);
			return;
		}
		// Set before loading, so even a load failure makes later init calls go to recheckInit.
		initCalled = true;
		_sdkConfig = loadSDKConfig(activity.getAssets(), SdkConfigPath);
		if(_sdkConfig == null)
		{
			l.onInitFailure(CHANNEL_ALL, "SDKConfigFile not Found");
			return;
		}
		JSONArray sdks = _sdkConfig.optJSONArray("sdks");
		// Example: for entries [fenvevio, A, B], A gets 2606 and B gets 2607, because skipped
		// names take no call id.
		int callId = SDKCallIdBase;
		Set<String> existSDK = new HashSet<>();
		ClassLoader cl = activity.getClassLoader();

		try
		{
			int count = sdks != null ? sdks.length() : 0;
			for (int i = 0; i < count; i++) {
				JSONObject sdk = sdks.getJSONObject(i);

				String sdkName = sdk.optString("name");
				// 排除 'fenvevio' 和 'unitysdk'
				if ("fenvevio".equals(sdkName) || "unitysdk".equals(sdkName)) {
					continue;
				}
				String clzName = sdk.optString("class");
				Log.d(TAG, "Try to load: " + clzName);
				String msg = "SDKClassName: " +clzName;
				if(!TextUtils.isEmpty(clzName))
				{
					SDKProxyInterface proxy = null;
					try
					{
						proxy = (SDKProxyInterface)cl.loadClass(clzName).newInstance();
						// The adapter's own name replaces the config name as the key, so two
						// entries whose classes report the same name conflict.
						sdkName = proxy.getSDKName();
						msg += "SDK: " + sdkName;
					}
					catch (Exception e)
					{
						// A single load or cast failure ends init with a failure; adapters put
						// into proxies before it stay there without being initialised.
						e.printStackTrace();
						msg += e.getMessage();
						l.onInitFailure(CHANNEL_ALL, msg);
						Log.e(TAG, "try load vendor class failed, class:" + clzName);
						Log.e(TAG, "failed:" +msg);
						return;
					}

					if(existSDK.contains(sdkName))
					{
						msg += "SDK: " + sdkName + " conflicted";
						l.onInitFailure(CHANNEL_ALL, msg);
						Log.e(TAG, msg);
						return;
					}

					proxies.put(sdkName, proxy);
					existSDK.add(sdkName);
				}

				// An entry with an empty class still gets a config record and a call id, so it
				// appears in getSDKInfos and getSDKByAbility, but no adapter is created.
				vendorCfgs.put(sdkName, new ProxyCfg(sdk, callId));
				callId++;
				Log.d(TAG, "loaded: " + clzName);
			}
		} catch (JSONException e){
			l.onInitFailure(CHANNEL_ALL, "SDKConfigFile format error");
			return;
		}
		Log.d(TAG, "loaded sdk: " + proxies.size());

		// Listeners set before init found no adapters at the time; they are applied now that
		// proxies is filled.
		if (mAuthListener != null)
			updateProxyAuthListeners(activity, mAuthListener);
		if (mPayListener != null)
			updateProxyPayListeners(activity, mPayListener);
		if (mExitListener != null)
			updateProxyExitListeners(activity, mExitListener);

		if (proxies.size() > 0) {
			for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
				SDKProxyInterface proxy = entry.getValue();
				// Each adapter gets only the "meta" object of its own entry, or null when the
				// entry has none.
				JSONObject meta = vendorCfgs.get(proxy.getSDKName()).sdkCfg.optJSONObject("meta");
				long start = System.currentTimeMillis();
				// Results come back through checkInitResultListener, not sdkListener; the app is
				// told once all adapters have reported.
				proxy.init(activity, meta, checkInitResultListener, callback);
				Log.d(TAG, "init sdk: " + entry.getKey() + " cost=" + (System.currentTimeMillis() - start));
			}
		} else {
			// With no adapters nothing would ever report, so success is sent at once.
			sdkListener.onInitSuccess(CHANNEL_ALL);
		}
	}

	/**
	 * Lifecycle calls go to every loaded adapter in HashMap order; before init the map is empty
	 * and they do nothing.
	 */
	public void onCreate(Activity activity)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onCreate(activity);
		}
	}

	public void onStop(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onStop(a);
		}

	}

	public void onDestroy(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onDestroy(a);
		}
	}

	public void onResume(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onResume(a);
		}
	}

	public void onPause(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onPause(a);
		}
	}

	public void onStart(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onStart(a);
		}
	}

	public void onRestart(Activity a)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onRestart(a);
		}
	}

	public void onNewIntent(Activity a, Intent intent)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onNewIntent(a, intent);
		}
	}

	public void onActivityResult(Activity a, int requstCode, int resultCode, Intent data)
	{
		// request code = callId * 10 + vendor request code
		int sdkcallid = requstCode / 10;
		// Example: request code 26073 gives call id 2607 and vendor code 3. A vendor code survives
		// this split only if it is 0 to 9.
		int vendorRequestCode = requstCode % 10;
		String proxyName = getProxyNameByCallId(sdkcallid);
		// An unknown call id means the request did not go through startActivityForResult here, so
		// every adapter gets the raw code. Otherwise only the adapter owning the call id gets the
		// vendor part.
		if(proxyName == null) {
			for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
				entry.getValue().onActivityResult(a, requstCode, resultCode, data);
			}
		} else {
			for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
				if (entry.getKey().equals(proxyName)) {
					entry.getValue().onActivityResult(a, vendorRequestCode, resultCode, data);
				}
			}
		}
	}

	public void onConfigurationChanged(Activity a, Configuration newConfig)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onConfigurationChanged(a, newConfig);
		}
	}

	public void onSaveInstanceState(Activity a, Bundle outState)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onSaveInstanceState(a, outState);
		}
	}

	public void onWindowFocusChanged(Activity a, boolean hasFocus)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().onWindowFocusChanged(a, hasFocus);
		}
	}

	/**
	 * Kept so that init can apply it to adapters loaded later. Only adapters whose config lists
	 * "ACCOUNT" receive it.
	 */
	public void setAuthListener(Activity a, AuthListener l)
	{
		mAuthListener = l;
		updateProxyAuthListeners(a, l);
	}

	private void updateProxyAuthListeners(Activity activity, AuthListener l)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			SDKProxyInterface proxy = entry.getValue();
			JSONObject sdkCfg = vendorCfgs.get(proxy.getSDKName()).sdkCfg;
			if(hasAbility(sdkCfg, "ACCOUNT"))
			{
				Log.d(TAG, "setup auth Listener " + proxy.getSDKName());
				proxy.setAuthListener(activity, l);
			}
		}
	}

	/**
	 * Kept for init like the auth listener; only adapters whose config lists "PAY" receive it.
	 */
	public void setPayListener(Activity a, PayListener l)
	{
		mPayListener = l;
		updateProxyPayListeners(a, l);
	}

	private void updateProxyPayListeners(Activity activity, PayListener l)
	{
		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			SDKProxyInterface proxy = entry.getValue();
			JSONObject sdkCfg = vendorCfgs.get(proxy.getSDKName()).sdkCfg;
			if(hasAbility(sdkCfg, "PAY"))
			{
				Log.d(TAG, "setup auth Listener " + proxy.getSDKName());
				proxy.setPayListener(activity, l);
			}
		}
	}

	public void setExitListener(Activity activity, ExitListener l)
	{
		mExitListener = l;
		updateProxyExitListeners(activity, l);
	}

	/**
	 * The exit listener goes to every adapter, whatever abilities its config lists.
	 */
	private void updateProxyExitListeners(Activity activity, ExitListener l)
	{

		for (Map.Entry<String, SDKProxyInterface> entry : proxies.entrySet()) {
			entry.getValue().setExitListener(activity, l);
		}

	}

	public ArrayList<String> getSDKByAbility(String ability)
	{
		ArrayList<String> result = new ArrayList<String>();
		// An entry without an "ability" array is skipped. A null element ends the scan and
		// returns the names gathered so far. Order follows the HashMap, not the config file.
		try {
			for (Map.Entry<String, ProxyCfg> entry : vendorCfgs.entrySet()) {
				JSONObject sdkCfg = entry.getValue().sdkCfg;
				JSONArray abs = sdkCfg.optJSONArray("ability");
				if (abs == null) {
					continue;
				}
				for(int i=0; i<abs.length(); i++)
				{
					if(abs.getString(i).equals(ability)) {
						result.add(entry.getKey());
					}
				}
			}
		} catch (JSONException e) {

		}

		return result;
	}

	/**
	 * Collects every recorded config entry under its key, including entries that have no adapter
	 * class.
	 */
	public JSONObject getSDKInfos()
	{
		JSONObject info = new JSONObject();
		Iterator it = vendorCfgs.keySet().iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			try {
				info.put(key, vendorCfgs.get(key).sdkCfg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * These action calls are ignored when no adapter is registered under the given name.
	 */
	public void login(String sdk, Activity a, JSONObject params)
	{
		SDKProxyInterface proxy = proxies.get(sdk);
		if (proxy != null) {
			proxy.login(a, params);
		}
	}

	public void logout(String sdk, Activity a, JSONObject params)
	{
		SDKProxyInterface proxy = proxies.get(sdk);
		if (proxy != null) {
			proxy.logout(a, params);
		}
	}

	public void pay(String sdk, Activity activity, String payInfo, JSONObject roleInfo) {
		SDKProxyInterface proxy = proxies.get(sdk);
		if (proxy != null) {
			proxy.pay(activity, payInfo, roleInfo);
		}
	}

	public void exit(String sdk, Activity a)
	{
		SDKProxyInterface proxy = proxies.get(sdk);
		if (proxy != null) {
			proxy.exit(a);
		}
	}

	public void setPlayerInfo(String sdk, Activity a, String infoType, JSONObject roleInfo) {
		SDKProxyInterface proxy = proxies.get(sdk);
		if (proxy != null) {
			proxy.setPlayerInfo(a, infoType, roleInfo);
		}
	}

	/**
	 * Example: an adapter with call id 2606 and request code 3 starts the activity with 26063,
	 * which onActivityResult splits back into 2606 and 3.
	 */
	public void startActivityForResult(Activity a, String sdkName, Intent intent, int requestCode)
	{
		int callId  = getCallActivityId(sdkName);
		a.startActivityForResult(intent, callId * 10 + requestCode);
	}

	public SDKProxyInterface getSDKAdatper(String sdkName)
	{
		return proxies.get(sdkName);
	}

	public boolean isInitCalled() {
		return initCalled;
	}

	/**
	 * MAIN_ACTIVITY reads the top-level key "main_activity". Returns null when the key is missing.
	 */
	public String getConfig(SDKMetaConfig cfgType)
	{
		try {
			return _sdkConfig.getString(cfgType.toString().toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject getConfig() {
		return _sdkConfig;
	}

	public void jsonAsyncCall(String sdkName, String clz, int session, String name, byte[] msg)
	{
		SDKProxyInterface proxy = proxies.get(sdkName);
		if (proxy != null) {
			proxy.jsonAsyncCall(clz, session, name, msg);
		}
	}

	public String jsonSyncCall(String sdkName, String clz, String name, byte[] msg)
	{
		SDKProxyInterface proxy = proxies.get(sdkName);
		if (proxy != null) {
			return proxy.jsonSyncCall(clz, name, msg);
		}
		return null;
	}

	public void jsonCast(String sdkName, String clz, String name, byte[] msg)
	{
		SDKProxyInterface proxy = proxies.get(sdkName);
		if (proxy != null) {
			proxy.jsonCast(clz, name, msg);
		}
	}

	private int getCallActivityId(String proxyName)
	{
		// The lookup uses the same key as vendorCfgs, so the name must be one recorded by init.
		ProxyCfg vcfg = vendorCfgs.get(proxyName);
		return vcfg.callId;
	}

	private String getProxyNameByCallId(int callId)
	{
		// Linear search over all entries. Returns null when no entry has this id, which sends the
		// result to every adapter.
		for (Map.Entry<String, ProxyCfg> entry : vendorCfgs.entrySet()) {
			ProxyCfg vcfg = entry.getValue();
			if(vcfg.callId == callId) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Reads the whole asset in 4096-byte chunks and decodes it with the platform default charset.
	 * Returns null when the file cannot be read or is not a JSON object, and init reports both
	 * cases as "SDKConfigFile not Found".
	 */
	private JSONObject loadSDKConfig(AssetManager assetsManager, String path)
	{
		InputStream is = null;
		try {
			is = assetsManager.open(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				bos.write(chunk, 0, n);
			}
			byte[] buf = bos.toByteArray();
			is.close();
			String cfgContent = new String(buf);
			return new JSONObject(cfgContent);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the entry's "ability" array holds the exact string. A missing array yields
	 * false.
	 */
	private boolean hasAbility(JSONObject sdkCfg, String ability)
	{
		try {
			JSONArray allAbility = sdkCfg.getJSONArray("ability");
			for(int i=0; i<allAbility.length(); i++)
			{
				if(allAbility.getString(i).equals(ability))
				{
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Receives each adapter's init result under the name the adapter reports. Every result
	 * triggers checkInitedResult, which stays silent until the count is complete.
	 */
	private InitListener checkInitResultListener = new InitListener() {
		@Override
		public void onInitSuccess(String proxyName) {
			Log.d(TAG, "init succ: " + proxyName);
			proxyInited.put(proxyName, true);
			checkInitedResult();
		}

		@Override
		public void onInitFailure(String proxyName, String msg) {
			proxyInited.put(proxyName, false);
			// The reported name is used to find the adapter so that its class name can be logged.
			SDKProxyInterface proxiInst = proxies.get(proxyName);
			String name =  proxiInst.getClass().getSimpleName();
			Log.d(TAG, "init failed " + name);
			checkInitedResult();
		}
	};

	private void recheckInit(Activity activity, SDKDelegate callback) {
		if (_sdkConfig == null) {
			sdkListener.onInitFailure(CHANNEL_ALL, "SDKConfigFile not Found");
			return;
		}
		// Once every adapter has reported, failed ones are removed from proxyInited and
		// initialised again, so their new results complete the count and trigger a fresh report.
		// If some adapters are still pending, a failure is sent instead.
		if (proxyInited.size() == proxies.size()) {
			HashMap<String, SDKProxyInterface> failed = new HashMap<String, SDKProxyInterface>();
			for (Map.Entry<String, Boolean> entry : proxyInited.entrySet()) {
				if (!entry.getValue().booleanValue()) {
					failed.put(entry.getKey(), proxies.get(entry.getKey()));
				}
			}
			if (failed.size() == 0) {
				sdkListener.onInitSuccess(CHANNEL_ALL);
			} else {
				for (Map.Entry<String, SDKProxyInterface> entry : failed.entrySet()) {
					proxyInited.remove(entry.getKey());
				}
				for (Map.Entry<String, SDKProxyInterface> entry : failed.entrySet()) {
					SDKProxyInterface proxy = entry.getValue();
					JSONObject meta = vendorCfgs.get(proxy.getSDKName()).sdkCfg.optJSONObject("meta");
					proxy.init(activity, meta, checkInitResultListener, callback);
				}
			}
		} else {
			sdkListener.onInitFailure(CHANNEL_ALL, "init recheck error");
		}
	}

	private void checkInitedResult()
	{
		// proxyInited is keyed by name, so an adapter that reports twice does not raise the count.
		// Example: A fails, B succeeds, C fails, giving the message "Error SDK A,C," in HashMap
		// order.
		if(proxyInited.size() == proxies.size())
		{
			boolean allSucc = true;
			String errProxy = "";
			for (Map.Entry<String, Boolean> entry : proxyInited.entrySet()) {
				if(!entry.getValue()) {
					errProxy += entry.getKey() + ",";
				}
				allSucc &= entry.getValue().booleanValue();
			}

			if(allSucc)
			{
				sdkListener.onInitSuccess(CHANNEL_ALL);
			} else {
				sdkListener.onInitFailure(CHANNEL_ALL, "Error SDK " + errProxy);
			}
		}
	}
}
