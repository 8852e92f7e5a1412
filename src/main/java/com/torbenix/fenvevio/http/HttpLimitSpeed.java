/*
 * Throttles downloads by counting the bytes received within fixed time windows. Once the window's
 * byte budget is spent, it sleeps the caller until the window ends. One static instance is shared
 * by all callers.
 */
package com.torbenix.fenvevio.http;

public class HttpLimitSpeed {
    private int limitDownLoadBytes;
    private int curDownLoadBytes;
    private long limitTimeInterval;
    private long finishLimitTime;

    private static HttpLimitSpeed s_instance = new HttpLimitSpeed();

    public static HttpLimitSpeed GetInstance()
    {
        return s_instance;
    }

    public HttpLimitSpeed()
    {
        finishLimitTime = 0;
    }

    public void SetLimit( double kps_limit, float interval_limit)
    {
        limitTimeInterval = (long)(1000 * interval_limit);
        // Example: 100 KB/s over 0.5 s gives a 500 ms window and a budget of 1024*100*0.5 = 51200
        // bytes. A zero or negative budget turns throttling off.
        limitDownLoadBytes = (int)(1024 * kps_limit * interval_limit);
    }

    public void ReceiveBytes(int bytes)
    {
        if (limitDownLoadBytes <= 0)
            return;

        synchronized(this)
        {
            long curTime = System.currentTimeMillis();
            // The first call after a window expires opens a new window from now and resets the
            // count.
            if (curTime >= finishLimitTime)
            {
                finishLimitTime = curTime + limitTimeInterval;
                curDownLoadBytes = 0;
            }

            curDownLoadBytes += bytes;
        }
    }

    public void  Sleep()
    {
        if (limitDownLoadBytes <= 0)
            return;

        long curTime = System.currentTimeMillis();

        long sleepTimeMillis = 0;
        synchronized(this)
        {
            if (curDownLoadBytes >= limitDownLoadBytes)
            {
                // Sleeps only for the rest of the current window, so the next ReceiveBytes starts
                // a fresh count.
                sleepTimeMillis = finishLimitTime - curTime;
            }
        }
        if (sleepTimeMillis > 0)
        {
            try
            {
                Thread.sleep(sleepTimeMillis);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
}
