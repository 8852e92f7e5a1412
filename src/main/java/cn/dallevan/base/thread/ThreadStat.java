/*
 * Forwards thread timing and rejection statistics to one registered IThreadStat sink. Each static
 * stat method does nothing while no sink is set. All methods synchronize on the class, so the sink
 * is called while that lock is held and reports never overlap. Only statRunnable passes a thread
 * name through; the others send an empty name.
 */
package cn.dallevan.base.thread;

public class ThreadStat {

    public interface IThreadStat {
        void statRunnable(String threadName, String sender, long duration);

        void statCallable(String threadName, String sender, long duration);

        void statAsyncTaskBackground(String threadName, String sender, long duration);

        void statAsyncTaskPreExecute(String threadName, String sender, long duration);

        void statAsyncTaskPostExecute(String threadName, String sender, long duration);

        void statAsyncTaskRejected(String threadName, String sender, int activeThreadCount);
    }

    private static IThreadStat sThreadStat;

    /**
     * Accepts only a non-null sink, and only while none is set. For example, register(a) returns
     * true, register(b) returns false, and after unregisterStat register(b) returns true.
     */
    public static synchronized boolean registerStat(IThreadStat threadStat) {
        if ((null != threadStat) && (null == sThreadStat)) {
            sThreadStat = threadStat;
            return true;
        } else {
            return false;
        }
    }

    public static synchronized void unregisterStat() {
        // Clearing the sink makes every later stat call a no-op until a new sink is registered.
        sThreadStat = null;
    }

    public static synchronized void statCallable(String sender, long duration) {
        if (null != sThreadStat) {
            sThreadStat.statCallable("", sender, duration);
        }
    }

    public static synchronized void statRunnable(String threadName, String sender, long duration) {
        if (null != sThreadStat) {
            sThreadStat.statRunnable(threadName, sender, duration);
        }
    }

    public static synchronized void statAsyncTaskBackground(String sender, long duration) {
        if (null != sThreadStat) {
            sThreadStat.statAsyncTaskBackground("", sender, duration);
        }
    }

    public static synchronized void statAsyncTaskPreExecute(String sender, long duration) {
        if (null != sThreadStat) {
            sThreadStat.statAsyncTaskPreExecute("", sender, duration);
        }
    }

    public static synchronized void statAsyncTaskPostExecute(String sender, long duration) {
        if (null != sThreadStat) {
            sThreadStat.statAsyncTaskPostExecute("", sender, duration);
        }
    }

    public static synchronized void statAsyncTaskRejected(String sender, int activeThreadCount) {
        if (null != sThreadStat) {
            // Reports a count of active threads instead of a duration.
            sThreadStat.statAsyncTaskRejected("", sender, activeThreadCount);
        }
    }
}
