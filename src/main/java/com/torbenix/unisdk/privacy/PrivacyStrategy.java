package com.torbenix.unisdk.privacy;

/**
 * How the privacy agreement blocks start-up, by the ordinal given in the fenvevio meta
 * privacy_agreement_strategy: LUA shows the dialogs in place, ACTIVITY in AgreementActivity.
 */
public enum PrivacyStrategy {
    LUA,
    ACTIVITY;

    public static PrivacyStrategy valueOf(int ordinal) {
        PrivacyStrategy[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : LUA;
    }
}
