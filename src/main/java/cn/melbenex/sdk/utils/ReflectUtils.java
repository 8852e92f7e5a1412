/*
 * Tells primitive classes from the eight wrapper classes, e.g. int.class is primitive but not
 * boxed, and Integer.class is boxed but not primitive.
 */
package cn.melbenex.sdk.utils;

import java.util.Arrays;
import java.util.List;

public class ReflectUtils {
    private static final List<Class<?>> BOXED = Arrays.<Class<?>>asList(Boolean.class, Byte.class, Character.class,
            Short.class, Integer.class, Long.class, Float.class, Double.class);

    public static boolean isPrimitiveType(Class<?> type) {
        return type.isPrimitive();
    }

    public static boolean isBoxedType(Class<?> type) {
        return BOXED.contains(type);
    }
}
