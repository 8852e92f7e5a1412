/*
 * Implements every hook of IActivityLifeCycle with an empty body, from onCreate through
 * onActivityResult, including permission results, saved state, configuration changes and new
 * intents.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;

/**
 * An IActivityLifeCycle that does nothing; subclasses override the hooks they need.
 */
public class ActivityLifeCycleAdapter implements IActivityLifeCycle {
    @Override
    public void onCreate(Activity act) {
    }

    /**
     * The only hook without an Activity argument, so an override has just the request code,
     * permissions and grant results to work with.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity act) {
    }

    @Override
    public void onStart(Activity act) {
    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void onResume(Activity act) {
    }

    @Override
    public void onStop(Activity act) {
    }

    @Override
    public void onDestroy(Activity act) {
    }

    /**
     * An empty body adds nothing to the bundle the state is saved into.
     */
    @Override
    public void onSaveInstanceState(Activity act, Bundle paramBundle) {
    }

    @Override
    public void onConfigurationChanged(Activity act, Configuration paramConfiguration) {
    }

    @Override
    public void onNewIntent(Activity act, Intent paramIntent) {
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent paramIntent) {
    }
}
