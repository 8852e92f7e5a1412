/*
 * Computes the MD5 digest of a byte array as a hex string through StringUtil, and returns an empty
 * string if the platform has no MD5 provider.
 */
package cn.dallevan.base.security;

import cn.dallevan.base.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private Md5Util() {
        throw new IllegalAccessError("Do not call this constructor.");
    }

    public static String computeMd5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            return StringUtil.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
