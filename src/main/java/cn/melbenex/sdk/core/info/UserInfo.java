/*
 * Keeps the account fields in static state that update overwrites field by field from an
 * InitParam. It also makes a per-install uuid, kept in private SharedPreferences. Because the
 * fields are static, every instance's toJson reports the same values.
 */
package cn.melbenex.sdk.core.info;

import android.content.Context;
import android.content.SharedPreferences;

import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.AppContextProvider;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account as the game last gave it, and a uuid made once per install.
 */
public class UserInfo {
    private static final String PREF_FILE = "xdata_user";
    private static final String KEY_UUID = "uuid";

    private static String uuid;
    private static String accountId;
    private static String personId;
    private static String chUserType;
    private static String chUid;
    private static String ucid;

    /**
     * Null until the SDK has a context.
     */
    public static synchronized String getUuid() {
        Context context = AppContextProvider.getContext();
        // The uuid is loaded only once. While the context is null the method returns null and
        // tries again on the next call.
        if (uuid == null && context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            uuid = pref.getString(KEY_UUID, null);
            // On first run a random uuid is made and saved with apply. apply writes in the
            // background, so the value is returned before it reaches disk.
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                pref.edit().putString(KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static String getPersonId() {
        return personId;
    }

    public static String getChUserType() {
        return chUserType;
    }

    public static String getChUid() {
        return chUid;
    }

    public static String getUcid() {
        return ucid;
    }

    /**
     * A null field in param keeps the old value, so a later InitParam can carry only what changed.
     * No value can be cleared back to null this way.
     */
    public static void update(InitParam param) {
        if (param.accountId != null) accountId = param.accountId;
        if (param.personId != null) personId = param.personId;
        if (param.chUserType != null) chUserType = param.chUserType;
        if (param.chuid != null) chUid = param.chuid;
        if (param.ucId != null) ucid = param.ucId;
    }

    /**
     * The keys events carry account data under; unset values are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is how unset fields are left
            // out.
            json.put("accountId", accountId);
            json.put("personId", personId);
            json.put("ucid", ucid);
            json.put("chUserType", chUserType);
            json.put("chuid", chUid);
        } catch (JSONException e) {
        }
        return json;
    }
}
