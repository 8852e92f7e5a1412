package cn.dallevan.base.eventkey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the values of the static int fields of an event key class, e.g. SDKEventKey.
 */
public class EventKeyCollector {
    private final String className;

    public EventKeyCollector(String className) {
        this.className = className;
    }

    /**
     * An unknown class gives null.
     */
    public Set<Integer> collect() {
        try {
            Set<Integer> keys = new HashSet<>();
            for (Field field : Class.forName(className).getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                    keys.add(field.getInt(null));
                }
            }
            return keys;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
