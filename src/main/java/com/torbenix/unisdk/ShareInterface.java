package com.torbenix.unisdk;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Implemented by adapters that can share; results come back through ShareCallback.
 */
public interface ShareInterface
{
	boolean isShareSupport(String platform);

	void share(Activity activity, String platform, JSONObject configs, byte[] binaryData, ShareCallback shareCallback);

	void invite(Activity activity, String platform, JSONObject configs, ShareCallback shareCallback);

	interface ShareCallback
	{
		void onSuccess(JSONObject data);

		void onCancel();

		void onError(int code, String msg);
	}
}
