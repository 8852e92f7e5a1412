/*
 * Checks the share and save-to-album calls through Robolectric by inspecting the intents they
 * start. A local image is copied behind the app's FileProvider and passed as a content URI, either
 * inside a system chooser or to a named app component with a read grant. Naming a package in the
 * system share pins the inner SEND intent to that app. Saving to the album is answered for each
 * permission outcome, and a successful save moves the file into the media store.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.Selberix.lxqw.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaShareTest {

    /**
     * Writes an 8×8 PNG into the files directory; the shares need a real image on disk to copy.
     */
    private static File picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void shareToSystemAndToAnApp() throws Exception {
        Activity main = AppHost.startAgreed().activity();
        File shot = picture(main, "shot.png");
        LuaVm.async("SHARE_TO_SYSTEM", 81, "{\"title\":\"Invite\",\"message\":\"Join me\",\"content_url\":\"http://g.cn/i\","
                + "\"media\":[{\"type\":\"image_url\",\"data\":\"" + shot + "\"}]}");
        assertTrue(LuaVm.answer(81).getBoolean("succ"));
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, which carries an image type, the message text
        // and the stream URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points into the provider's fenvevio_cache path rather than the files
        // directory, so the image was copied; its byte count equals the source length.
        assertEquals("content://com.Selberix.lxqw.fenvevio.fileprovider/fenvevio_cache/shot.png", stream.toString());
        assertEquals(shot.length(), main.getContentResolver().openInputStream(stream).available());

        // A missing source file makes the copy fail, and the call answers with that message.
        LuaVm.async("SHARE_TO_SYSTEM", 82, "{\"media\":[{\"type\":\"image_url\",\"data\":\"/nowhere/x.png\"}]}");
        assertEquals("copy to file provider fail", LuaVm.answer(82).getString("message"));

        // Package and activity names build an explicit component, and the receiving app gets the
        // same provider URI with the read-grant flag so it can open it.
        LuaVm.async("SHARE_TO_APP", 83, "{\"package_name\":\"com.tencent.mm\",\"package_activity_name\":\"com.tencent.mm.ui.tools.ShareImgUI\","
                + "\"message\":\"Join me\",\"image_url\":\"" + shot + "\"}");
        assertTrue(LuaVm.answer(83).getBoolean("succ"));
        Intent toApp = shadowOf(main.getApplication()).getNextStartedActivity();
        // flattenToShortString shortens the class to ".ui.tools.ShareImgUI" because it starts with
        // the package name.
        assertEquals("com.tencent.mm/.ui.tools.ShareImgUI", toApp.getComponent().flattenToShortString());
        assertEquals("content://com.Selberix.lxqw.fenvevio.fileprovider/fenvevio_cache/shot.png",
                toApp.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((toApp.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareToSystemNarrowedToTheNamedPackage() throws Exception {
        Activity main = AppHost.startAgreed().activity();
        // A fake app with a SEND filter for text/plain is registered so the package manager can
        // resolve it.
        ComponentName post = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(post);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(post, filter);

        LuaVm.async("SHARE_TO_SYSTEM", 88, "{\"message\":\"Join me\",\"package_name\":\"com.example.chat\"}");
        assertTrue(LuaVm.answer(88).getBoolean("succ"));
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With package_name set, the inner SEND intent is pinned to that app's matching activity,
        // though it is still wrapped in a chooser.
        assertEquals(post, send.getComponent());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveToAlbumAnswersEveryPermissionOutcome() throws Exception {
        AppHost app = AppHost.startAgreed();
        Activity main = app.activity();
        assertEquals("{}", LuaVm.sync("SUPPORT_SAVE_TO_ALBUM", "{}").toString());
        // The gallery rows are read after the successful save below.
        List<ContentValues> gallery = LuaVm.gallery();
        File photo = picture(main, "photo.png");
        String save = "{\"img_path\":\"" + photo + "\"}";

        LuaVm.async("SAVE_TO_ALBUM", 84, save);
        // Both refusal forms answer -98.
        AppHost.answerPermissions(app.startNext(), false, false);
        assertEquals(-98, LuaVm.answer(84).getInt("code"));
        LuaVm.async("SAVE_TO_ALBUM", 85, save);
        AppHost.answerPermissions(app.startNext(), false, true);
        assertEquals(-98, LuaVm.answer(85).getInt("code"));

        LuaVm.async("SAVE_TO_ALBUM", 86, save);
        AppHost.answerPermissions(app.startNext(), true, false);
        JSONObject saved = LuaVm.answer(86);
        // Success answers 1; the file named in the gallery row has content and photo.png is gone,
        // so the save moves the image.
        assertEquals(1, saved.getInt("code"));
        assertTrue(new File(gallery.get(0).getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
        assertFalse(photo.exists());
        // Saving the same path again, now that the file is gone, answers -97 even with the
        // permission granted.
        LuaVm.async("SAVE_TO_ALBUM", 87, save);
        AppHost.answerPermissions(app.startNext(), true, false);
        assertEquals(-97, LuaVm.answer(87).getInt("code"));
    }
}
