package cn.melbenex.sdk.remote;

import cn.melbenex.sdk.event.NetworkModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance of each module the SDK registers; remote objects come from its NetworkModule.
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, Object> modules = new ConcurrentHashMap<Class<?>, Object>();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the module through its no-arg constructor, once.
     */
    public void register(Class<?> module) throws ReflectiveOperationException {
        if (!modules.containsKey(module)) {
            modules.put(module, module.newInstance());
        }
    }

    /**
     * Null before NetworkModule is registered.
     */
    public RequestSource getRequestSource(String name) {
        NetworkModule network = (NetworkModule) modules.get(NetworkModule.class);
        return network == null ? null : network.getRequestSource(name);
    }
}
