package cn.melbenex.sdk.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Event names only the SDK itself sends; a commit under one of them is refused.
 */
public class ReservedKeys {
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("sdk.heartbeat", "sdk.log.statinfo"));

    public static boolean isReserved(String event) {
        return RESERVED.contains(event);
    }
}
