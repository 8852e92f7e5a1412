/*
 * Decides whether an activity's window covers the whole screen, which gates every cutout lookup.
 * getOrientation takes the activity's requested orientation if it is fixed, and otherwise derives
 * one from the configuration and the display rotation. isFullScreen then compares the visible
 * display frame against the screen edge chosen by that orientation. Only the four fixed
 * orientations are ever produced or checked.
 */
package com.torbenix.fenvevio.cutout.utils;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    private static final String TAG = "ScreenUtil";

    // get screen orientation of activity's window
    public static int getOrientation(Activity activity) {
        // getRequestedOrientation() base.
        int requestedOrientation = activity.getRequestedOrientation();
        // Only the four fixed orientations are taken as is. Values such as sensor or unspecified
        // fall through to the computed case.
        if (isRequestOrientationRecognized(requestedOrientation)) {
            return requestedOrientation;
        }

        // if getRequestedOrientation() returns unspecified, then
        // calculate by getResources().getConfiguration().orientation and
        // getWindowManager().getDefaultDisplay().getRotation()

        Configuration configuration = activity.getResources().getConfiguration();
        int orientation = configuration.orientation;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // we can get the following result
        // = portrait, rotation 0 return 1
        // = portrait, rotation 180 return 9
        // = portrait, rotation 90 return 9
        // = portrait, rotation 270 return 9
        // = land, rotation 0 return 8
        // = land, rotation 180 return 8
        // = land, rotation 90 return 0
        // = land, rotation 270 return 8

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return rotation == Surface.ROTATION_0
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            return rotation == Surface.ROTATION_90
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
    }

    private static boolean isRequestOrientationRecognized(int requestedOrientation) {
        switch (requestedOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return true;

            default:
                return false;
        }
    }

    /**
     * Example: a portrait window whose visible frame starts at top 0 counts as full screen, while
     * one pushed down by a 72-pixel top bar (top 72) does not.
     */
    public static boolean isFullScreen(Activity activity) {
        Rect appRect = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(appRect);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Service.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes system decoration areas and exists only from API 17. Older
        // devices fall back to getMetrics, which may exclude those areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Each orientation checks a different edge of the visible frame: left for landscape and
        // top for portrait. For the reversed ones, the check is whether the frame spans the full
        // real width or height. Example: reverse landscape on a screen 2340 pixels wide is full
        // screen only when right - left equals 2340.
        int activityOrientation = getOrientation(activity);
        boolean isFullScreen = false;
        switch (activityOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                isFullScreen = appRect.left == 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                isFullScreen = appRect.top == 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                isFullScreen = appRect.right == appRect.left + displayMetrics.widthPixels;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                isFullScreen = appRect.bottom == appRect.top + displayMetrics.heightPixels;
                break;
            // getOrientation returns only the four handled values, so this branch is not reached;
            // if it were, the result would stay false.
            default:
                break;
        }

        CutoutLog.d(TAG, "isFullScreen: " + isFullScreen);

        return isFullScreen;
    }
}
