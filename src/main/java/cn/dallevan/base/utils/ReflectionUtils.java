package cn.dallevan.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具。失败时返回null，不抛出。
 */
public class ReflectionUtils {

    /**
     * Finds a field declared by cls or one of its superclasses. With accessible, a non-public
     * field is opened for reading.
     */
    public static Field getField_(Class<?> cls, String name, boolean accessible) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (accessible) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The value of a static field of cls.
     */
    public static Object getFieldValue(Class<?> cls, Field field) {
        try {
            field.setAccessible(true);
            return field.get(cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The value of target's field name, declared by its class or a superclass.
     */
    public static Object getFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        Field field = getField_(target.getClass(), name, true);
        if (field == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Method getMethod(String className, String name, Class<?>... parameterTypes) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Calls the static no-argument method name of className.
     */
    public static Object invokeStatic(String className, String name) {
        Method method = getMethod(className, name);
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
