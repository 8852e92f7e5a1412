/*
 * Hosts the in-app browser as a dialog fragment inside its own activity. start packs the caller's
 * bundle into the launch intent. onCreate reads url, injection and option from that intent and
 * applies a screen orientation chosen from the option JSON. On first creation only, it shows
 * BrowserDialogFragment with those three values. The remaining lifecycle methods only log.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.browser.BrowserDialogFragment;

import org.json.JSONObject;

public class LanviLorViewActivity extends Activity {
    static final String TAG = "FENVEVIO_WEB";

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance instead of stacking a new one, and that
     * instance then receives onNewIntent; NO_ANIMATION suppresses the transition.
     */
    public static void start(Activity activity, Bundle params) {
        Intent intent = new Intent();
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.setFlags(flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName(activity, LanviLorViewActivity.class.getName());
        intent.putExtras(params);
        activity.startActivity(intent);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getExtras().getString("url"));
        bundle.putString("injection", getIntent().getExtras().getString("injection"));
        bundle.putString("option", getIntent().getExtras().getString("option"));
        String option = getIntent().getExtras().getString("option");
        try {
			JSONObject jsonOption = new JSONObject(option);
            Log.d("fenvevio", "ejoy web view activity parse injection ok");

            // The value is lowercased, so "Landscape" picks SENSOR_LANDSCAPE. "all" and "sensor"
            // let the sensor choose freely, and an unknown value or a missing key uses BEHIND,
            // matching the activity beneath.
            if (jsonOption.has("screen_orientation")) {
                String screenDir = jsonOption.getString("screen_orientation").toLowerCase();
                if (screenDir.equals("all")
                        || screenDir.equals("sensor")
                        ) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (screenDir.equals("portrait")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (screenDir.equals("landscape")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            }
		} catch (Exception e) {
			// A null or malformed option lands here and leaves the orientation unchanged; the
			// fragment is still shown.
			e.printStackTrace();
            Log.d("fenvevio", "ejoy web view activity parse injection error "+option);
		}

		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only when there is no saved state.
		if (savedInstanceState == null) {
			BrowserDialogFragment webviewFragment = new BrowserDialogFragment();
			webviewFragment.setArguments(bundle);
			webviewFragment.show(getFragmentManager(), "Browser DialogFragment");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        Log.i(TAG, "onStart");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.i(TAG, "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        Log.i(TAG, "onRestart");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        Log.i(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
        Log.i(TAG, "onStop");
	}
	
	/**
	 * On reuse through start this only logs; the shown fragment keeps the arguments it was created
	 * with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
        Log.i(TAG, "onResume");
    }
}
