// Stand-in for the Egret native player (org.egret.egretnativeandroid.EgretNativeAndroid). There is
// no game engine on the host: it keeps the interfaces the app registers, lets a test or launcher
// call them as the game's JavaScript would (callFromJs), and prints and keeps what the app sends
// to JavaScript.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

	public static class Config {
		public boolean showFPS;
		public int fpsLogTime;
		public boolean disableNativeRender;
		public boolean clearCache;
		public long loadingTimeout;
	}

	public final Config config = new Config();

	private final Context context;
	private final Map<String, INativeInterface> interfaces = new HashMap<String, INativeInterface>();
	private final List<String[]> jsCalls = Collections.synchronizedList(new ArrayList<String[]>());
	private FrameLayout rootFrameLayout;
	private String url;
	private boolean exitGameCalled;

	public EgretNativeAndroid(Context context) {
		this.context = context;
	}

	public boolean checkGlEsVersion() {
		return true;
	}

	public boolean initialize(String url) {
		this.url = url;
		rootFrameLayout = new FrameLayout(context);
		return true;
	}

	public FrameLayout getRootFrameLayout() {
		return rootFrameLayout;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void exitGame() {
		System.out.println("[egret] exitGame");
		exitGameCalled = true;
	}

	public void setExternalInterface(String name, INativeInterface callback) {
		interfaces.put(name, callback);
	}

	public void callExternalInterface(String name, String value) {
		System.out.println("[to JS] " + name + ": " + value);
		jsCalls.add(new String[] {name, value});
	}

	// ---- host side: what the game's JavaScript would do, and what it got ----

	/**
	 * Calls the interface registered under name as the game's JavaScript would. Returns false when
	 * none is registered under that name.
	 */
	public boolean callFromJs(String name, String arg) {
		INativeInterface callback = interfaces.get(name);
		if (callback == null) {
			return false;
		}
		callback.callback(arg);
		return true;
	}

	/** The calls made to JavaScript so far, each as {name, value}. */
	public List<String[]> jsCalls() {
		synchronized (jsCalls) {
			return new ArrayList<String[]>(jsCalls);
		}
	}

	/** The url given to initialize, or null before it. */
	public String getUrl() {
		return url;
	}

	public boolean isExitGameCalled() {
		return exitGameCalled;
	}
}
