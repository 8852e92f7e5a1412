/*
 * Application class that runs the ChannelApplication setup and then installs MultiDex through
 * reflection, so the code needs no compile-time reference to the multidex library.
 */
package com.torbenix.fenvevio;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import cn.dallevan.mi.ChannelApplication;

public class FenveVioApplication extends ChannelApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Any failure, Errors included, is printed and startup continues without MultiDex.
		try {
			multiDexInstall(base);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void multiDexInstall(Context base) {
		try {
			Class<?> klass = Class.forName("android.support.multidex.MultiDex");
			Method install = klass.getDeclaredMethod("install", Context.class);
			install.invoke(null, base);
		} catch (Exception e) {
			Log.w("FenveVioApplication", "multiDexInstall error=" + e.getMessage());
		}
	}
}
