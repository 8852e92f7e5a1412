/*
 * Holds the string keys, the values and the integer error codes shared by the scan flow. Scan-side
 * errors are numbered as offsets from a base of 2000, while the server codes are kept as literal
 * numbers, so a caller can tell the two groups apart by range.
 */
package com.torbenix.fenvevio.scan.base;

public class QRConstants {
    public interface Key {
        String DATA = "data";
    }

    public interface Value {
        String HTTP_ENV_DEV = "dev";
        String HTTP_ENV_TEST = "test";
        String HTTP_ENV_PRODUCT = "product";

        String TYPE_UNKNOWN = "unknown";
        String TYPE_AUTH = "auth";
        /**
         * The string value here is "order", not "pay", so any comparison with incoming data must
         * use this constant rather than a literal taken from its name.
         */
        String TYPE_PAY = "order";
    }

    public interface ERR_CODE {
        /**
         * Each code below is the base plus a fixed offset. For example, ERR_SCAN_CANCELLED is 2000
         * + 6 = 2006, and ERR_PAY_FAILED_FOR_TOKEN_INVALID is 2000 + 201 = 2201.
         */
        int QR_ERR_BASE = 2000;

        int ERR_SCAN_INTERNAL_EXCEPTION = ERR_CODE.QR_ERR_BASE;
        int ERR_SCAN_RESULT_EMPTY = ERR_CODE.QR_ERR_BASE + 1;
        int ERR_SCAN_HAS_NO_PERMISSION = ERR_CODE.QR_ERR_BASE + 2;
        int ERR_PAY_TYPE_PLATFORM_IS_EMPTY = ERR_CODE.QR_ERR_BASE + 3;
        int ERR_PAY_TYPE_PLATFORM_IS_NOT_ANDROID = ERR_CODE.QR_ERR_BASE + 4;
        int ERR_UUID_IS_EMPTY = ERR_CODE.QR_ERR_BASE + 5;
        int ERR_SCAN_CANCELLED = ERR_CODE.QR_ERR_BASE + 6;
        int ERR_TYPE_UNRECOGNIZED = ERR_CODE.QR_ERR_BASE + 7;
        int ERR_URI_NOT_STANDARD = ERR_CODE.QR_ERR_BASE + 8;
        int ERR_URI_NOT_LOGGED_IN = ERR_CODE.QR_ERR_BASE + 9;
        int ERR_ACTIVITY_IS_INVALID = ERR_CODE.QR_ERR_BASE + 10;
        int ERR_PAY_CREATE_ORDER_FAILED = ERR_CODE.QR_ERR_BASE + 11;
        int ERR_PAY_CREATE_ORDER_REQUEST_FAILED = ERR_CODE.QR_ERR_BASE + 12;
        int ERR_CHNNEL_IS_NOT_SUPPORT = ERR_CODE.QR_ERR_BASE + 13;

        int ERR_PAY_FAILED_FOR_TOKEN_INVALID = ERR_CODE.QR_ERR_BASE + 201;

        int SERVER_ERR_TOKEN_INVALID = 4001001;
        int SERVER_ERR_TOKEN_EXPIRED = 4001003;
        int SERVER_ERR_QRCODE_EXPIRED = 4001194;
        int SERVER_ERR_ACCOUNT_MISMATCH = 4001195;
    }
}
