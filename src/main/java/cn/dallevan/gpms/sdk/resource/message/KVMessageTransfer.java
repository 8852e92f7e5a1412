/*
 * Encodes the extra pairs as text lines in the map's iteration order; {"a":"1"} becomes "a!!=1\n".
 */
package cn.dallevan.gpms.sdk.resource.message;

import java.util.Map;

/**
 * One line a pair: key!!=value, each ending in "\n", as UTF-8.
 */
public class KVMessageTransfer implements MessageTransfer {
    public static final String SEPARATOR = "!!=";

    @Override
    public byte[] transfer(Map<String, String> pairs) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            // A null value is appended as the text "null".
            builder.append(pair.getKey()).append(SEPARATOR).append(pair.getValue()).append('\n');
        }
        return builder.toString().getBytes("UTF-8");
    }
}
