package cn.dallevan.gpms.sdk.resource;

import cn.dallevan.gpms.sdk.ChannelProcedure;

public class ResourceManager {

    /**
     * A new procedure for resource; its verify options start off.
     */
    public static ChannelProcedure applyProcedure(Resource resource) {
        return new ChannelProcedure(resource);
    }
}
