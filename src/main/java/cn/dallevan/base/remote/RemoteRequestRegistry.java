/*
 * Maps request keys to RemoteRequest classes and creates a fresh instance for each lookup.
 * register scans a class's public fields for the RemoteRequestKey annotation. It takes each
 * field's value as the key and the annotation's clasz as the class to build.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteRequestRegistry {
    /**
     * A shared default instance; the public constructor still allows separate registries with
     * their own maps.
     */
    private static RemoteRequestRegistry INSTANCE = new RemoteRequestRegistry();

    public static RemoteRequestRegistry getInstance() {
        return INSTANCE;
    }

    private Map<String, Class<? extends RemoteRequest>> requestClasses;

    public RemoteRequestRegistry() {
        requestClasses = new HashMap<String, Class<? extends RemoteRequest>>();
    }

    /**
     * getFields sees only public fields, inherited ones included. A field value that is not a
     * String throws ClassCastException. A key registered twice keeps the class registered last.
     */
    public RemoteRequestRegistry register(Class<?> clazz) {
        Field[] fileds = clazz.getFields();
        for (Field field : fileds) {
            if (field.isAnnotationPresent(RemoteRequestKey.class)) {
                String requestKey = (String) ReflectionUtils.getFieldValue(clazz, field);
                RemoteRequestKey requestKeyAnnotation = field.getAnnotation(RemoteRequestKey.class);

                Class<? extends RemoteRequest> requestClass = requestKeyAnnotation.clasz();
                registerRequest(requestKey, requestClass);
            }
        }

        return this;
    }

    /**
     * Returns null both for an unknown key and when instantiation fails, and the failure is only
     * printed. RemoteObject.create treats both cases the same way and falls back to
     * DYNAMIC_REQUEST.
     */
    public RemoteRequest createRequest(String requestKey) {
        RemoteRequest request = null;
        Class<? extends RemoteRequest> requestClass = requestClasses.get(requestKey);
        if (requestClass == null) {
            return null;
        }
        try {
            request = requestClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public boolean isEmpty() {
        return requestClasses.isEmpty();
    }

    private void registerRequest(String requestKey,
                                 Class<? extends RemoteRequest> requestClass) {
        requestClasses.put(requestKey, requestClass);
    }
}
