/*
 * Occupies TaskExecutor's running slots with five tasks blocked on a semaphore that starts with no
 * permits. It then queues a LOWER task followed by a HIGHER one and frees one slot at a time.
 * Because the higher task was queued second but must start first, the result shows the waiting
 * queue is ordered by priority. The sleeps give worker threads time to pick up work, so the test
 * depends on timing.
 */
package cn.dallevan.base.thread;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;

/** Tasks that wait for a free slot (five run at once) start by priority. */
public class TaskExecutorTest {

    @Test
    public void aHigherTaskWaitingForASlotStartsBeforeALowerOne() throws Exception {
        // No permits at first: each blocker holds its slot until a release.
        final Semaphore busy = new Semaphore(0);
        final List<String> started = Collections.synchronizedList(new ArrayList<String>());
        for (int i = 0; i < 5; i++) {
            TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.OTHER) {
                @Override
                public void run() {
                    busy.acquireUninterruptibly();
                }
            });
        }
        // Lets all five blockers start and fill the slots before the prioritised tasks are queued.
        Thread.sleep(200);
        for (NGRunnablePriority priority : new NGRunnablePriority[] {NGRunnablePriority.LOWER, NGRunnablePriority.HIGHER}) {
            TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.OTHER, priority) {
                @Override
                public void run() {
                    // getPriorityStr gives "Higher" or "Lower", as the final assertion expects.
                    started.add(getPriorityStr());
                }
            });
        }
        // one slot frees at a time
        for (int i = 0; i < 5 && started.size() < 2; i++) {
            busy.release();
            Thread.sleep(200);
        }
        assertEquals("[Higher, Lower]", started.toString());
    }
}
