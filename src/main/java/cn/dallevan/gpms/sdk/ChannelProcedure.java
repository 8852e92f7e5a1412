package cn.dallevan.gpms.sdk;

import cn.dallevan.gpms.sdk.resource.Resource;
import cn.dallevan.gpms.sdk.resource.reader.CommentReader;
import cn.dallevan.gpms.sdk.resource.reader.SigBlockReader;
import cn.dallevan.gpms.sdk.resource.writer.CommentWriter;
import cn.dallevan.gpms.sdk.resource.writer.SigBlockWriter;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads, writes and checks the channel of an apk in one resource (v1: zip comment, v2: APK
 * Signing Block).
 */
public class ChannelProcedure {
    private final Resource resource;
    private boolean verify;
    private boolean verifyRepeat;
    private boolean written;

    public ChannelProcedure(Resource resource) {
        this.resource = resource;
    }

    /**
     * With verify, check also needs the apk's v2 signature (v2 only).
     */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    /**
     * With verifyRepeat, write reads the channel back and fails when it differs.
     */
    public void setVerifyRepeat(boolean verifyRepeat) {
        this.verifyRepeat = verifyRepeat;
    }

    /**
     * Whether the last write put the channel in.
     */
    public boolean isWrite() {
        return written;
    }

    public Result read(String apk) {
        ChannelContext context = new ChannelContext();
        Result result = resource == Resource.v2 ? new SigBlockReader().doRead(apk, context) : new CommentReader().doRead(apk, context);
        result.setTrace(context.getTrace() + result.getTrace());
        return result;
    }

    public Result write(String apk, byte[] msg, Map<String, String> opt) {
        written = false;
        ChannelContext context = new ChannelContext();
        ChannelWriter writer = new CommentWriter();
        if (resource == Resource.v2) {
            writer = new SigBlockWriter();
            // finds the signing block the writer needs
            new SigBlockReader().doRead(apk, context);
        }
        Result result = writer.doWrite(apk, msg, opt, context);
        if (result.isSuccess() && verifyRepeat) {
            Map<String, String> back = read(apk).getResult().getVal();
            if (back == null || !new String(msg, Charset.forName("UTF-8")).equals(back.get("c"))) {
                result = Result.notWrite(apk);
            }
        }
        written = result.isSuccess();
        result.setTrace(context.getTrace() + result.getTrace());
        return result;
    }

    /**
     * getResult().isCheck(): apk holds a channel in this resource (and, with verify, a v2
     * signature); the code is that of the read.
     */
    public Result check(String apk) {
        ChannelContext context = new ChannelContext();
        Result read = resource == Resource.v2 ? new SigBlockReader().doRead(apk, context) : new CommentReader().doRead(apk, context);
        Map<String, String> values = read.getResult().getVal();
        boolean checked = read.isSuccess() && values != null && values.containsKey("c");
        if (checked && verify && resource == Resource.v2) {
            checked = context.getSignatureInfo().getApkSignatureSchemeV2Block() != null;
        }
        read.getResult().setCheck(checked);
        read.setTrace(context.getTrace() + read.getTrace());
        return read;
    }
}
