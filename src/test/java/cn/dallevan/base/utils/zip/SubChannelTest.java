/*
 * Resolves the sub-channel with ZipPackInfoHelper.resolveSubChannel while the app's package path
 * points at a prepared copy of its own package file. Helpers set the channel id meta-data, copy
 * the package, add a signing block and clear stored values. The test walks the lookup order: a
 * kept PersistStore value, then Prefs, then the package's signing block or comment, else the
 * channel's default. Each step depends on what the one before stored, so forget() runs between
 * them.
 */
package cn.dallevan.base.utils.zip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.gpms.sdk.Client;
import cn.dallevan.gpms.sdk.deps.Files;
import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

/** The sub-channel: kept value, then Prefs, then the package's signing block or comment, else the channel's default. */
@RunWith(RobolectricTestRunner.class)
public class SubChannelTest {
    /**
     * Used both as the Prefs key that forget() clears and as the AES key in packed.
     */
    static final String PREFS_KEY = "smkldospdosldaaa";
    static Application app;

    /** What the packaging tool writes: Base64 of the AES-encrypted sub-channel. */
    static byte[] packed(String subChannel) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PREFS_KEY.getBytes(), "AES"),
                new IvParameterSpec("qws871bz73msl9x8".getBytes()));
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encode(cipher.doFinal(subChannel.getBytes()), Base64.NO_WRAP);
    }

    static void channelId(String id) {
        // Writes the id into the package's meta-data as hex of its bytes after
        // ByteUtil.reverseBit.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("cn.dallevan.channelId", StringUtil.toHexString(ByteUtil.reverseBit(id.getBytes())));
    }

    static File copyOfPackage(String name) throws Exception {
        File apk = new File(app.getCacheDir(), name);
        Files.copy(new File(app.getPackageResourcePath()), apk);
        return apk;
    }

    /** Resolves while the running app's package file is apk. */
    static String resolveFrom(File apk) {
        // Swapping mResDir on the context's LoadedApk changes the package path the resolver reads;
        // finally puts the real path back even if resolving throws.
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        String resDir = ReflectionHelpers.getField(loadedApk, "mResDir");
        ReflectionHelpers.setField(loadedApk, "mResDir", apk.getPath());
        try {
            return ZipPackInfoHelper.resolveSubChannel(app);
        } finally {
            ReflectionHelpers.setField(loadedApk, "mResDir", resDir);
        }
    }

    static void forget() {
        // Clears both stored copies so the next lookup has to go back to the package.
        PersistStore.put("ft_sub_channel_id", null);
        Prefs.put(PREFS_KEY, "");
    }

    /** Adds an APK Signing Block holding an (empty) v2 signature block, as v2 signing would. */
    static File signed(File apk) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(apk, "rw");
        long eocd = ApkSignatureSchemeV2Verifier.findEocd(raf);
        // The EOCD record together with any comment, written back unchanged after the new block.
        byte[] end = new byte[(int) (raf.length() - eocd)];
        raf.seek(eocd);
        raf.readFully(end);
        // Offset 16 of the EOCD holds where the central directory starts.
        long cd = ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        byte[] centralDir = new byte[(int) (eocd - cd)];
        raf.seek(cd);
        raf.readFully(centralDir);
        // 48 bytes: an 8-byte size (40, the block minus this field), one pair of length 8 holding
        // the 4-byte id and a 4-byte 0, the size again, and the 16-byte magic (8+8+4+4+8+16 = 48).
        ByteBuffer block = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(40).putLong(8).putInt(ApkSignatureSchemeV2Verifier.APK_SIGNATURE_SCHEME_V2_BLOCK_ID).putInt(0)
                .putLong(40).put("APK Sig Block 42".getBytes());
        // The central directory moves 48 bytes later, so its offset is raised to match; for
        // example 1000 becomes 1048.
        ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN).putInt(16, (int) cd + 48);
        // Cuts the file at the old central directory, then writes block, central directory and
        // EOCD in that order.
        raf.setLength(cd);
        raf.seek(cd);
        raf.write(block.array());
        raf.write(centralDir);
        raf.write(end);
        raf.close();
        return apk;
    }

    @Test
    public void keptThenPrefsThenPackageElseDefault() throws Exception {
        AppHost.startAgreed();
        app = RuntimeEnvironment.getApplication();
        channelId("511314");
        File plain = copyOfPackage("plain.apk");
        // Nothing is stored or packed yet, so channel 511314's default comes back.
        assertEquals("JY_2", resolveFrom(plain));
        forget();

        // an unsigned package keeps it in the zip comment
        File commented = copyOfPackage("commented.apk");
        // Unsigned copy: the packed value goes into the zip comment.
        Client.write(commented.getPath(), packed("sub_a"));
        assertEquals("sub_a", resolveFrom(commented));
        // kept, then read back from Prefs without the package
        assertEquals("sub_a", ZipPackInfoHelper.resolveSubChannel(app));
        PersistStore.put("ft_sub_channel_id", null);
        // With the kept value cleared, the plain package still gives sub_a, now from Prefs.
        assertEquals("sub_a", resolveFrom(plain));
        forget();

        // a v2-signed package keeps it in the signing block, which is read before the comment
        File sigBlock = signed(commented);
        Client.write(sigBlock.getPath(), packed("sub_b"));
        // readChannelId still returns the comment's sub_a text; resolution returning sub_b shows
        // the block is read first.
        assertEquals(new String(packed("sub_a")), ZipPackInfoHelper.readChannelId(sigBlock.getPath()));
        assertEquals("sub_b", resolveFrom(sigBlock));
        forget();

        // a channel with no default reads nothing from the package
        channelId("123456");
        // Channel 123456 yields "" although the package holds sub_b.
        assertEquals("", resolveFrom(sigBlock));
    }
}
