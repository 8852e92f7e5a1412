/*
 * Runs a runtime permission request on behalf of GrantManager. It reads the permission list and
 * request code from the intent that started it and asks the system through ActivityCompat. It then
 * hands the answer to GrantManager.onRequestPermissionsResult under that code and closes itself.
 * Missing or empty extras, or any exception while reading them, make it finish without asking.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class GrantActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
	}

	/**
	 * Handles an intent delivered to an already running instance. It applies the same checks and
	 * request as parseIntent, but reads the new intent instead of getIntent().
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent == null){
			finish();
			return;
		}
		try {
			ArrayList<String> permissions = intent.getStringArrayListExtra(GrantManager.REQUEST_PREMISSIONS);
			int requestCode = intent.getIntExtra(GrantManager.REQUEST_CODE, -1);
			// -1 is the getIntExtra fallback, so it marks a missing code; GrantManager only hands
			// out codes 0 to 300.
			if ((permissions == null || permissions.size() == 0) || requestCode == -1)
			{
				finish();
				return;
			}
			String[] temps = new String[permissions.size()];
			for (int index = 0; index < permissions.size(); index++){
				temps[index] = permissions.get(index);
			}
			ActivityCompat.requestPermissions(this, temps, requestCode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent == null){
			finish();
			return;
		}
		try {
			ArrayList<String> permissions = intent.getStringArrayListExtra(GrantManager.REQUEST_PREMISSIONS);
			int requestCode = intent.getIntExtra(GrantManager.REQUEST_CODE, -1);
			if ((permissions == null || permissions.size() == 0) || requestCode == -1)
			{
				finish();
				return;
			}
			String[] temps = new String[permissions.size()];
			for (int index = 0; index < permissions.size(); index++){
				temps[index] = permissions.get(index);
			}

            ActivityCompat.requestPermissions(this, temps, requestCode);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The activity is passed along so GrantManager can read the rationale flag for each denied
		// permission.
		GrantManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
