/*
 * Offers two named IPref stores, each backed by its own preferences file, plus static generic get
 * and put on a third file named after the app package. The generic methods choose the typed
 * SharedPreferences call from the runtime class of the value or default. Every call looks up the
 * preferences file again through the application context.
 */
package cn.dallevan.base.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.dallevan.base.utils.AppContextHelper;

public class Prefs
{
    /**
     * Use the name as it stands; callers refer to it by this spelling.
     */
    public static final IPref RESERVERD = new BasePref() {

        @Override
        public SharedPreferences target()
        {
            return getSharePreferences("cn.dallevan.pref");
        }
    };

    public static final IPref OF_VER = new BasePref() {
        @Override
        public SharedPreferences target()
        {
            return getSharePreferences("cn.dallevan.pref.ver");
        }
    };

    private static SharedPreferences getSharePreferences(String name)
    {
        // 0 is MODE_PRIVATE; from API 11 MODE_MULTI_PROCESS is used so other processes reload the
        // file.
        int mode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mode = Context.MODE_MULTI_PROCESS;
        }
        return AppContextHelper.appContext().getSharedPreferences(name, mode);
    }

    public static final <T> T get(String key, T defaultValue)
    {
        // Uses a file named after the package, separate from the two named stores.
        SharedPreferences sp = getSharePreferences(AppContextHelper.appContext().getPackageName());
        // The branch follows the default's runtime class: get("k", 5) takes the Integer path; a
        // null default or a Float skips every branch and returns null without reading.
        if (defaultValue instanceof String)
        {
            return (T) sp.getString(key, String.valueOf(defaultValue));
        }
        if (defaultValue instanceof Boolean)
        {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        }
        if (defaultValue instanceof Long)
        {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        }
        if (defaultValue instanceof Integer)
        {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        }
        return null;
    }

    public static final <T> void put(String key, T value)
    {
        SharedPreferences.Editor editor = getSharePreferences(AppContextHelper.appContext().getPackageName()).edit();
        // A null or unsupported value such as Float matches no branch, so nothing is written
        // though commit still runs.
        if (value instanceof String)
        {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        editor.commit();
    }
}
