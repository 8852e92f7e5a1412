/*
 * Uses reflection to replace the platform AsyncTask's static THREAD_POOL_EXECUTOR field with the
 * global pool from NGThreadPoolFactory. Platform tasks that use that executor then run on the
 * shared pool. Each reflection failure is logged and swallowed, and the rest of the program
 * carries on.
 */
package cn.dallevan.base.thread.task;

import android.util.Log;

import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;

import java.lang.reflect.Field;

public class AsyncTaskHook
{
    public static void hookAsyncThreadPoolExecutor()
    {
        try
        {
            Class<?> asyncTaskClass = Class.forName("android.os.AsyncTask");
            Field threadPoolExecutorField = asyncTaskClass.getDeclaredField("THREAD_POOL_EXECUTOR");
            threadPoolExecutorField.setAccessible(true);
            // For a static field, Field.set ignores the target argument, so passing the class
            // object here works.
            threadPoolExecutorField.set(asyncTaskClass, NGThreadPoolFactory.getGlobalThreadPool());
        }
        catch (ClassNotFoundException e)
        {
            Log.e("AsyncTaskHook", "ClassNotFoundException: " + e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("AsyncTaskHook", "NoSuchFieldException: " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Log.e("AsyncTaskHook", "IllegalAccessException: " + e.getMessage());
        }
    }
}
