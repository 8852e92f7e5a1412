/*
 * Decides once, when the singleton is first built, whether a privacy agreement must still be
 * shown. Meta JSON from SDKProxy supplies an enable flag (default false) and a strategy number
 * (default LUA's ordinal); a non-empty stored preference counts as prior agreement. When the check
 * has not passed, a strategy-specific Checker is created, and check and show forward to it.
 * checkShowAgreement calls back at once if agreed; otherwise it shows the agreement, then stores
 * and remembers the agreement before calling back.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import org.json.JSONObject;

public class AgreementCheck implements Checker {
    private static final String TAG = "AgreementCheck";

    private static final String META_KEY_ENABLE_PERMISSION_AGREEMENT = "enable_permission_agreement";
    private static final String META_KEY_PRIVACY_AGREEMENT_STRATEGY = "privacy_agreement_strategy";
    /**
     * checkShowAgreement stores "1" here, but any non-empty value counts as agreed.
     */
    private static final String PREF_KEY_AGREEMENT_HAS_AGREED = "pref_key_fenvevio_agreement_showed";
    private boolean mAgreementCheckPassed = false;
    private Checker mChecker = null;

    private static class SingletonHolder {
        private static final AgreementCheck INSTANCE = new AgreementCheck();
    }

    public static final AgreementCheck getInstance() {
        return AgreementCheck.SingletonHolder.INSTANCE;
    }

    private AgreementCheck() {
        JSONObject meta = SDKProxy.getInstance().getFenvevioObj(FenveVio.getInstance().getCtx());
        if (meta == null) {
            meta = new JSONObject();
        }
        boolean enableAgreementCheck = meta.optBoolean(META_KEY_ENABLE_PERMISSION_AGREEMENT, false);
        PrivacyStrategy strategy = PrivacyStrategy.valueOf(meta.optInt(META_KEY_PRIVACY_AGREEMENT_STRATEGY, PrivacyStrategy.LUA.ordinal()));
        String value = EjoyPreference.getString(PREF_KEY_AGREEMENT_HAS_AGREED, "");
        // Example: flag false passes whatever is stored; flag true with an empty stored value
        // fails, so a Checker is built.
        mAgreementCheckPassed = !enableAgreementCheck || !TextUtils.isEmpty(value);
        if (!mAgreementCheckPassed) {
            mChecker = StrategyFactory.genChecker(strategy);
        }

    }

    public boolean hasAgreed() {
        return mAgreementCheckPassed;
    }

    public void checkShowAgreement(final Activity activity, final CheckCallback callback) {
        LogUtil.d(TAG, "checkShowAgreement begin");
        if (hasAgreed()) {
            LogUtil.d(TAG, "agreement passed, return");
            callback.onFinish();
            return;
        }
        show(activity, new CheckCallback() {
            @Override
            public void onFinish() {
                //标记为已经同意过了隐私协议
                EjoyPreference.setString(PREF_KEY_AGREEMENT_HAS_AGREED, "1");
                // Set in memory too, because hasAgreed reads this field and the preference is only
                // read by the constructor.
                mAgreementCheckPassed = true;
                callback.onFinish();
            }
        });
    }

    @Override
    public void check() {
        LogUtil.d(TAG, "隐私协议检查");
        // No Checker is created when the check passed at construction, so check and show then do
        // nothing.
        if (mChecker != null) {
            mChecker.check();
        }
    }

    @Override
    public void show(Activity activity, CheckCallback callback) {
        if (mChecker != null) {
            mChecker.show(activity, callback);
        }
    }
}
