/*
 * Stands in for a plugin activity inside a host Activity. setup reads the host's own APK package
 * info to pick the activity class and its theme, onCreate loads that class with the host class
 * loader, and each later lifecycle and input callback is forwarded to the created IProxyActivity.
 * Resources, assets and the class loader are taken from the host context, and a theme is built
 * from the host theme with the activity's style applied on top. setup must run before onCreate,
 * because onCreate needs the class name and class loader that setup stores; onKeyDown, onKeyUp,
 * dispatchKeyEvent and onConfigurationChanged call the delegate without a null check, so they need
 * onCreate to have succeeded.
 */
package cn.dallevan.base.activity.proxy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.dallevan.base.log.LogHelper;

public class PluginActivityProxy implements IProxyBridge {
    private static final String TAG = "c";
    private Activity hostActivity;
    private Context hostContext;
    private ClassLoader pluginClassLoader;
    private AssetManager pluginAssets;
    private Resources pluginResources;
    private Resources.Theme pluginTheme;
    private PackageInfo packageInfo;
    private ActivityInfo activityInfo;
    private IProxyActivity proxyActivity;
    private MenuInflater menuInflater;

    private String activityClassName;

    public PluginActivityProxy(Activity activity) {
        attach(activity);
    }


    /**
     * Returns false, storing nothing, when no host activity is attached. A null activityName is
     * allowed: resolveActivityInfo then falls back to the first activity listed in the package.
     */
    public boolean setup(String packakgeName, String activityName) {
        hostContext = hostActivity;
        if (hostContext == null) {
            return false;
        }
        activityClassName = activityName;

        pluginAssets = hostContext.getAssets();
        pluginResources = hostContext.getResources();
        pluginClassLoader = hostContext.getClassLoader();

        // Order matters: createTheme needs the activityInfo chosen by resolveActivityInfo and the
        // resources set just above.
        resolveActivityInfo();
        createTheme();
        return true;
    }

    @TargetApi(14)
    private void resolveActivityInfo() {
        packageInfo = loadPackageInfo(hostContext);
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            if (activityClassName == null) {
                activityClassName = packageInfo.activities[0].name;
            }

            // Resolve the actual theme for the activity
            int defaultTheme = packageInfo.applicationInfo.theme;
            // There is no break, so if more than one entry has the same name, the last one is
            // kept.
            for (ActivityInfo a : packageInfo.activities) {
                if (a.name.equals(activityClassName)) {
                    activityInfo = a;

                    if (activityInfo.theme == 0) {
                        if (defaultTheme != 0) {
                            // If the activity doesn't define a theme, use the
                            // application theme
                            activityInfo.theme = defaultTheme;
                        } else {
                            // If the application doesn't define a theme, use a
                            // default one
                            if (android.os.Build.VERSION.SDK_INT >= 14) {
                                activityInfo.theme = android.R.style.Theme_DeviceDefault;
                            } else {
                                activityInfo.theme = android.R.style.Theme;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early while activityInfo is unset, leaving pluginTheme null. A positive theme id is
     * first set on the host so the host's own theme reflects it; the plugin theme then copies the
     * host theme and applies the activity style with force set to true, so the style's attributes
     * replace the copied ones. Any exception is only logged, which can leave pluginTheme null or
     * only partly built.
     */
    private void createTheme() {
        if (activityInfo == null) {
            return;
        }
        try {
            if (activityInfo.theme > 0) {
                hostActivity.setTheme(activityInfo.theme);
            }

            Resources.Theme superTheme = hostActivity.getTheme();
            pluginTheme = pluginResources.newTheme();
            pluginTheme.setTo(superTheme);
            pluginTheme.applyStyle(activityInfo.theme, true);

        } catch (Exception ex) {
            Log.w(TAG, "createTheme-error when create theme");
        }
    }

    /**
     * Loads the class named by activityClassName through getClassLoader, creates it with its
     * public no-argument constructor, casts it to IProxyActivity and attaches the host before
     * forwarding onCreate. Any failure, such as a missing class, a class that is not an
     * IProxyActivity or an exception from its own onCreate, is logged and finishes the host
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Class<?> clazz = getClassLoader().loadClass(activityClassName);
            proxyActivity = (IProxyActivity) clazz.getConstructor().newInstance();
            proxyActivity.attach(hostActivity);
            proxyActivity.onCreate(savedInstanceState);
        } catch (Exception e) {
            String msg = String.format("创建Activity: %s 失败", activityClassName);
            LogHelper.e(TAG, "onCreate, " + msg + ", err:" + e);
            hostActivity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyUp(keyCode, event);
    }

    /**
     * The resources are updated with the new configuration before the delegate is told, so lookups
     * made inside its handler already see the new values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = pluginResources.getDisplayMetrics();
        pluginResources.updateConfiguration(newConfig, metrics);
        proxyActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxyActivity.dispatchKeyEvent(event);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This and every forward below it do nothing, or return false, while no delegate has been
        // created.
        if (this.proxyActivity != null) {
            this.proxyActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (this.proxyActivity != null) {
            this.proxyActivity.onNewIntent(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onResume();
        }
    }

    /**
     * Both inflaters are built on the host context, not on the plugin theme or resources held in
     * this object.
     */
    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(hostContext);
    }

    /**
     * Created on the first call and reused on later calls.
     */
    public MenuInflater getMenuInflater() {
        if (null == menuInflater) {
            menuInflater = new MenuInflater(hostContext);
        }
        return menuInflater;
    }

    public ClassLoader getClassLoader() {
        return pluginClassLoader;
    }

    public Resources getResources() {
        return this.pluginResources;
    }

    public AssetManager getAssets() {
        return this.pluginAssets;
    }

    public Resources.Theme getTheme() {
        return this.pluginTheme;
    }

    public Context getContext() {
        return hostContext;
    }

    /**
     * Returns null when the name is null or empty, or when the package cannot be found; only the
     * second case is logged.
     */
    private Context createPluginContext(String packageName) {
        if (null != packageName && packageName.length() > 0) {
            Application app = hostActivity.getApplication();
            try {
                // 7 = CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY | CONTEXT_RESTRICTED
                return app.createPackageContext(packageName, 7);
            } catch (PackageManager.NameNotFoundException e) {
                String msg = String.format("创建pkg: %s 上下文失败", packageName);
                LogHelper.e(TAG, "getPluginContext, msg:" + msg + ", err:" + e);
            }
        }

        return null;
    }

    /**
     * Parses the host's own installed APK at sourceDir with GET_ACTIVITIES, so the activity list
     * comes from the host package itself.
     */
    private PackageInfo loadPackageInfo(Context hostContext) {
        String apkPath = hostContext.getApplicationInfo().sourceDir;

        return hostContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }

    @Override
    public void onStart() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onStart();
        }
    }

    /**
     * Stores the host only; hostContext is not updated until setup runs again.
     */
    @Override
    public void attach(Activity proxyActivity) {
        hostActivity = proxyActivity;
    }

    @Override
    public void onRestart() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onRestart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.proxyActivity != null) {
            this.proxyActivity.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.proxyActivity != null)
            this.proxyActivity.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        if (this.proxyActivity != null)
            this.proxyActivity.onRestoreInstanceState(outState);
    }

    /**
     * Returns false when no delegate exists, so the event counts as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (proxyActivity != null) {
            return proxyActivity.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (this.proxyActivity != null)
            this.proxyActivity.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.proxyActivity != null)
            this.proxyActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (this.proxyActivity != null) {
            this.proxyActivity.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (proxyActivity != null) {
            return proxyActivity.onCreateOptionsMenu(menu);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (proxyActivity != null) {
            return proxyActivity.onOptionsItemSelected(item);
        }
        return false;
    }
}
