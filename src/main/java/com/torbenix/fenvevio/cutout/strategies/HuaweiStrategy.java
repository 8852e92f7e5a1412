/*
 * Answers notch presence and size by calling the static hasNotchInScreen and getNotchSize methods
 * of HwNotchSizeUtil through reflection. The class is loaded with the activity's class loader, so
 * this class builds and runs even where that system class is absent. Any reflection failure is
 * logged and treated as no notch or a zero size.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.provider.Settings;

import com.torbenix.fenvevio.cutout.utils.CutoutLog;

import java.lang.reflect.Method;

public class HuaweiStrategy extends LocalCutoutStrategy {

    private static final int NOTCH_STATUS_DEFAULT = 0;

    /**
     * Any status other than NOTCH_STATUS_DEFAULT, including this value, makes hasNotchInScreen
     * report no notch.
     */
    private static final int NOTCH_STATUS_HIDE = 1;

    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        boolean hasNotch = false;
        int notchStatus = NOTCH_STATUS_DEFAULT;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            // Passing the Class object as the receiver works because the method is static, and a
            // static invoke ignores its receiver.
            hasNotch = (Boolean) hasNotchInScreen.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "hasNotchInScreen Exception");
        }
        if (hasNotch) {
            try {
                notchStatus = Settings.Secure.getInt(activity.getContentResolver(),
                        DISPLAY_NOTCH_STATUS, NOTCH_STATUS_DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                CutoutLog.w(getTag(), "get notch status failed:" + e.getMessage());
                notchStatus = NOTCH_STATUS_DEFAULT;
            }
        }

        return hasNotch && (notchStatus == NOTCH_STATUS_DEFAULT);
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        // Pair of zeros returned when the class or method cannot be reached. On success, the array
        // comes straight from the system call.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            CutoutLog.e(getTag(), "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CutoutLog.e(getTag(), "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "getNotchSize Exception");
        } catch (Throwable ex) {
        }

        return ret;
    }

    @Override
    public String getTag() {
        return "HuaweiStrategy";
    }
}
