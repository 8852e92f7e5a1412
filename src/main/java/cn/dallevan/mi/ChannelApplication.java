/*
 * Runs the parent's setup, then initializes the Xiaomi game SDK with the app ID and key read from
 * the manifest meta-data entries MI_APPID_STRING and MI_APP_KEY_STRING. Any exception is logged as
 * a warning and does not stop start-up; missing meta-data, which leaves the bundle null, is one
 * such case.
 */
package cn.dallevan.mi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.unisdk.push.VendorApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

public class ChannelApplication extends VendorApplication {
	private static final String TAG = "ChannelApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		try
		{
			Bundle bundle = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData;
			final String mAppId =  bundle.getString("MI_APPID_STRING");
			final String mAppKey =  bundle.getString("MI_APP_KEY_STRING");
			
			MiAppInfo appInfo = new MiAppInfo();
			appInfo.setAppId(mAppId);
			appInfo.setAppKey(mAppKey);
			// The listener only logs when initialization finishes; the splash-end callback does
			// nothing.
			MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
				@Override
				public void onMiSplashEnd() {
				}
				
				@Override
				public void finishInitProcess(List<String> messages, int statusCode) {
					Log.d(TAG, "finishInitProcess!");
				}
			});
		}
		catch (Exception e)
		{
			Log.w(TAG, "Exception=" + e.getMessage());
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
