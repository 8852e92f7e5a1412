/*
 * Runs the update path from startup to the installer. The game check answers with an optional
 * update to a 300,000-byte file held by the file server; after the privacy agreement the update
 * dialog appears and the test taps the update button. The download is one two-byte probe and then
 * three ranges; it is saved under the external files directory and handed to the installer through
 * the FileProvider. update and view are also used by GameUpdateDialogTest.
 */
package cn.dallevan.ftimpl.init.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.FileServer;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import cn.dallevan.base.utils.RHelper;

/** The update check says a new package: the dialog, the download in ranges, then the installer. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {

    /**
     * The update message and versionName are fixed; versionName 2.0 becomes part of the saved
     * file's name.
     */
    static JsonObject update(boolean force, String url, long size) {
        JsonObject data = new JsonObject();
        data.addProperty("hasUpdate", true);
        data.addProperty("forceUpdate", force);
        data.addProperty("downloadUrl", url);
        data.addProperty("apkSize", size);
        data.addProperty("updateMessage", "v2.0: new season");
        data.addProperty("versionName", "2.0");
        return data;
    }

    static View view(Dialog dialog, String id) {
        return dialog.findViewById(RHelper.getId(id));
    }

    @Test
    public void optionalUpdateDownloadsInRangesThenInstalls() throws Exception {
        // Seed 7 gives the same bytes each run, which the saved file must match byte for byte.
        byte[] apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        FileServer files = FileServer.start().put("game.apk", apk);
        PlatformServer server = AppHost.startServer();
        // res.game.check now reports an update, so init shows the update dialog.
        server.on("res.game.check", r -> PlatformServer.Reply.ok(update(false, files.url("game.apk"), apk.length)));
        // start stops at the privacy dialog, so permissions and storage are set before the flow
        // goes on.
        AppHost app = AppHost.start();
        Application application = app.activity().getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without this the installer could not be started on versions that require the
        // install-packages permission.
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowStatFs.registerStats(application.getExternalFilesDir(null), 100_000, 50_000, 50_000);
        // Agreeing lets startup reach the update check.
        AppHost.tap(AppHost.PRIVACY_AGREE);

        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null && view(AppHost.showingDialog(), "flysdk_update_msg") != null));
        Dialog found = AppHost.showingDialog();
        // An optional update shows the cancel button, unlike the forced case.
        assertEquals(View.VISIBLE, view(found, "flysdk_update_dialog_cancel_btn").getVisibility());
        assertTrue(AppHost.tap("立即更新"));
        // the progress dialog, which a quick download may already have closed
        ProgressBar progress = null;
        // Checks every shown dialog and keeps the first progress bar found, since a quick download
        // may already have closed the progress dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = progress != null ? progress : (ProgressBar) view(shown, "flysdk_downloading_progress_bar");
        }

        // The installer intent is the sign that the download finished.
        assertTrue(AppHost.waitFor(() -> shadowOf(application).peekNextStartedActivity() != null));
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is passed as a content URI of the app's FileProvider.
        assertEquals("com.Selberix.lxqw.dallevan_fileprovider", install.getData().getAuthority());
        // Read from the bar found above, which shows the final progress even after its dialog
        // closed.
        assertEquals(100, progress.getProgress());
        // a probe for the length, then the file in three ranges
        assertEquals("bytes=0-1", files.ranges().get(0));
        // The 2-byte probe plus three ranges for the 300,000 bytes is four requests.
        assertEquals(4, files.ranges().size());
        // Package name, underscore, versionName 2.0, under dallevan/update.
        File saved = new File(application.getExternalFilesDir(null), "dallevan/update/com.Selberix.lxqw_2.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // After the download the dialog with the OK button is shown.
        assertNotNull(view(AppHost.showingDialog(), "flysdk_downloaded_dialog_ok_btn"));
    }
}
