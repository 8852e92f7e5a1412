package com.torbenix.fenvevio.grant;

/**
 * Outcome of a permission check or request, one call per permission.
 */
public interface GrantCallback {
    void onGranted(String permission);

    void onDeny(String permission);

    /**
     * Denied and no rationale should be shown: either it was never asked for, or the user chose
     * "don't ask again".
     */
    void onDenyNeverAsk(String permission);
}
