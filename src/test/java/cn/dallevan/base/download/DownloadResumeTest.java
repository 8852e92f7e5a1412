/*
 * Runs a download against a local FileServer that makes the first attempt end with error 503 once
 * 60000 bytes are reported. The test then lets every range through and starts the same task id
 * again. The fields written by the download callbacks are polled with AppHost.waitFor. The ranges
 * the server received after the restart show what was fetched again, and the finished file must
 * match the generated bytes exactly.
 */
package cn.dallevan.base.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import cn.dallevan.downloadlib.parameter.ITaskStateEvent;
import cn.dallevan.downloadlib.parameter.TaskParam;

/** A download that failed part-way goes on from what is on disk when started again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {
    /**
     * Volatile because the callbacks write these from the download's threads while the test thread
     * polls them.
     */
    volatile String state = "";
    volatile long reported;

    @Test
    public void failedRangesAreFetchedAgainOnRestartAndTheRestIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] content = new byte[180_000];
        // A fixed seed gives the same 180000 bytes on every run.
        new Random(3).nextBytes(content);
        FileServer files = FileServer.start().put("pack.apk", content).refuseFrom(60_000);
        File dir = app.getExternalFilesDir("dl");
        // Gives the download directory a StatFs entry (100000 blocks, 50000 free and available),
        // so any free-space check made through StatFs has figures to read.
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);

        TaskParam param = new TaskParam();
        param.mUrl = files.url("pack.apk");
        // The file name is supplied separately, so the directory path ends with a separator.
        param.mFilePath = dir.getPath() + File.separator;
        param.mFileName = "pack.apk";
        param.mTaskStateEvent = new ITaskStateEvent() {
            public void onPrepare() {
            }

            public void onReceiveFileLength(long downloadedSize, long totalSize) {
            }

            public void onProgressUpdate(long downloadedSize, long totalSize, long speed) {
                reported = downloadedSize;
            }

            public void onRetry(int times, int seconds) {
            }

            public void onPause() {
            }

            public void onError(long id, Throwable ex, int statusCode) {
                state = "error " + statusCode;
            }

            public void onComplete(long id, long downloadedSize, long totalSize) {
                state = "complete " + downloadedSize + "/" + totalSize;
            }
        };
        DownloadManagerWrapper downloads = DownloadManagerWrapper.getInstance();
        long id = downloads.createTask(param, "1.0");
        assertTrue(downloads.startTask(id));
        assertTrue(AppHost.waitFor(() -> state.startsWith("error")));
        assertEquals("error 503", state);
        // The last progress value is 60000: everything before the refused range was received.
        assertEquals(60_000, reported);

        files.refuseFrom(-1);
        // Ranges asked before this point belong to the failed run; only later ones are compared.
        int asked = files.ranges().size();
        assertTrue(downloads.startTask(id));
        assertTrue(AppHost.waitFor(() -> state.startsWith("complete")));
        assertEquals("complete 180000/180000", state);
        // Copied out of the subList view and sorted because parts may be requested in any order.
        // As strings, "bytes=120000" sorts before "bytes=60000". The restart asks a two-byte range
        // 0-1 and two 60000-byte parts covering 60000-179999; bytes 0-59999 are not fetched again.
        List<String> again = new ArrayList<String>(files.ranges().subList(asked, files.ranges().size()));
        Collections.sort(again);
        assertEquals("[bytes=0-1, bytes=120000-179999, bytes=60000-119999]", again.toString());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "pack.apk").toPath()));
    }
}
