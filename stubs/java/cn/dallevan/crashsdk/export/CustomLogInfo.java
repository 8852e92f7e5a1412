// Stand-in for the older, repackaged crash SDK's custom log request
// (cn.dallevan.crashsdk.export.CustomLogInfo), which is not served: the same request as the
// com.uc.crashsdk.export stand-in's.
package cn.dallevan.crashsdk.export;

public class CustomLogInfo extends com.uc.crashsdk.export.CustomLogInfo {
    public CustomLogInfo(StringBuffer data, String logType) {
        super(data, logType);
    }
}
