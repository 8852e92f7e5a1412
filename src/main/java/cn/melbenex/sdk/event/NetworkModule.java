package cn.melbenex.sdk.event;

import cn.melbenex.sdk.remote.RemoteRequestImpl;
import cn.melbenex.sdk.remote.RequestSource;

/**
 * The SDK's remote objects: each is the SDK's encrypted request to its resource on the API server.
 */
public class NetworkModule {

    public RequestSource getRequestSource(String name) {
        return new RemoteRequestImpl();
    }
}
