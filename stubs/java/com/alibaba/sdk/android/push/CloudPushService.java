// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// the device's push service. It makes and keeps a random device id, keeps the push channel
// state, the bound account, the aliases and the tags (per target) in memory and answers each call
// through its CommonCallback, synchronously. The push server's side is deliver(), which a host
// (test or launcher) calls to hand a message or notification to the registered intent service.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private static final String TAG = "CloudPushService";
    private static final String PREF_FILE = "cloud_push_service";
    private static final String KEY_DEVICE_ID = "device_id";

    // Tag targets: the device itself, the bound account, one of the device's aliases.
    private static final int DEVICE_TARGET = 1;
    private static final int ACCOUNT_TARGET = 2;
    private static final int ALIAS_TARGET = 3;

    private static final String ERROR_NOT_REGISTERED = "NOT_REGISTERED";
    private static final String ERROR_INVALID_PARAM = "INVALID_PARAM";

    private Context mContext;
    private String mDeviceId;
    private int mLogLevel;
    private int mSmallIconId;
    private Class<? extends AliyunMessageIntentService> mIntentServiceClass;

    private boolean mPushChannelOn = true;
    private String mAccount;
    private final Set<String> mAliases = new LinkedHashSet<>();
    private final Map<Integer, Set<String>> mTags = new HashMap<>();

    public CloudPushService(Context context) {
        mContext = context;
    }

    public synchronized void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public synchronized void setNotificationSmallIcon(int iconId) {
        mSmallIconId = iconId;
    }

    public synchronized void setPushIntentService(Class<? extends AliyunMessageIntentService> intentService) {
        mIntentServiceClass = intentService;
    }

    /**
     * The device id is made once and kept in SharedPreferences, so it stays the same until the
     * app's data is cleared. onSuccess answers it.
     */
    public void register(Context context, CommonCallback callback) {
        String deviceId;
        synchronized (this) {
            mContext = context.getApplicationContext();
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            mDeviceId = pref.getString(KEY_DEVICE_ID, null);
            if (mDeviceId == null) {
                mDeviceId = UUID.randomUUID().toString().replace("-", "");
                pref.edit().putString(KEY_DEVICE_ID, mDeviceId).commit();
            }
            deviceId = mDeviceId;
        }
        Log.i(TAG, "register, deviceId: " + deviceId);
        callback.onSuccess(deviceId);
    }

    /**
     * Null until register has run.
     */
    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public void turnOnPushChannel(CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        synchronized (this) {
            mPushChannelOn = true;
        }
        callback.onSuccess("on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        synchronized (this) {
            mPushChannelOn = false;
        }
        callback.onSuccess("off");
    }

    /**
     * Answers "on" or "off".
     */
    public void checkPushChannelStatus(CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        String status;
        synchronized (this) {
            status = mPushChannelOn ? "on" : "off";
        }
        callback.onSuccess(status);
    }

    /**
     * Binds the device to one account; a later account replaces the earlier one.
     */
    public void bindAccount(String account, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        if (TextUtils.isEmpty(account)) {
            callback.onFailed(ERROR_INVALID_PARAM, "account is empty");
            return;
        }
        synchronized (this) {
            mAccount = account;
        }
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        String account;
        synchronized (this) {
            account = mAccount;
            mAccount = null;
        }
        if (account == null) {
            callback.onFailed(ERROR_INVALID_PARAM, "no account is bound");
            return;
        }
        callback.onSuccess(account);
    }

    public void addAlias(String alias, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        if (TextUtils.isEmpty(alias)) {
            callback.onFailed(ERROR_INVALID_PARAM, "alias is empty");
            return;
        }
        synchronized (this) {
            mAliases.add(alias);
        }
        callback.onSuccess(alias);
    }

    /**
     * A null or empty alias removes all of the device's aliases.
     */
    public void removeAlias(String alias, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        boolean removed;
        synchronized (this) {
            if (TextUtils.isEmpty(alias)) {
                mAliases.clear();
                removed = true;
            } else {
                removed = mAliases.remove(alias);
            }
        }
        if (!removed) {
            callback.onFailed(ERROR_INVALID_PARAM, "alias not found: " + alias);
            return;
        }
        callback.onSuccess(alias == null ? "" : alias);
    }

    /**
     * Answers the aliases as comma-separated text, empty when there are none.
     */
    public void listAliases(CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        String aliases;
        synchronized (this) {
            aliases = TextUtils.join(",", mAliases);
        }
        callback.onSuccess(aliases);
    }

    /**
     * target is 1 (device), 2 (the bound account) or 3 (alias, which must be one of the device's
     * aliases). Tags are kept per target.
     */
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        String error;
        synchronized (this) {
            error = checkTagTarget(target, tags, alias);
            if (error == null) {
                tagsOf(target).addAll(Arrays.asList(tags));
            }
        }
        if (error != null) {
            callback.onFailed(ERROR_INVALID_PARAM, error);
            return;
        }
        callback.onSuccess(TextUtils.join(",", tags));
    }

    /**
     * Same input rules as bindTag. Every tag must be bound to the target, or nothing is removed.
     */
    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        String error;
        synchronized (this) {
            error = checkTagTarget(target, tags, alias);
            if (error == null) {
                Set<String> bound = tagsOf(target);
                for (String tag : tags) {
                    if (!bound.contains(tag)) {
                        error = "tag not bound: " + tag;
                        break;
                    }
                }
                if (error == null) {
                    bound.removeAll(Arrays.asList(tags));
                }
            }
        }
        if (error != null) {
            callback.onFailed(ERROR_INVALID_PARAM, error);
            return;
        }
        callback.onSuccess(TextUtils.join(",", tags));
    }

    /**
     * Answers the target's tags as comma-separated text, empty when there are none.
     */
    public void listTags(int target, CommonCallback callback) {
        if (notRegistered(callback)) {
            return;
        }
        if (target != DEVICE_TARGET && target != ACCOUNT_TARGET && target != ALIAS_TARGET) {
            callback.onFailed(ERROR_INVALID_PARAM, "invalid target: " + target);
            return;
        }
        String tags;
        synchronized (this) {
            tags = TextUtils.join(",", tagsOf(target));
        }
        callback.onSuccess(tags);
    }

    /**
     * The push server's side, for a host (test or launcher): hands one push to the intent service
     * set by setPushIntentService, created with the Context from register. With asNotification
     * false it is a data message (onMessage with messageId, title and content); with true it is a
     * notification (onNotification with title, content as the summary, and extraMap). Returns
     * false, delivering nothing, when the device is not registered, no intent service is set, or
     * the push channel is turned off.
     */
    public boolean deliver(boolean asNotification, String messageId, String title, String content, Map<String, String> extraMap) {
        Context context;
        Class<? extends AliyunMessageIntentService> serviceClass;
        synchronized (this) {
            if (mDeviceId == null || mIntentServiceClass == null || !mPushChannelOn) {
                Log.i(TAG, "deliver skipped, registered: " + (mDeviceId != null) + " ,intentService: "
                        + mIntentServiceClass + " ,channelOn: " + mPushChannelOn);
                return false;
            }
            context = mContext;
            serviceClass = mIntentServiceClass;
        }
        AliyunMessageIntentService service;
        try {
            service = serviceClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (asNotification) {
            service.onNotification(context, title, content, extraMap);
        } else {
            service.onMessage(context, new CPushMessage(messageId, title, content));
        }
        return true;
    }

    private boolean notRegistered(CommonCallback callback) {
        if (getDeviceId() == null) {
            callback.onFailed(ERROR_NOT_REGISTERED, "register has not succeeded");
            return true;
        }
        return false;
    }

    /**
     * Null when the target and tags are valid, otherwise what is wrong.
     */
    private String checkTagTarget(int target, String[] tags, String alias) {
        if (tags == null || tags.length == 0) {
            return "tags are empty";
        }
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                return "a tag is empty";
            }
        }
        if (target == DEVICE_TARGET) {
            return null;
        } else if (target == ACCOUNT_TARGET) {
            return mAccount == null ? "no account is bound" : null;
        } else if (target == ALIAS_TARGET) {
            return mAliases.contains(alias) ? null : "alias not found: " + alias;
        }
        return "invalid target: " + target;
    }

    private Set<String> tagsOf(int target) {
        Set<String> tags = mTags.get(target);
        if (tags == null) {
            tags = new LinkedHashSet<>();
            mTags.put(target, tags);
        }
        return tags;
    }
}
