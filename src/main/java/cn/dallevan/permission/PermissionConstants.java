/*
 * Holds the keys, mode numbers and Chinese user-facing texts used by the permission flow. It also
 * builds the table that maps each permission to two texts: what stops working without it, and what
 * the user should allow. The dialog template takes those two texts in that order.
 */
package cn.dallevan.permission;

import android.Manifest;
import android.util.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionConstants {

    final private static String UPDATE_FAILED_TEXT = "游戏无法正常更新";
    final private static String ACCOUNT_LOST_TEXT = "账号丢失";
    final private static String SMS_LOGIN_UNAVAILABLE_TEXT = "无法正常使用短信登录";
    final private static String SCAN_UNAVAILABLE_TEXT = "扫码登录/支付功能不可用";

    final public static int DIALOG_TYPE = 1;
    final public static String PERMISSION_KEY = "permission";
    final public static String PERMISSION_CONFIG_KEY = "permissionConfig";
    final public static String FIRST_RUN_KEY = "fisrtRun";
    /**
     * With the storage entry, the first %s becomes the update-failure text and the second becomes
     * the storage-permission text.
     */
    final public static String DIALOG_MESSAGE_TEMPLATE = "当前的设置可能导致 %s，请点击下方的“设置”，在应用信息中→"
            + "打开权限管理→允许 %s";
    final public static String FEATURES_UNAVAILABLE_TEXT = "部分功能不可用";
    final public static String STORAGE_PERMISSION_TEXT = "读写手机存储";
    final public static String SMS_PERMISSION_TEXT = "发送短信";
    final public static String PHONE_STATE_PERMISSION_TEXT = "读取手机信息";
    final public static String CAMERA_PERMISSION_TEXT = "开启扫码功能";
    final public static String OPEN_DIALOG_KEY = "opendialog";
    final public static String GO_TO_SETTING_KEY = "goToSetting";
    final public static String DISABLE_DIALOG_KEY = "disableDialog";
    final public static String FLAG_KEY = "flag";
    final public static int MODE_ONE = 1;
    final public static int MODE_TWO = 2;
    final public static int MODE_THREE = 3;
    final public static int MODE_FOUR = 4;
    final public static String APP_OPS_KEY = "appops";
    final public static int MODE_NONE = 0;
    final public static String COUNT_KEY = "KEY_COUNT";
    final public static String CANCEL_COUNT_KEY = "KEY_CANCEL_COUNT";
    final public static String TURN_OFF_COUNT_KEY = "KEY_TURN_OFF_COUNT";

    /**
     * Each Pair holds (consequence text, permission text) in the order the template expects; the
     * map is wrapped as unmodifiable, so put through this reference throws.
     */
    public static Map<String, Pair> PERMISSION_MESSAGES;
    /**
     * CAMERA has a message entry in PERMISSION_MESSAGES but is not in this list.
     */
    final public static String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  //游戏无法正常更新
            Manifest.permission.READ_PHONE_STATE,   //账号丢失
            Manifest.permission.SEND_SMS,   //无法正常使用短信登录
    };

    static {
        Map<String, Pair> map = new HashMap<>();
        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new Pair<>(UPDATE_FAILED_TEXT, STORAGE_PERMISSION_TEXT));
        map.put(Manifest.permission.SEND_SMS, new Pair<>(SMS_LOGIN_UNAVAILABLE_TEXT, SMS_PERMISSION_TEXT));
        map.put(Manifest.permission.READ_PHONE_STATE, new Pair<>(ACCOUNT_LOST_TEXT, PHONE_STATE_PERMISSION_TEXT));
        map.put(Manifest.permission.CAMERA, new Pair<>(SCAN_UNAVAILABLE_TEXT, CAMERA_PERMISSION_TEXT));
        PERMISSION_MESSAGES = Collections.unmodifiableMap(map);
    }
}
