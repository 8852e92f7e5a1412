/*
 * Contract for an object that handles an activity's work on its behalf. The host activity passes
 * it the activity through setRealActivity and attach, then forwards its lifecycle, input, menu,
 * window and saved-state callbacks. The same object checks and requests permissions, reporting
 * through PermissionResultCallbackBridge, and receives the system's permission results from the
 * host.
 */
package cn.dallevan.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.dallevan.base.param.SDKParams;

public interface IPermissionRequestBridge {

	void setRealActivity(Activity activity);

    void attach(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent intent);

    void onDestroy();

    boolean dispatchKeyEvent(KeyEvent ev);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onBackPressed();

    void onWindowAttributesChanged(WindowManager.LayoutParams params);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onTouchEvent(MotionEvent event);

    boolean onOptionsItemSelected(MenuItem item);

    boolean hasPermission(String permission);

    void requestPermissionsForResult(String[] permissions, PermissionResultCallbackBridge callback, SDKParams sdkParams);

    /**
     * The system delivers runtime permission results only from API 23, hence the TargetApi mark;
     * the host passes its arguments through unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
