package cn.dallevan.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Callbacks that mirror the Android Activity lifecycle, so a component can be notified of each
 * stage of a host activity. Every method except onRequestPermissionsResult receives the activity,
 * so an implementation that needs it there must keep it from an earlier call such as onCreate.
 */
public abstract interface IActivityLifeCycle
{
    public abstract void onCreate(Activity act);
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    public abstract void onRestart(Activity act);
    public abstract void onStart(Activity act);
    public abstract void onPause(Activity act);
    public abstract void onResume(Activity act);
    public abstract void onStop(Activity act);
    public abstract void onDestroy(Activity act);
    public abstract void onSaveInstanceState(Activity act, Bundle paramBundle);
    public abstract void onConfigurationChanged(Activity act, Configuration paramConfiguration);
    public abstract void onNewIntent(Activity act, Intent paramIntent);
    public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent paramIntent);
}
