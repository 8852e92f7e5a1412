/*
 * A Runnable base that carries a name, a category and a priority, ordered so that a
 * PriorityBlockingQueue hands out higher priorities first. The name is given directly, left empty,
 * or read from the annotated method of a class marked with NGRunnableAnnotation. getType and
 * getPriorityStr turn the category and priority into text labels for reports.
 */
package cn.dallevan.base.thread.task;

import java.lang.reflect.Method;

public abstract class NGRunnable implements Runnable, Comparable<NGRunnable>
{
    /**
     * Empty unless a name or an annotated class is passed in, or setName is called.
     */
    private String mName = "";
    private NGRunnableEnum mType = NGRunnableEnum.OTHER;
    private NGRunnablePriority mPriority = NGRunnablePriority.NORMAL;

    public NGRunnable(NGRunnableEnum type, NGRunnablePriority priority)
    {
        mType = type;
        mPriority = priority;
    }

    public NGRunnable(Class<?> clazz, NGRunnableEnum type, NGRunnablePriority priority)
    {
        mName = getTargetMethod(clazz);
        mType = type;
        mPriority = priority;
    }

    public NGRunnable(String name, NGRunnableEnum type, NGRunnablePriority priority)
    {
        mName = name;
        mType = type;
        mPriority = priority;
    }

    public NGRunnable(NGRunnableEnum type)
    {
        this(type, NGRunnablePriority.NORMAL);
    }

    public NGRunnable(Class<?> clazz, NGRunnableEnum type)
    {
        this(clazz, type, NGRunnablePriority.NORMAL);
    }

    public NGRunnable(String name, NGRunnableEnum type)
    {
        this(name, type, NGRunnablePriority.NORMAL);
    }

    /**
     * Returns the method() value of the first declared method that carries NGRunnableAnnotation,
     * in getDeclaredMethods order, which is unspecified, or empty if there is none. Inherited
     * methods are not searched.
     */
    private String getTargetMethod(Class<?> clazz)
    {
        Method[] methods = clazz.getDeclaredMethods();
        if (null == methods)
        {
            return "";
        }

        for (int i = 0; i < methods.length; ++i)
        {
            Method method = methods[i];
            if (method.isAnnotationPresent(NGRunnableAnnotation.class))
            {
                NGRunnableAnnotation annotation = method.getAnnotation(NGRunnableAnnotation.class);
                return annotation.method();
            }
        }

        return "";
    }

    public String getName()
    {
        return mName;
    }

    public String getType()
    {
        return NGRunnableEnum.toString(mType);
    }

    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Descending by priority value, so a priority queue yields HIGHER first: LOWER vs HIGHER gives
     * 3 - 1 = 2. A null argument orders this one after.
     */
    @Override
    public int compareTo(NGRunnable NGRunnable)
    {
        // Equal priorities compare as 0, and PriorityBlockingQueue does not keep submission order
        // among equal elements.
        if (NGRunnable == null)
        {
            return 1;
        }

        return NGRunnable.mPriority.value() - this.mPriority.value();
    }

    public String getPriorityStr()
    {
        return NGRunnablePriority.toString(mPriority);
    }
}
