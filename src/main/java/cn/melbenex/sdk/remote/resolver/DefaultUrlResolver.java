package cn.melbenex.sdk.remote.resolver;

import cn.melbenex.sdk.core.XDataSdkImpl;

/**
 * Every resource is served by the configured API server (AgaConfig.apiServer).
 */
public class DefaultUrlResolver implements UrlResolver {

    @Override
    public String resolve(String resourceName) {
        return XDataSdkImpl.getInstance().getConfig().apiServer;
    }
}
