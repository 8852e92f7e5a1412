/*
 * Contract for a periodic stat sender: interval getters, flush and per-priority send, with
 * minimum-interval constants of 30000, 120000 and 10000 ms.
 */
package cn.dallevan.aclog.aclog;

public interface AbstractStat {

    int MIN_HIGH_PRIORITY_SEND_INTERVAL = 30 * 1000;
    int MIN_LOW_PRIORITY_SEND_INTERVAL = 2 * 60 * 1000;
    int MIN_LOG_FLUSH_INTERVAL = 10 * 1000;

    int highPrioritySendInterval();

    int lowPrioritySendInterval();

    int logFlushInterval();

    void flush();

    void send(final int priority);

}
