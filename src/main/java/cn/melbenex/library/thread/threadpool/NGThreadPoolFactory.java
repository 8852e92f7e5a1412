/*
 * Lazily builds one process-wide ThreadPoolExecutor sized from the CPU count and returns it until
 * destroy shuts it down and clears it, after which the next getGlobalThreadPool call builds a
 * fresh pool. Both accessors are synchronized on the class, so creation and teardown cannot
 * interleave. The pool's threads come from the nested factory, which names them and forces them to
 * non-daemon, normal priority.
 */
package cn.melbenex.library.thread.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NGThreadPoolFactory {
    private static final
    int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and at most 9 threads, and idle threads above
     * the core count are kept for 1 second.
     */
    private static final
    int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final
    int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int ONE = 1;
    private static ExecutorService globalThreadPool;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    
    public static synchronized ExecutorService getGlobalThreadPool() {
        if (globalThreadPool == null) {
            globalThreadPool = createThreadPool();
        }
        return globalThreadPool;
    }
    
    public static synchronized void destroy() {
        if (globalThreadPool != null) {
            globalThreadPool.shutdown();
            globalThreadPool = null;
        }
    }
    
    private static ExecutorService createThreadPool() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, ONE, TimeUnit.SECONDS,
                workQueue, new NGThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }
    
    static class NGThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        /**
         * POOL_NUMBER and TOTAL_THREAD_COUNT are shared by all factories, while threadNumber
         * restarts at 1 for each factory. So if the first factory made three threads, the second
         * factory's first thread is named pool-id-2-thread-id-1-total-thread-num-4.
         */
        private static final AtomicInteger TOTAL_THREAD_COUNT = new AtomicInteger(ONE);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        
        NGThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-id-" +
                    POOL_NUMBER.getAndIncrement();
        }
        
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + "-thread-id-" + threadNumber.getAndIncrement() +
                            "-total-thread-num-" + TOTAL_THREAD_COUNT.getAndIncrement(),
                    0);
            // A new Thread inherits daemon status and priority from the thread creating it, so
            // both are reset here.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
