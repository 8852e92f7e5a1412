package cn.dallevan.gpms.sdk;

import java.util.Map;

/**
 * Writes commentContent as the channel ("c") of apk, with infoPairs beside it.
 */
public interface ChannelWriter {
    Result doWrite(String apk, byte[] commentContent, Map<String, String> infoPairs, ChannelContext context);
}
