/*
 * Adapts an IPermissionRequestBridge to both IPermissionRequest and IProxyBridge, forwarding every
 * call to the wrapped bridge. Permission requests are passed on after the parameters are copied.
 * The caller's PermissionResultCallBack is wrapped in a PermissionResultCallbackBridge that relays
 * each event. Every Activity lifecycle, input, menu, window and permission-result call goes to the
 * bridge unchanged, and the bridge's return value is passed back, so the bridge sees the hosting
 * Activity's events as they arrive.
 */
package cn.dallevan.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.dallevan.base.activity.proxy.IProxyBridge;
import cn.dallevan.base.param.SDKParams;

import java.util.Iterator;
import java.util.Map;

/**
 * 权限申请的桥接适配器
 */
public class PermissionRequestAdapter implements IProxyBridge, IPermissionRequest {

    /**
     * Set once in the constructor; every method here dereferences it.
     */
    private IPermissionRequestBridge bridge;
    /**
     * The last Activity given to setRealActivity, stored before the bridge receives it.
     */
    private Activity activity;

    public PermissionRequestAdapter(IPermissionRequestBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void requestPermissionsForResult(final String[] permissions, final PermissionResultCallBack callback, SDKParams params) {
        // Entries are copied one by one into a new SDKParams, so the bridge gets its own container
        // rather than the caller's; a null params stays null.
        SDKParams sdkParams = null;
        if (params != null) {
            sdkParams = new SDKParams();
            Iterator<Map.Entry<String, Object>> iterator = params.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                sdkParams.put(next.getKey(), next.getValue());
            }
        }
        // The caller's callback type is not passed directly; this anonymous
        // PermissionResultCallbackBridge relays onGranted, onDenied and finished to it one-to-one,
        // including the result Bundle.
        bridge.requestPermissionsForResult(permissions, new PermissionResultCallbackBridge() {
            @Override
            public void onGranted(String permission) {
                callback.onGranted(permission);
            }

            @Override
            public void onDenied(String permission) {
                callback.onDenied(permission);
            }

            @Override
            public void finished(Bundle bundle) {
                callback.finished(bundle);
            }
        }, sdkParams);
    }

    @Override
    public boolean hasPermission(String permission) {
        return bridge.hasPermission(permission);
    }

    @Override
    public void setRealActivity(Activity activity) {
        // The Activity is recorded here first and then handed to the bridge.
        this.activity = activity;
        bridge.setRealActivity(activity);
    }

    // 代理的生命周期
    @Override
    public void onCreate(Bundle savedIntanceStatus) {
        // Lifecycle calls from here down pass their arguments on unchanged and return whatever the
        // bridge returns; the adapter adds no handling of its own.
        bridge.onCreate(savedIntanceStatus);
    }

    @Override
    public void onStart() {
        bridge.onStart();
    }

    @Override
    public void attach(Activity activity) {
        bridge.attach(activity);
    }

    @Override
    public void onRestart() {
        bridge.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        bridge.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        bridge.onResume();
    }

    @Override
    public void onPause() {
        bridge.onPause();
    }

    @Override
    public void onStop() {
        bridge.onStop();
    }

    @Override
    public void onDestroy() {
        bridge.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        bridge.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        bridge.onNewIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        bridge.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whether the touch event counts as consumed is decided entirely by the bridge.
        return bridge.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        bridge.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return bridge.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return bridge.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        bridge.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return bridge.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return bridge.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        bridge.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        bridge.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return bridge.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The system's permission result reaches the bridge with the same request code, permission
        // names and grant codes, passed as the same arrays.
        bridge.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
