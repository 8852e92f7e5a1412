/*
 * Holds version, sub-version and build-sequence strings with fixed defaults; the copy constructor
 * copies each of the three references from another instance.
 */
package cn.dallevan.crashsdk.export;

/**
 * 版本信息结构
 */
public class VersionInfo {
    /** 大版本号 */
    public String mVersion = "1.0.0.0";
    /** 小版本号 */
    public String mSubVersion = "beta";
    /** 构建日期 - yyMMddHHmmss 格式(十二位) */
    public String mBuildSeq = "150101000000";

    /**
     * 默认构造函数
     */
    public VersionInfo() {}

    /**
     * 拷贝构造函数
     */
    public VersionInfo(VersionInfo cpy) {
        mVersion = cpy.mVersion;
        mSubVersion = cpy.mSubVersion;
        mBuildSeq = cpy.mBuildSeq;
    }
}
