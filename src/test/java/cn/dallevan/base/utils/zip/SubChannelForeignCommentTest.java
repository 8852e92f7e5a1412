/*
 * Puts a zip comment without the channel tool's marker into a copy of the running package and
 * checks that the sub-channel resolves to channel 511314's default, "JY_2". It reuses
 * SubChannelTest's helpers, which read the static SubChannelTest.app set here.
 */
package cn.dallevan.base.utils.zip;

import static org.junit.Assert.assertEquals;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

/** A package whose zip comment another tool wrote holds no sub-channel: the channel's default is used. */
@RunWith(RobolectricTestRunner.class)
public class SubChannelForeignCommentTest {

    /** Gives the package a zip comment without the channel tool's marker. */
    static File withForeignComment(File apk, String comment) throws Exception {
        // The EOCD record is 22 bytes and ends with a two-byte little-endian comment length at
        // offset 20. Truncating to eocd+22 drops any old comment before the new one is written.
        // "built by ci #42" is 15 bytes, so the length bytes are 15 and 0.
        RandomAccessFile raf = new RandomAccessFile(apk, "rw");
        long eocd = ApkSignatureSchemeV2Verifier.findEocd(raf);
        byte[] text = comment.getBytes("UTF-8");
        raf.setLength(eocd + 22);
        raf.seek(eocd + 20);
        raf.write(text.length & 0xff);
        raf.write(text.length >> 8);
        raf.write(text);
        raf.close();
        return apk;
    }

    @Test
    public void aPackageCommentOfAnotherToolGivesTheChannelsDefault() throws Exception {
        AppHost.startAgreed();
        // The SubChannelTest helpers use this static field, so it must be set before them.
        SubChannelTest.app = RuntimeEnvironment.getApplication();
        SubChannelTest.channelId("511314");
        File foreign = withForeignComment(SubChannelTest.copyOfPackage("foreign.apk"), "built by ci #42");
        assertEquals("JY_2", SubChannelTest.resolveFrom(foreign));
    }
}
