/*
 * Checks branches of the update dialogs by running GameUpdateUITask directly on an activity past
 * the privacy step. show builds UpdateParams from GameUpdateTest.update with the given force flag
 * and version, grants storage write permission and gives the external files directory free space,
 * then runs the task. Its callback records continue on success and skipped on failure in results.
 * Both tests download a file the file server does not have, so each download ends in the error
 * dialog.
 */
package cn.dallevan.ftimpl.init.update;

import static cn.dallevan.ftimpl.init.update.GameUpdateTest.update;
import static cn.dallevan.ftimpl.init.update.GameUpdateTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;

/** The update dialogs' branches: a forced update offers no skip, a failed download the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateDialogTest {
    /**
     * Each test gets a new instance, so results starts empty in both tests.
     */
    final List<String> results = new ArrayList<String>();

    /**
     * The size passed to update is 1000 bytes, and versionName overrides update's default 2.0.
     */
    void show(Activity activity, boolean force, String url, String version) {
        com.google.gson.JsonObject data = update(force, url, 1000);
        data.addProperty("versionName", version);
        final UpdateParams params = GsonUtil.gson().fromJson(data, UpdateParams.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 100,000 blocks with 50,000 free and available are reported for the directory the
        // download is saved in.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100_000, 50_000, 50_000);
        new GameUpdateUITask(activity, () -> params, new Task.Callback<Void>() {
            public void onSuccess(Void v) {
                results.add("continue");
            }

            public void onFailed(Void v) {
                results.add("skipped");
            }
        }).run();
        // Runs queued main-thread work so the update dialog is shown when show returns.
        AppHost.idle(0);
    }

    @Test
    public void forcedUpdateHasNoSkipAndAFailedDownloadOffersRetryOrExit() throws Exception {
        AppHost app = AppHost.startAgreed();
        FileServer files = FileServer.start();
        // gone.apk was never put on the file server, so the download fails.
        show(app.activity(), true, files.url("gone.apk"), "3.0");
        // A forced update hides the cancel button.
        assertEquals(View.GONE, view(AppHost.showingDialog(), "flysdk_update_dialog_cancel_btn").getVisibility());
        assertTrue(AppHost.tap("立即更新"));
        assertTrue(AppHost.waitFor(() -> view(AppHost.showingDialog(), "flysdk_download_error_msg") != null));
        assertTrue(AppHost.tap("重试"));
        // After retry the error dialog comes back, by which time the file server has seen 3 range
        // requests in all.
        assertTrue(AppHost.waitFor(() -> files.ranges().size() == 3 && view(AppHost.showingDialog(), "flysdk_download_error_msg") != null));
        assertTrue(AppHost.tap("退出游戏"));
        // Exiting from a forced update calls neither onSuccess nor onFailed.
        assertTrue(results.isEmpty());
    }

    @Test
    public void optionalUpdateThatFailsLetsThePlayerIntoTheGame() throws Exception {
        AppHost app = AppHost.startAgreed();
        FileServer files = FileServer.start();
        // An optional update, with the same missing file.
        show(app.activity(), false, files.url("gone.apk"), "3.1");
        assertTrue(AppHost.tap("立即更新"));
        assertTrue(AppHost.waitFor(() -> view(AppHost.showingDialog(), "flysdk_download_error_msg") != null));
        assertTrue(AppHost.tap("进入游戏"));
        // Entering the game after a failed optional download calls onSuccess, recorded as
        // continue.
        assertEquals("[continue]", results.toString());
    }
}
