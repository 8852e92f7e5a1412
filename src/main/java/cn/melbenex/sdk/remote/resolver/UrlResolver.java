package cn.melbenex.sdk.remote.resolver;

/**
 * Where a remote object is served: the server URL for a resource name, or empty for none.
 */
public interface UrlResolver {

    String resolve(String resourceName);
}
