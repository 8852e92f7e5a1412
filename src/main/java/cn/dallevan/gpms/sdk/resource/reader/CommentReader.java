/*
 * Turns the zip comment's properties into a Result and adds its step to the shared trace.
 */
package cn.dallevan.gpms.sdk.resource.reader;

import cn.dallevan.gpms.sdk.ChannelContext;
import cn.dallevan.gpms.sdk.Result;
import cn.dallevan.gpms.sdk.deps.ZipPackInfoHelper;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Reads the channel key-values from the zip comment.
 */
public class CommentReader {

    public Result doRead(String apk, ChannelContext context) {
        context.getTrace().append("-> read comment ->");
        try {
            Map<String, String> values = ZipPackInfoHelper.readCH(apk);
            Result result = new Result();
            // An empty map, from a file with no comment, is stored as null so callers see no
            // channel.
            result.getResult().setVal(values.isEmpty() ? null : values);
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        }
    }
}
