package com.Selberix.lxqw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
    private FileSystem fs;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        fs = new FileSystem(context);
    }

    @Test
    public void writeThenReadRoundTripInsideJsdata() {
        assertTrue(new File(fs.getPath("/resource/fenvevio_lua")).isDirectory());
        String path = fs.getPath("/save/slot1.json");
        fs.mkdir(fs.getPath("/save"));
        assertTrue(fs.writeFile(path, "{\"lv\":3}".getBytes()));
        assertTrue(fs.fileExists(path));
        assertArrayEquals("{\"lv\":3}".getBytes(), fs.readFile(path));
        assertEquals(0, fs.readFile(fs.getPath("/save/none.json")).length);
    }

    @Test
    public void pathClimbingOutOfJsdataIsRefused() {
        String outside = fs.getPath("/../escape.txt");
        assertFalse(fs.writeFile(outside, new byte[] {1}));
        assertFalse(new File(context.getFilesDir(), "escape.txt").exists());
        assertNull(fs.readFile(fs.getPath("2/x.txt")));
        File kept = new File(context.getFilesDir(), "kept.txt");
        assertTrue(new File(context.getFilesDir(), "jsdata").exists());
        try {
            assertTrue(kept.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        fs.clearFile(kept.getPath());
        assertTrue(kept.exists());
    }

    @Test
    public void clearFileOfMissingFileIsQuietAndDirectoryLosesItsFiles() {
        fs.clearFile(fs.getPath("/missing.bin"));
        assertFalse(fs.fileExists(fs.getPath("/missing.bin")));
        String dir = fs.getPath("/cache");
        fs.mkdir(dir);
        assertTrue(fs.writeFile(dir + "/a.txt", new byte[] {1}));
        fs.clearFile(dir);
        assertTrue(new File(dir).isDirectory());
        assertFalse(fs.fileExists(dir + "/a.txt"));
    }
}
