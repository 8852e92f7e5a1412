/*
 * Writes channel information into an APK's zip comment. ZipPackInfoHelper.writeCH builds a
 * rewritten copy next to the original from the UTF-8 comment text and the info pairs, and that
 * copy then replaces the original. The exception type decides which Result code a failure returns.
 */
package cn.dallevan.gpms.sdk.resource.writer;

import cn.dallevan.gpms.sdk.ChannelContext;
import cn.dallevan.gpms.sdk.ChannelWriter;
import cn.dallevan.gpms.sdk.Result;
import cn.dallevan.gpms.sdk.deps.Files;
import cn.dallevan.gpms.sdk.deps.ZipPackInfoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class CommentWriter implements ChannelWriter {

    @Override
    public Result doWrite(String apk, byte[] commentContent, Map<String, String> infoPairs, ChannelContext context) {
        context.getTrace().append("-> write comment ->");
        Result result = new Result();
        try {
            File apkFile = new File(apk);
            // The temp file sits in the same directory, so /out/app.apk gives
            // /out/comment_tempapp.apk and the rename below stays within one directory.
            String newApk = apkFile.getParent() + File.separator + "comment_" + "temp" + apkFile.getName();
            ZipPackInfoHelper.writeCH(apk, newApk, new String(commentContent, "UTF-8"), infoPairs);
            File newApkFile = new File(newApk);
            // If the helper left no regular file behind, the original is never deleted and
            // notWrite is returned.
            if(!newApkFile.exists() || !newApkFile.isFile()) {
                return Result.notWrite(apk);
            }
            Files.delete(new File(apk));
            // If the rename fails, the temp copy is copied onto the original path and then
            // removed.
            if (!new File(newApk).renameTo(new File(apk))) {
                java.nio.file.Files.copy(newApkFile.toPath(), apkFile.toPath());
                newApkFile.delete();
            }
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (SecurityException e) {
            return Result.notAccess(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        }
        return result;
    }

}
