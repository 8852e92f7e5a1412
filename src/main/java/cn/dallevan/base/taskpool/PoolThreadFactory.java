/*
 * Gives each thread a pool executor asks for a counted name and, when the provider has one, a
 * crash handler.
 */
package cn.dallevan.base.taskpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names pool threads prefix + number and gives each the provider's exception handler, when there
 * is one.
 */
public class PoolThreadFactory implements ThreadFactory {
    private final String prefix;
    private final CrashHandlerProvider provider;
    /**
     * Starts at 1 and counts across every thread this factory makes, e.g. prefix "pool-" yields
     * pool-1, then pool-2; atomic, so concurrent creation never repeats a number.
     */
    private final AtomicInteger number = new AtomicInteger(1);

    public PoolThreadFactory(String prefix, CrashHandlerProvider provider) {
        this.prefix = prefix;
        this.provider = provider;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + number.getAndIncrement());
        // The provider is asked per thread, so a handler it returns later applies only to threads
        // made after; a null provider or handler leaves the thread's default.
        Thread.UncaughtExceptionHandler handler = provider != null ? provider.getExceptionHandler() : null;
        if (handler != null) {
            thread.setUncaughtExceptionHandler(handler);
        }
        return thread;
    }
}
