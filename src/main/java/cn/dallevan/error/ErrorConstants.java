/*
 * Maps numeric error codes to Chinese user-facing messages in a static string-keyed map, which the
 * static initializer fills and putMessage can extend. Code lists the code values and Desc the
 * message texts, and several codes share one message.
 */
package cn.dallevan.error;

import java.util.HashMap;
import java.util.Map;

public class ErrorConstants {
    private static Map<String, String> messages = new HashMap<>();
    static {
        putMessage(-10101, Desc.DEFAULT_CAN_NOT_GET_CONFIG);
        putMessage(-10102, Desc.DEFAULT_CAN_NOT_GET_CONFIG);
        putMessage(-10103, Desc.DEFAULT_CAN_NOT_GET_CONFIG);
        putMessage(-10104, Desc.DEFAULT_APP_EXCEPTION_RESTART);
        putMessage(-10105, Desc.DEFAULT_APP_EXCEPTION_RESTART);
        putMessage(-10106, Desc.DEFAULT_APP_EXCEPTION_RESTART);
        putMessage(-10107, Desc.DEFAULT_APP_EXCEPTION_RESTART);

        putMessage(-10112, Desc.DEFAULT_LOGIN_FAILED_LOGIN_AGAIN);
    }

    /**
     * Looks the code up by its decimal string, so -10101 becomes the key "-10101". An unknown code
     * yields an empty string rather than null.
     */
    public static String getMessage(int code) {
        String key = String.valueOf(code);
        if (messages.containsKey(String.valueOf(code))) {
            return messages.get(key);
        }
        return "";
    }

    public static void putMessage(int code, String msg) {
        // A null message is stored as an empty string, so getMessage never returns null. A
        // repeated code overwrites the earlier message.
        messages.put(String.valueOf(code), msg == null ? "" : msg);
    }


    static synchronized void putMessageSynchronized(int code, String msg) {

    }
    public interface Code {
        int INIT_FAILED_NULL_GAME_ID = -10101;
        int INT_FAILED_NULL_CHANNEL_ID = -10102;
        int INIT_FAILED_NULL_CHANNEL_VER = -10103;
        int INIT_FAILED_LOAD_CHANNEL_APK = -10104;
        int INIT_FAILED_READ_LOCAL_RSA_KEY = -10105;
        int INIT_FAILED_UPDATE_SETTING = -10106;
        int INIT_FAILED_UPDATE_RSA_KEY = -10107;

        int CHECKLOGIN_FAILED = -10112;
    }

    public interface Desc {
        String DEFAULT_CAN_NOT_GET_CONFIG = "获取不到配置信息，请重新启动游戏";
        String DEFAULT_APP_EXCEPTION_RESTART = "程序异常，请重新启动游戏";
        String DEFAULT_LOGIN_FAILED_LOGIN_AGAIN = "登录失败，请重新登录";
        String DEFAULT_PAY_FAILED_PAY_AGAIN = "支付失败，请重新支付";
    }
}
