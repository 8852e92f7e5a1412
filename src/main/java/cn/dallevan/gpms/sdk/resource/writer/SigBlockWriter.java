/*
 * Writes channel data into an APK's signing block rather than its comment. It works on a temporary
 * copy and swaps that copy in for the original. The context's signature info must hold both a
 * signing block and a scheme v2 block; otherwise it returns notCheck or notFormat before any file
 * is touched. The payload is text lines of key, "!!=", value and newline. It starts with the
 * comment under key "c" and is stored under a fixed numeric ID through PayloadWriter.put.
 */
package cn.dallevan.gpms.sdk.resource.writer;

import cn.dallevan.gpms.sdk.ChannelContext;
import cn.dallevan.gpms.sdk.ChannelWriter;
import cn.dallevan.gpms.sdk.Result;
import cn.dallevan.gpms.sdk.deps.Base64Utils;
import cn.dallevan.gpms.sdk.deps.Files;
import cn.dallevan.gpms.sdk.deps.PayloadWriter;
import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;
import cn.dallevan.gpms.sdk.resource.message.KVMessageTransfer;
import cn.dallevan.gpms.sdk.resource.message.MessageTransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class SigBlockWriter implements ChannelWriter {

    @Override
    public Result doWrite(String apk, byte[] commentContent, Map<String, String> infoPairs, ChannelContext context) {
        context.getTrace().append("-> write sig block ->");
        Result result = new Result();
        try {
            ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = context.getSignatureInfo();
            if (signatureInfo == null) {
                return Result.notCheck(apk);
            }
            if (signatureInfo.getSignatureBlock() == null) {
                return Result.notCheck(apk);
            }
            // 如果不含校验块，表示apk低版本签名（v1），不支持渠道包
            if (signatureInfo.getApkSignatureSchemeV2Block() == null) {
                return Result.notFormat(apk);
            }
            File apkFile = new File(apk);
            // For /out/app.apk the copy is /out/sigblock_tempapp.apk; the original stays intact
            // until the copy has been written and checked.
            String newApk = apkFile.getParent() + File.separator + "sigblock_" + "temp" + apkFile.getName();
            File newApkFile = new File(newApk);
            Files.copy(apkFile, newApkFile);

            // With comment bytes "abc" and no info pairs, the payload is "c!!=abc\n" followed by
            // one line: encryptType, "!!=", the Base64 form of "2", and a newline.
            StringBuilder builder = new StringBuilder();
            builder.append("c");
            builder.append("!!=");
            builder.append(new String(commentContent, "UTF-8"));
            builder.append("\n");
            if (infoPairs != null && !infoPairs.isEmpty()) {
                MessageTransfer messageTransfer = new KVMessageTransfer();
                // The default encryptType line is added only when the caller's pairs lack that
                // key, so the key never appears twice; the pairs themselves are then serialized by
                // KVMessageTransfer.
                if (!infoPairs.containsKey("encryptType")) {
                    builder.append("encryptType");
                    builder.append("!!=");
                    builder.append(Base64Utils.encode("2"));
                    builder.append("\n");
                }
                builder.append(new String(messageTransfer.transfer(infoPairs), "UTF-8"));
            } else {
                builder.append("encryptType");
                builder.append("!!=");
                builder.append(Base64Utils.encode("2"));
                builder.append("\n");
            }

            // 更新校验块
            PayloadWriter.put(newApkFile, 1903654775, builder.toString());
            // If the copy is gone or is not a regular file, the original is kept and notWrite is
            // returned.
            if (!newApkFile.exists() || !newApkFile.isFile()) {
                return Result.notWrite(apk);
            }
            Files.delete(new File(apk));
            // If the rename fails, the copy is written over the original path and the temp file is
            // deleted.
            if (!new File(newApk).renameTo(new File(apk))) {
                Files.copy(newApkFile, apkFile);
                Files.delete(newApkFile);
            }
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (SecurityException e) {
            return Result.notAccess(apk, e);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.unknown(apk, e);
        }
        return result;
    }

}
