/*
 * Holds the constants the share module agrees on: result codes, the JSON keys that
 * RtShareInfo.fromJSONObject reads, platform id strings, error codes and app package names. Every
 * member is a static constant or a constant holder, and the private constructor keeps the class
 * from being instantiated.
 */
package com.torbenix.unisdk.umeng.base;

public final class ModuleShareDef {

    private ModuleShareDef() {
    }

    public static final class Result {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int CANCELED = 2;

        private Result() {
        }
    }

    public static final class Key {
        public static final String KEY_TITLE = "title";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_MEDIA = "media";
        public static final String KEY_MEDIA_TYPE = "type";
        /**
         * KEY_MEDIA_DATA and KEY_EXTRA_DATA are the same string, so both name the same field of a
         * media entry: a URL string for image_url, or an index/length object for image_chunk.
         */
        public static final String KEY_MEDIA_DATA = "data";
        public static final String KEY_INDEX = "index";
        public static final String KEY_LENGTH = "length";
        public static final String KEY_EXTRA_DATA = "data";
        public static final String KEY_CONTENT_URL = "content_url";
        public static final String ONLY_MEDIA = "only_media";

        public static final String PLATFORM_INFO = "platform_info";

        /**
         * Values of a media entry's type field; parseShareMedia acts only on image_url and
         * image_chunk.
         */
        public static final String MEDIA_TYPE_IMAGE_URL = "image_url";
        public static final String MEDIA_TYPE_IMAGE_DATA = "image_data";
        public static final String MEDIA_TYPE_IMAGE_CHUNK = "image_chunk";

        private Key() {
        }
    }

    /**
     * An annotation type used only to hold constants, which are implicitly public static final.
     * The wechat, qq and sina prefixes of these ids are what VendorSDK.isSupport matches to decide
     * which keys must be configured.
     */
    public @interface SharePlatForms {
        String UNKNOWN = "unknown";
        String MORE = "more";
        String WECHAT = "wechat_share_messenger";
        String WECHAT_CIRCLE = "wechat_share_timeline";

        String QZONE = "qq_share_qzone";
        String QQ = "qq_share_messenger";

        String COPY_LINK = "fzlj";

        String SINA_WEIBO = "sina_share_weibo";

        String CUSTOM = "custom";
    }

    public interface ErrCode {

        int ERR_SHARE_INFO_INVALID = 10001;

        int ERR_ACTIVITY_IS_NULL = 10002;

        int ERR_SHARE_PLATFORM_IS_FORBIDDEN = 10003;

        int ERR_SHARE_PLATFORM_IS_NOT_SUPPORT = 10004;

        int ERR_SHARE_PLATFORM_IS_NOT_INSTALLED = 10005;

        int ERR_SHARE_FAILED = 10006;
    }

    public interface PlatformPkgName {
        public static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
        public static final String WECHAT_PACKAGENAME = "com.tencent.mm";
        public static final String SINA_PACKAGENAME = "com.sina.weibo";
    }
}
