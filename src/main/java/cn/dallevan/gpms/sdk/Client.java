/*
 * Static entry points for reading, writing and checking channel data stored in an APK. read tries
 * the v2 procedure, then v1, then a plain CommentReader, and moves on whenever a step fails or
 * gives a null value. write tries v2 and falls back to v1 only when the v2 procedure reports that
 * it did not write. check runs both procedures and merges their flags, codes and traces into one
 * Result.
 */
package cn.dallevan.gpms.sdk;

import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;
import cn.dallevan.gpms.sdk.resource.Resource;
import cn.dallevan.gpms.sdk.resource.ResourceManager;
import cn.dallevan.gpms.sdk.resource.reader.CommentReader;

import java.io.RandomAccessFile;
import java.util.Map;

public class Client {
    /**
     * 获取 v2 签名块大小
     * @param apkPath apk 路径
     * @return v2签名块大小，字节（byte）单位；未找到签名时为 0
     * @throws Exception 读取失败时
     */
    public static int getSigBlockSize(String apkPath) throws Exception{
        // The try-with-resources block closes the file even when findSignature throws.
        try (RandomAccessFile raf = new RandomAccessFile(apkPath, "r")) {
            ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo = ApkSignatureSchemeV2Verifier.findSignature(raf);
            // The size is the limit of the signature block buffer; it is 0 when no v2 signature is
            // found.
            int signSize = signatureInfo !=null ? signatureInfo.getSignatureBlock().limit() : 0;
            return signSize;
        }
    }

    /**
     * 读取 apk 注释
     * @param apkPath apk 路径
     * @return 返回结果
     */
    public static Result read(String apkPath) {
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v2);
        Result readResult = procedure.read(apkPath);
        // Falls back when the read either failed or succeeded with a null value.
        if(!readResult.isSuccess() || readResult.getResult().getVal() == null){
            readResult = ResourceManager.applyProcedure(Resource.v1).read(apkPath);
        }
        if(!readResult.isSuccess() || readResult.getResult().getVal() == null){
            // Last resort with a new ChannelContext; its result is returned even if it fails too.
            readResult = new CommentReader().doRead(apkPath, new ChannelContext());
        }
        return readResult;
    }

    /**
     * 写入注释接口
     * @param apkPath apk 路径
     * @param msg 写入内容
     * @param opt 参数选项
     * @return 返回结果
     */
    public static Result write(String apkPath, byte[] msg, Map<String, String> opt){
        Result result = null;
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v2);
        procedure.setVerifyRepeat(true);
        // A null or empty message returns Result.messageValid without touching the file.
        if (msg == null || msg.length <= 0){
            result = Result.messageValid(apkPath);
        }else {
            result = procedure.write(apkPath, msg, opt);
            // The fallback depends on the procedure's isWrite flag, not on whether result reports
            // success.
            if(!procedure.isWrite()){
                result = ResourceManager.applyProcedure(Resource.v1).write(apkPath, msg, opt);
            }
        }
        return result;
    }

    /**
     * Unlike the three-argument overload, this one does not check for an empty message and passes
     * null options.
     */
    public static Result write(String apkPath, byte[] msg){
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v2);
        procedure.setVerifyRepeat(true);
        Result result = procedure.write(apkPath, msg, null);
        if(!procedure.isWrite()){
            result = ResourceManager.applyProcedure(Resource.v1).write(apkPath, msg, null);
        }
        return result;
    }

    /**
     * 校验 apk
     * @param apkPath apk 路径
     * @return Result 结果
     */
    public static Result check(String apkPath ){
        Result result = new Result();
        // The v1 check runs with default flags, while the v2 procedure gets setVerify and
        // setVerifyRepeat first.
        Result v1 = ResourceManager.applyProcedure(Resource.v1).check(apkPath);
        ChannelProcedure procedure = ResourceManager.applyProcedure(Resource.v2);
        procedure.setVerify(true);
        procedure.setVerifyRepeat(true);
        Result v2 = procedure.check(apkPath);
        result.getResult().setV1(v1.getResult().isCheck());
        result.getResult().setV2(v2.getResult().isCheck());
        result.getResult().setV1Code(v1.getCode());
        result.getResult().setV2Code(v2.getCode());
        // The v1 trace comes first, directly followed by the v2 trace with no separator.
        result.setTrace(v1.getTrace() + v2.getTrace());
        return result;
    }

}
