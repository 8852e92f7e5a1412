package cn.dallevan.gpms.sdk.resource.message;

import java.util.Map;

/**
 * Turns the extra key-values into the bytes written with the channel.
 */
public interface MessageTransfer {
    byte[] transfer(Map<String, String> pairs) throws Exception;
}
