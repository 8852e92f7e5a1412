/*
 * Opens the APK, finds its signing block and stores the signature info on the context, then
 * decodes the channel pair into a map on the result. The file is closed before the pair is parsed.
 * A missing file, a missing signing block and any other failure each map to their own Result
 * factory.
 */
package cn.dallevan.gpms.sdk.resource.reader;

import cn.dallevan.gpms.sdk.ChannelContext;
import cn.dallevan.gpms.sdk.Result;
import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;
import cn.dallevan.gpms.sdk.resource.message.KVMessageTransfer;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel key-values from the APK Signing Block pair CHANNEL_BLOCK_ID: lines of
 * key!!=value, as SigBlockWriter writes them.
 */
public class SigBlockReader {
    /**
     * The only pair id this reader looks up in the signing block.
     */
    public static final int CHANNEL_BLOCK_ID = 1903654775;

    public Result doRead(String apk, ChannelContext context) {
        context.getTrace().append("-> read sig block ->");
        try {
            RandomAccessFile raf = new RandomAccessFile(apk, "r");
            try {
                context.setSignatureInfo(ApkSignatureSchemeV2Verifier.findSignature(raf));
            } finally {
                raf.close();
            }
            // With no signing block there is nothing to read, so the APK is reported as not
            // checked.
            if (context.getSignatureInfo() == null) {
                return Result.notCheck(apk);
            }
            Result result = new Result();
            ByteBuffer block = context.getSignatureInfo().getPairs().get(CHANNEL_BLOCK_ID);
            if (block != null) {
                byte[] bytes = new byte[block.remaining()];
                // Reading through a duplicate leaves the stored buffer's position alone, so a
                // later read of the same pair still sees every byte.
                block.duplicate().get(bytes);
                Map<String, String> values = new HashMap<>();
                for (String line : new String(bytes, Charset.forName("UTF-8")).split("\n")) {
                    int sep = line.indexOf(KVMessageTransfer.SEPARATOR);
                    // sep > 0 skips lines without the separator and lines with an empty key. For
                    // "k", SEPARATOR, "v", the key is "k" and the value "v". A repeated key keeps
                    // its last value.
                    if (sep > 0) {
                        values.put(line.substring(0, sep), line.substring(sep + KVMessageTransfer.SEPARATOR.length()));
                    }
                }
                // Without the pair the result is returned with no values set.
                result.getResult().setVal(values);
            }
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        }
    }
}
