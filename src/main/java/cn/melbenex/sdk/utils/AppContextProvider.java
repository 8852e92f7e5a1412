package cn.melbenex.sdk.utils;

import android.content.Context;

/**
 * Keeps the application context the SDK was created with; null before XDataSdkImpl.onCreate.
 */
public class AppContextProvider {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
