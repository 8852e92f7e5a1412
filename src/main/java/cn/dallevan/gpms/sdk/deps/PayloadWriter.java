/*
 * Rewrites an apk in place. It finds the existing signing block and builds a new one from its
 * pairs plus the given pair. It then writes that block back, followed by the central directory and
 * the end record with the directory offset updated.
 */
package cn.dallevan.gpms.sdk.deps;

import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts an ID-value pair into the APK Signing Block of a file, replacing a pair with the same id.
 * The v2 signature does not cover the signing block, so the apk stays validly signed.
 */
public class PayloadWriter {
    private static final int FOOTER_SIZE = 24;

    public static void put(File apk, int id, String value) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "rw");
        try {
            ApkSignatureSchemeV2Verifier.SignatureInfo info = ApkSignatureSchemeV2Verifier.findSignature(raf);
            if (info == null) {
                throw new IOException("no APK Signing Block in " + apk);
            }
            // A LinkedHashMap keeps file order; putting an existing id again replaces its value in
            // place, while a new id goes last.
            Map<Integer, ByteBuffer> pairs = new LinkedHashMap<>(info.getPairs());
            pairs.put(id, ByteBuffer.wrap(value.getBytes(Charset.forName("UTF-8"))));

            int pairsSize = 0;
            for (ByteBuffer v : pairs.values()) {
                pairsSize += 12 + v.remaining();
            }
            // Each pair is an 8-byte length, a 4-byte id and the value. The size field counts
            // everything after itself, which is the pairs plus the 24-byte footer. With one
            // 10-byte pair that is 22 + 24 = 46, and the buffer is 54 with the leading size field.
            long blockSize = pairsSize + FOOTER_SIZE;
            ByteBuffer block = ByteBuffer.allocate((int) blockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(blockSize);
            for (Map.Entry<Integer, ByteBuffer> pair : pairs.entrySet()) {
                ByteBuffer v = pair.getValue().duplicate();
                block.putLong(4 + v.remaining());
                block.putInt(pair.getKey());
                block.put(v);
            }
            block.putLong(blockSize);
            ByteBuffer magic = info.getSignatureBlock().duplicate();
            // The old block's last 16 bytes are the magic, reused unchanged.
            magic.position(magic.capacity() - 16);
            block.put(magic);

            // Central directory and end record move after the new block; the record's offset
            // field (16) follows them.
            byte[] tail = new byte[(int) (raf.length() - info.getCentralDirOffset())];
            // The tail must be read before setLength cuts the file, or it would be lost.
            raf.seek(info.getCentralDirOffset());
            raf.readFully(tail);
            long newCentralDirOffset = info.getSignatureBlockOffset() + block.capacity();
            int eocdInTail = (int) (info.getEocdOffset() - info.getCentralDirOffset());
            ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN).putInt(eocdInTail + 16, (int) newCentralDirOffset);

            raf.setLength(info.getSignatureBlockOffset());
            raf.seek(info.getSignatureBlockOffset());
            raf.write(block.array());
            raf.write(tail);
        } finally {
            raf.close();
        }
    }
}
