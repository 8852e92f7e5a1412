package cn.dallevan.base.taskpool;

/**
 * Gives the uncaught exception handler for a new pool thread at the time it is made.
 */
public interface CrashHandlerProvider {
    Thread.UncaughtExceptionHandler getExceptionHandler();
}
