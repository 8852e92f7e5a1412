/*
 * Three priority levels with numeric weights; in NGRunnable ordering, the larger weight runs
 * first.
 */
package cn.dallevan.base.thread.task;

public enum NGRunnablePriority
{
    HIGHER(3), NORMAL(2), LOWER(1);

    private int mValue;

    NGRunnablePriority(int value)
    {
        mValue = value;
    }

    public int value()
    {
        return mValue;
    }

    /**
     * Null and LOWER both give "Lower".
     */
    public static String toString(NGRunnablePriority priorty)
    {
        if (priorty == NGRunnablePriority.HIGHER)
        {
            return "Higher";
        }
        else if (priorty == NGRunnablePriority.NORMAL)
        {
            return "Normal";
        }

        return "Lower";
    }
}
