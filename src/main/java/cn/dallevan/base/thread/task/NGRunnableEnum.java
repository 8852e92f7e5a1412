/*
 * Categories of NGRunnable work, each with a text label used in reports.
 */
package cn.dallevan.base.thread.task;

public enum NGRunnableEnum
{
    UI,
    IO,
    NETWORK,
    IPC,
    OTHER;

    /**
     * Any unmatched value, including null, gives "OTHER".
     */
    public static String toString(NGRunnableEnum type)
    {
        if (type == NGRunnableEnum.UI)
        {
            return "UI";
        }
        else if (type == NGRunnableEnum.IO)
        {
            return "IO";
        }
        else if (type == NGRunnableEnum.NETWORK)
        {
            return "NETWORK";
        }
        else if (type == NGRunnableEnum.IPC)
        {
            return "IPC";
        }

        return "OTHER";
    }
}
