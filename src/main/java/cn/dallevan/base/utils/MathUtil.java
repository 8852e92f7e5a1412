/*
 * Range checks for boxed numbers: the bounds (num or var, and max) may come in either order, and
 * min is the value tested or clamped against the interval they span. Only Comparable Number types
 * are handled; null arguments give false or null.
 */
package cn.dallevan.base.utils;

public class MathUtil {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Number> boolean isBoundIn(T num, T min, T max) {
        Check.d(num != null && max != null);
        Check.d(min != null);

        if (num == null || max == null || min == null) {
            return false;
        }

        // min是否属于[num,max]（num、max可任意顺序）

        Comparable<?> realMin;
        Comparable<?> realMax;
        if (Comparable.class.isAssignableFrom(num.getClass())) {

            // Orders the two bounds: isBoundIn(10, 5, 3) gets realMin 3 and realMax 10, and 5 lies
            // between them, so true.
            if (((Comparable) num).compareTo(max) == -1) {
                realMin = (Comparable<?>) num;
                realMax = (Comparable<?>) max;
            } else {
                realMin = (Comparable<?>) max;
                realMax = (Comparable<?>) num;
            }

        } else {
            // Number types that are not Comparable land here.
            Check.d(false,
                "Invalid argument type:" + num.getClass());
            return false;
        }

        // realMin>min
        if (((Comparable) realMin).compareTo(min) > 0) {
            return false;
        }
        // min>realMax
        if (((Comparable) min).compareTo(realMax) > 0) {
            return false;
        }

        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Number> T boundIn(T var, T min, T max) {

        Check.d(var != null && max != null);
        Check.d(min != null);

        if (var == null || max == null || min == null) {
            return null;
        }

        Comparable<?> real_min;
        Comparable<?> real_max;
        if (Comparable.class.isAssignableFrom(var.getClass())) {

            if (((Comparable) var).compareTo(max) == -1) {
                real_min = (Comparable<?>) var;
                real_max = (Comparable<?>) max;
            } else {
                real_min = (Comparable<?>) max;
                real_max = (Comparable<?>) var;
            }

        } else {
            Check.d(false,
                "Invalid argument type:" + var.getClass());
            return min;
        }

        // Clamps min into the interval: boundIn(2, 7, 5) orders the bounds as 2 and 5, and 7
        // exceeds 5, so 5 is returned; boundIn(2, 4, 5) returns 4.
        T res = var;
        if (((Comparable) min).compareTo(real_min) <= 0) {
            res = (T) real_min;
        } else {
            if (((Comparable) real_max).compareTo(min) <= 0) {
                res = (T) real_max;
            } else {
                res = min;
            }
        }

        return res;
    }

}
