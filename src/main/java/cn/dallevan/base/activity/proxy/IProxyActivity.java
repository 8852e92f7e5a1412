package cn.dallevan.base.activity.proxy;

/**
 * A screen that runs inside ProxyActivity. PluginActivityProxy creates it by name (a public
 * no-argument constructor) and passes it the proxy's callbacks.
 */
public interface IProxyActivity extends IProxyBridge {
}
