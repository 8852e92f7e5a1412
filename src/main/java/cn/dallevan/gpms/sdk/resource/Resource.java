package cn.dallevan.gpms.sdk.resource;

/**
 * Where the channel is kept: v1 in the zip comment (v1-signed apks), v2 in the APK Signing Block.
 */
public enum Resource {
    v1,
    v2
}
