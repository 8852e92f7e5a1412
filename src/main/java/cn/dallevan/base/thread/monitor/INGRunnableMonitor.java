/*
 * Callback taking a runnable's name, type label and elapsed time in milliseconds.
 */
package cn.dallevan.base.thread.monitor;

public interface INGRunnableMonitor
{
    void onRun(String name, String type, long time);
}
