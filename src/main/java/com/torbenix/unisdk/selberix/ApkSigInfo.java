package com.torbenix.unisdk.selberix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's own signing certificate, as the hex digest (upper case) the whitelist holds.
 */
public class ApkSigInfo {

    /**
     * @param algorithm a MessageDigest name such as "SHA256"
     * @return the digest of the first signing certificate; "" when it cannot be read
     */
    public static String getCurSigInfo(Context context, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(algorithm.replace("SHA256", "SHA-256")).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
