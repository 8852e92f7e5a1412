package cn.dallevan.gpms.sdk.deps.check;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block (the block between the zip entries and the central directory that
 * v2 signing adds) and the v2 signature scheme block in it. Reading only; it checks no signature.
 */
public class ApkSignatureSchemeV2Verifier {
    public static final int APK_SIGNATURE_SCHEME_V2_BLOCK_ID = 0x7109871a;

    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int FOOTER_SIZE = 24;

    public static class SignatureInfo {
        private final ByteBuffer signatureBlock;
        private final long signatureBlockOffset;
        private final long centralDirOffset;
        private final long eocdOffset;
        private final Map<Integer, ByteBuffer> pairs;

        SignatureInfo(ByteBuffer signatureBlock, long signatureBlockOffset, long centralDirOffset,
                      long eocdOffset, Map<Integer, ByteBuffer> pairs) {
            this.signatureBlock = signatureBlock;
            this.signatureBlockOffset = signatureBlockOffset;
            this.centralDirOffset = centralDirOffset;
            this.eocdOffset = eocdOffset;
            this.pairs = pairs;
        }

        /**
         * The whole APK Signing Block, both size fields and the magic included.
         */
        public ByteBuffer getSignatureBlock() {
            return signatureBlock;
        }

        /**
         * The v2 signature scheme block, or null when the signing block has none.
         */
        public ByteBuffer getApkSignatureSchemeV2Block() {
            return pairs.get(APK_SIGNATURE_SCHEME_V2_BLOCK_ID);
        }

        /**
         * The signing block's ID-value pairs, in file order.
         */
        public Map<Integer, ByteBuffer> getPairs() {
            return pairs;
        }

        public long getSignatureBlockOffset() {
            return signatureBlockOffset;
        }

        public long getCentralDirOffset() {
            return centralDirOffset;
        }

        public long getEocdOffset() {
            return eocdOffset;
        }
    }

    /**
     * Null when apk has no APK Signing Block. Throws when apk is not a zip file.
     */
    public static SignatureInfo findSignature(RandomAccessFile apk) throws IOException {
        long eocdOffset = findEocd(apk);
        ByteBuffer eocd = read(apk, eocdOffset, EOCD_MIN_SIZE);
        long centralDirOffset = eocd.getInt(16) & 0xffffffffL;
        if (centralDirOffset < FOOTER_SIZE || centralDirOffset > eocdOffset) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirOffset - FOOTER_SIZE, FOOTER_SIZE);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long blockOffset = centralDirOffset - blockSize - 8;
        if (blockSize < FOOTER_SIZE || blockOffset < 0 || blockSize > Integer.MAX_VALUE - 8) {
            return null;
        }
        ByteBuffer block = read(apk, blockOffset, (int) (blockSize + 8));
        if (block.getLong(0) != blockSize) {
            return null;
        }
        Map<Integer, ByteBuffer> pairs = new LinkedHashMap<>();
        int pos = 8;
        int end = block.capacity() - FOOTER_SIZE;
        while (pos + 12 <= end) {
            long length = block.getLong(pos);
            if (length < 4 || length > end - pos - 8) {
                throw new IOException("APK Signing Block pair out of range");
            }
            int id = block.getInt(pos + 8);
            ByteBuffer value = ByteBuffer.wrap(block.array(), pos + 12, (int) length - 4).slice();
            pairs.put(id, value.order(ByteOrder.LITTLE_ENDIAN));
            pos += 8 + (int) length;
        }
        return new SignatureInfo(block, blockOffset, centralDirOffset, eocdOffset, pairs);
    }

    /**
     * The offset of the end of central directory record.
     */
    public static long findEocd(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            throw new IOException("not a zip file");
        }
        // The record is followed only by its comment, at most 65535 bytes.
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(apk, length - tailSize, tailSize);
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - pos) {
                return length - tailSize + pos;
            }
        }
        throw new IOException("not a zip file");
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
