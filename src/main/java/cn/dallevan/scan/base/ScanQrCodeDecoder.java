/*
 * Parses scanned text as a URI, takes type and uuid from its query string and reports a QrCodeInfo
 * or a numbered error through the callback. An order code also needs platform equal to android, an
 * auth code needs nothing more, and any other type fails with 1007.
 */
package cn.dallevan.scan.base;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 二维码扫描解码工具类
 */
public class ScanQrCodeDecoder {

    //平台
    public static final String PLATFORM_ANDROID = "android";

    //合法分类定义
    public static final String TYPE_AUTH = "auth";
    public static final String TYPE_ORDER = "order";

    /**
     * 解码
     * @param uuid     扫描得到的二维码内容
     * @param callback 解码结果回调
     */
    public static void decode(String uuid, OnDecodeCallback callback) {

        String targetType = "";
        String targetUuid = "";

        // Empty or null input fails with 1001, passing the input itself as the message.
        if (TextUtils.isEmpty(uuid)) {
            callback.onDecodeFailed(1001, uuid);
            return;
        }

        Uri uri = Uri.parse(uuid);
        if (uri == null) {
            callback.onDecodeFailed(1008, "二维码无效");
            return;
        }

        StringBuffer type = new StringBuffer("");
        StringBuffer rUuid = new StringBuffer("");

        parseQuery(uri, type, rUuid);
        targetType = type.toString();
        targetUuid = rUuid.toString();

        // Checked before the type, so a code with no uuid fails with 1005 even when its type is
        // unknown.
        if (TextUtils.isEmpty(targetUuid)) {
            callback.onDecodeFailed(1005, "二维码无效");
            return;
        }

        // Type values match case-sensitively, unlike the key names, so type=Order fails with 1007.
        if (TYPE_ORDER.equals(targetType)) {
            String platform = uri.getQueryParameter("platform");

            if (TextUtils.isEmpty(platform)) {
                callback.onDecodeFailed(1003, "平台信息不合法");
                return;
            }

            if (!PLATFORM_ANDROID.equals(platform)) {
                callback.onDecodeFailed(1004, "当前手机与PC桌面版登录的平台不一致");
                return;
            }

            QrCodeInfo info = new QrCodeInfo();
            info.platform = platform;
            info.type = targetType;
            info.uuid = targetUuid;

            callback.onDecodeSuccess(info);
        } else if (TYPE_AUTH.equals(targetType)) {
            QrCodeInfo info = new QrCodeInfo();
            info.type = targetType;
            info.uuid = targetUuid;

            callback.onDecodeSuccess(info);
        } else {
            callback.onDecodeFailed(1007, "二维码不能识别,type:" + type);
        }
    }

    private static void parseQuery(Uri uri, StringBuffer type, StringBuffer uuid) {
        String query = uri.getQuery();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // Fewer than two query parameters yield no type and no uuid, so ?uuid=abc alone fails
        // later with 1005.
        String[] querys = query.split("\\&");
        if (querys == null || querys.length <= 1) {
            return;
        }

        for (String q : querys) {
            // A pair with no value or with '=' inside its value does not split into exactly two
            // parts and is skipped; a repeated key appends, so uuid=a&uuid=b gives ab.
            String[] args = q.split("=");
            if (args != null && args.length == 2) {
                if ("type".equalsIgnoreCase(args[0])) {
                    type.append(args[1]);
                } else if ("uuid".equalsIgnoreCase(args[0])) {
                    uuid.append(args[1]);
                }
            }
        }
    }

    //解码结果回调
    public interface OnDecodeCallback {
        /**
         * 解码成功
         *
         * @param info 二维码内容
         */
        void onDecodeSuccess(QrCodeInfo info);

        /**
         * 解码失败
         *
         * @param errCode 错误码
         * @param errMsg  错误信息
         */
        void onDecodeFailed(int errCode, String errMsg);
    }
}
