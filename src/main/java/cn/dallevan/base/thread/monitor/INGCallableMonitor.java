/*
 * Receives the name and elapsed milliseconds of a callable that ran past its threshold.
 */
package cn.dallevan.base.thread.monitor;

public interface INGCallableMonitor
{
    void onCall(String name, long time);
}
