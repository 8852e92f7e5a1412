/*
 * Static entry point for the browser. open packs the URL, injection and option strings into a
 * Bundle. It then either shows a BrowserDialogFragment on the given activity or starts
 * LanviLorViewActivity with the same Bundle. close, isOpened and capture act on the instance that
 * BrowserDialogFragment tracks as showing.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.torbenix.fenvevio.LanviLorViewActivity;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class BrowserOpener {
    public static final String KEY_USE_FRAGMENT = "useFragment";

    public static void open(Activity activity, String url, String injection, String option) throws Exception {
        // Only a fragment already shown counts, and the call then returns without opening
        // anything.
        if (BrowserDialogFragment.getShowingInstance() != null) {
            Log.w("FenveVio", "should not open two webview in the same time");
            return;
        }
        // An option string that is not valid JSON throws out of open. A missing use_fragment reads
        // as false, which takes the activity path.
        JSONObject optionObj = new JSONObject(option);
        boolean useFragment = optionObj.optBoolean("use_fragment");
        LogUtil.i("useFragment: " + useFragment);
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("injection", injection);
        arguments.putString("option", option);
        arguments.putBoolean("useFragment", useFragment);
        if (useFragment) {
            BrowserDialogFragment fragment = new BrowserDialogFragment();
            fragment.setArguments(arguments);
            fragment.show(activity.getFragmentManager(), "Browser DialogFragment");
            return;
        }
        LanviLorViewActivity.start(activity, arguments);
    }

    public static void close() {
        BrowserDialogFragment fragment = BrowserDialogFragment.getShowingInstance();
        if (fragment != null) {
            // dismiss ends in onDismiss, which destroys the webview and clears the tracked
            // instance.
            fragment.dismiss();
        }
    }

    public static boolean isOpened() {
        return BrowserDialogFragment.getShowingInstance() != null;
    }

    public static Bitmap capture() {
        boolean opened = isOpened();
        if (opened) {
            return BrowserDialogFragment.getShowingInstance().capture();
        }
        return null;
    }
}
