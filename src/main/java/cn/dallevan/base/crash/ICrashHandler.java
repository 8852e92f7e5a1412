package cn.dallevan.base.crash;

import android.content.Context;

/**
 * The crash handler the SDK installs; the thread pools hand its uncaught exception handler to
 * their threads.
 */
public interface ICrashHandler {
    void init(Context context);

    void exit();

    /**
     * Puts the handler back where another one has replaced it, globally and on currentThread.
     */
    void insureCrashHandler(Thread currentThread);

    Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
}
