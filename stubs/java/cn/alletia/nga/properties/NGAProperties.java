// Stand-in for the NGA ad SDK (cn.alletia.nga), which cannot be had (an ad service, plain):
// what one ad request names: the activity, the app and position ids, the game's extra data and
// the listener the ad's callbacks go to.
package cn.alletia.nga.properties;

import android.app.Activity;

import org.json.JSONObject;

public abstract class NGAProperties {
    private final Activity mActivity;
    private final String mAppId;
    private final String mPosId;
    protected NGAdListener mListener;

    protected NGAProperties(Activity activity, String appId, String posId) {
        mActivity = activity;
        mAppId = appId;
        mPosId = posId;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPosId() {
        return mPosId;
    }

    /** The ad service here serves by position id alone, so the extra data goes unused. */
    public void setExtraData(JSONObject extraData) {
    }

    public NGAdListener getListener() {
        return mListener;
    }
}
