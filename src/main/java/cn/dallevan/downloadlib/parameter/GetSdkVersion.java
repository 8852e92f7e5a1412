package cn.dallevan.downloadlib.parameter;

/**
 * Receives the download library's version.
 */
public class GetSdkVersion {
    public String mVersion;
}
