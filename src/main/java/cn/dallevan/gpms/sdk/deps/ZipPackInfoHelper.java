/*
 * Puts the channel and extra pairs into the zip comment that follows the end of central directory
 * record, and reads them back from it. writeCH builds the comment, copies the apk and rewrites the
 * copy's record tail. readCH checks the magic and length prefix before loading the properties.
 * Both locate the record through ApkSignatureSchemeV2Verifier.findEocd.
 */
package cn.dallevan.gpms.sdk.deps;

import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The channel in the zip comment, as cn.dallevan.base.utils.zip.ZipPackInfoHelper reads it:
 * magic 0x4D98, the length of the properties text (both little-endian shorts), then the
 * properties text with "c" the channel.
 */
public class ZipPackInfoHelper {
    private static final int MAGIC = 0x4D98;
    private static final int EOCD_MIN_SIZE = 22;

    /**
     * Writes a copy of apk to newApk whose comment holds channel and infoPairs.
     */
    public static void writeCH(String apk, String newApk, String channel, Map<String, String> infoPairs) throws IOException {
        Properties properties = new Properties();
        if (infoPairs != null) {
            properties.putAll(infoPairs);
        }
        // Set after the pairs, so a "c" in infoPairs is replaced by channel.
        properties.setProperty("c", channel);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        properties.store(text, null);
        ByteBuffer comment = ByteBuffer.allocate(4 + text.size()).order(ByteOrder.LITTLE_ENDIAN);
        comment.putShort((short) MAGIC).putShort((short) text.size()).put(text.toByteArray());
        // The record's comment length is a 16-bit field, so the whole comment, prefix included,
        // must fit in 65535 bytes.
        if (comment.capacity() > 0xffff) {
            throw new IOException("channel info too long");
        }

        Files.copy(new java.io.File(apk), new java.io.File(newApk));
        RandomAccessFile raf = new RandomAccessFile(newApk, "rw");
        try {
            long eocd = ApkSignatureSchemeV2Verifier.findEocd(raf);
            // Cuts the copy to the record's fixed 22 bytes, dropping any old comment before the
            // new one is written.
            raf.setLength(eocd + EOCD_MIN_SIZE);
            raf.seek(eocd + 20);
            // Bytes 20 and 21 of the record hold the comment length, low byte first.
            raf.write(comment.capacity() & 0xff);
            raf.write(comment.capacity() >> 8);
            raf.write(comment.array());
        } finally {
            raf.close();
        }
    }

    /**
     * The properties of apk's comment; empty when it has none. Throws when the comment is not in
     * this format.
     */
    public static Map<String, String> readCH(String apk) throws IOException {
        Map<String, String> values = new HashMap<>();
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long eocd = ApkSignatureSchemeV2Verifier.findEocd(raf);
            byte[] comment = new byte[(int) (raf.length() - eocd - EOCD_MIN_SIZE)];
            raf.seek(eocd + EOCD_MIN_SIZE);
            raf.readFully(comment);
            if (comment.length == 0) {
                return values;
            }
            ByteBuffer bb = ByteBuffer.wrap(comment).order(ByteOrder.LITTLE_ENDIAN);
            // The two getShort calls read in order: first the magic at 0, then the text length at
            // 2, which must fit in the rest. A 30-byte comment passes with a length of 26 and
            // throws with 27.
            if (comment.length < 4 || (bb.getShort() & 0xffff) != MAGIC || (bb.getShort() & 0xffff) > comment.length - 4) {
                throw new ProtocolException("unknown comment format");
            }
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(comment, 4, bb.getShort(2) & 0xffff));
            for (String key : properties.stringPropertyNames()) {
                values.put(key, properties.getProperty(key));
            }
        } finally {
            raf.close();
        }
        return values;
    }
}
