/*
 * Immutable value that pairs an authentication scheme with a realm; it is compared and hashed by
 * both fields, and either may be null.
 */
package cn.dallevan.base.okhttp3;

import okhttp3.internal.Util;

/**
 * An authentication challenge.
 */
public final class Challenge {
    private final String scheme;
    private final String realm;

    public Challenge(String scheme, String realm) {
        this.scheme = scheme;
        this.realm = realm;
    }

    /**
     * Returns the authentication scheme, like {@code Basic}.
     */
    public String scheme() {
        return scheme;
    }

    /**
     * Returns the protection space.
     */
    public String realm() {
        return realm;
    }

    @Override
    public boolean equals(Object o) {
        // Util.equal treats two nulls as equal, so two instances built with null scheme and realm
        // are equal.
        return o instanceof Challenge
                && Util.equal(scheme, ((Challenge) o).scheme)
                && Util.equal(realm, ((Challenge) o).realm);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals. With both fields null the result is 31 * (31 * 29) =
        // 27869.
        int result = 29;
        result = 31 * result + (realm != null ? realm.hashCode() : 0);
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Scheme Basic with realm api gives Basic realm="api"; a null realm prints as null inside
        // the quotes.
        return scheme + " realm=\"" + realm + "\"";
    }
}
