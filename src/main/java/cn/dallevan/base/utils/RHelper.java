/*
 * Resolves resource ids by type and name at run time in the app's own package, without
 * compile-time R constants. The public getters all pass a resource type to get, which asks
 * Resources.getIdentifier. getByReflect instead reads fields from the generated R$type class and
 * caches those classes weakly in sCachedMap. StyleableRHelper builds a sorted attribute-id array
 * plus a name lookup for styled-attribute reads.
 */
package cn.dallevan.base.utils;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RHelper {

    private final static HashMap<String, WeakReference<Class<?>>> sCachedMap = new HashMap<>();
    public static int getString(String name) {
        return get("string", name);
    }

    public static int getLayout(String name) {
        return get("layout", name);
    }
    public static int getColor(String name) {
        return get("color", name);
    }
    public static int getDimen(String name) {
        return get("dimen", name);
    }
    public static int getDrawable(String name) {
        return get("drawable", name);
    }
    public static int getId(String name) {
        return get("id", name);
    }
    public static int getStyle(String name) {
        return get("style", name);
    }

    private static int get(String type, String name) {
        Context context = AppContextHelper.appContext().getApplicationContext();
        Check.d(context != null && !StringUtil.isEmpty(context.getPackageName()));
        // -1 is returned only for a null context; an unknown name gives 0 from getIdentifier
        // below.
        if (context == null) {
            return -1;
        } else {
            String packageName = context.getPackageName();
            return context.getResources().getIdentifier(name, type, packageName);
        }
    }

    @Deprecated
    private static int getByReflect(String type, String name) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> cls = null;
        // Weak references let a cached R class be collected; a cleared reference makes it load
        // again through Class.forName.
        WeakReference<Class<?>> clsRef = sCachedMap.get(type);
        if(clsRef != null){
            cls = clsRef.get();
        }
        if(cls == null) {
            // Builds the nested class name: package com.example and type string give
            // com.example.R$string.
            cls = Class.forName(String.format("%s$%s", String.format("%s.R", AppContextHelper.packageName()), type));
            sCachedMap.put(type,new WeakReference<>(cls));
        }
        Field field = ReflectionUtils.getField_(cls, name, true);
        return (int)field.get(cls);
    }

    public static class StyleableRHelper {
        private int[] mAttrs;

        private Context mContext;

        private Map<String, Integer> mResIdMap = new HashMap<>();

        public StyleableRHelper(Context context, String... resNames) {
            mContext = context;
            // A null resNames varargs array gives an empty attribute array.
            int resIds[] = new int[resNames != null ? resNames.length : 0];
            for (int i = 0; i < resIds.length; i++) {
                String resName = resNames[i];
                resIds[i] = mContext.getResources().getIdentifier(resName, "attr", context.getPackageName());
                mResIdMap.put(resName, resIds[i]);
            }
            // Sorted ascending so getStyleIndex can binary-search. Sorting reorders the ids, which
            // is why names are matched through mResIdMap rather than by position.
            Arrays.sort(resIds);
            mAttrs = resIds;
        }

        public int[] getStyleAttrs() {
            return mAttrs;
        }

        public int getStyleIndex(String attrName) {
            // Index of the attribute's id in the sorted array: names x (id 20) and y (id 10) sort
            // to [10, 20], so y gives 0 and x gives 1. A name not given to the constructor makes
            // the map return null, and unboxing it throws NullPointerException.
            return Arrays.binarySearch(mAttrs, mResIdMap.get(attrName));
        }
    }
}
