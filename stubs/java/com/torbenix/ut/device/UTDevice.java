// Stand-in for the UTDID device-id library (repackaged here as com.torbenix.ut.device), which
// cannot be had. Like the library, it makes a random device id once and keeps it, here in
// SharedPreferences.
package com.torbenix.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
    private static final String PREF_FILE = "ut_device";
    private static final String KEY_UTDID = "utdid";

    /**
     * The same 24-character id on every call, until the app's data is cleared.
     */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String utdid = pref.getString(KEY_UTDID, null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            pref.edit().putString(KEY_UTDID, utdid).commit();
        }
        return utdid;
    }
}
