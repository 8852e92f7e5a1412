/*
 * Simulates a crash: the crash SDK's state file says the previous run crashed in the background,
 * the app is started and stopped, and then a worker thread throws uncaught. The test then reads
 * the newest java logs in the crashsdk and gocrashsdk folders, and the statistic rows in the
 * dallevan_log.db database. Those rows must report the last exit, the logs and the crash origin.
 */
package com.Selberix.lxqw;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torbenix.unisdk.crashsdk.CustomLogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

import cn.dallevan.aclog.aclog.DefaultAcLogDao;

@RunWith(RobolectricTestRunner.class)
public class WorkerCrashTest {

    /** Whether one of the stored stat rows holds every part. */
    private static boolean hasRow(Collection<String> rows, String... parts) {
        // Parts must all appear in the same row: ac_action, ac_ct and exit_type spread over three
        // different rows do not count.
        for (String row : rows) {
            boolean all = true;
            for (String part : parts) {
                all &= row.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aWorkerCrashIsLoggedAndCountedAndAStartReportsHowTheLastRunEnded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the device as the CRASH_SDK's previous run left it: it crashed in the background
        File state = new File(context.getFilesDir(), "crashsdk/state");
        state.getParentFile().mkdirs();
        // The state file must exist before start, so that the start reports how the previous run
        // ended.
        Files.write(state.toPath(), "crash background".getBytes("UTF-8"));
        AppHost app = AppHost.startAgreed();

        // the player leaves the game, then a worker thread throws
        app.controller.pause().stop();
        // The thread name "worker-7" is matched in the log's Thread line. The exception is never
        // caught on that thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker boom");
        }, "worker-7");
        worker.start();
        // join waits until the thread has died, so its crash handling is over before the logs are
        // read.
        worker.join();

        String log = CustomLogTest.lastLog(context, "crashsdk", "java");
        // The background stop shows in the log as "Foreground: background".
        assertTrue(log, log.contains("Foreground: background\n") && log.contains("wk_pkg_name: com.Selberix.lxqw\n")
                && log.contains("Thread: worker-7\nBack traces starts.\njava.lang.IllegalStateException: worker boom\n"));
        String platformLog = CustomLogTest.lastLog(context, "gocrashsdk", "java");
        assertTrue(platformLog, platformLog.contains("mt_pkg_name: com.Selberix.lxqw\n")
                && platformLog.contains("java.lang.IllegalStateException: worker boom\n"));

        // the statistics were stored before the process would end
        Collection<String> rows = new DefaultAcLogDao(context, "dallevan_log.db", "").fetch(System.currentTimeMillis() + 1, 1).values();
        // The start wrote a last_exit row with exit_type 3 for the previous run.
        assertTrue(rows.toString(), hasRow(rows, "\"ac_action\":\"last_exit\"", "\"ac_ct\":\"crashsdk\"", "\"exit_type\":\"3\""));
        assertTrue(rows.toString(), hasRow(rows, "\"ac_action\":\"log\"", "\"ac_ct\":\"crashsdk\"", "\"log_type\":\"java\""));
        assertTrue(rows.toString(), hasRow(rows, "\"ac_action\":\"crash_origin\"", "\"ac_ct\":\"crashsdk\"", "\"origin\":\"game\""));
        // The crash is recorded under both ac_ct "crashsdk" and "crash", each with its log type
        // and a game origin.
        assertTrue(rows.toString(), hasRow(rows, "\"ac_action\":\"crash_log\"", "\"ac_ct\":\"crash\"", "\"log_type\":\"java\""));
        assertTrue(rows.toString(), hasRow(rows, "\"ac_action\":\"crash_origin\"", "\"ac_ct\":\"crash\"", "\"origin\":\"game\""));
    }
}
