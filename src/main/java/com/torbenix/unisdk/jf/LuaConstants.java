/*
 * Holds the string keys that VendorSDK uses to read the JSON it receives from the Lua side.
 * ParamKey names the fields of an event-commit payload. ConfigKey names the start-up configuration
 * fields. RoleKey names the role and account fields of an update payload.
 */
package com.torbenix.unisdk.jf;

/*
 * 这里面的常量要和lua层对应
 */

public interface LuaConstants {

    /**
     * These are the keys of a CAST_COMMIT_EVENT payload, and a missing params object is sent as an
     * empty object.
     */
    interface ParamKey {
        String EVENT_NAME = "event_name";
        String PARAMS = "params";
    }

    /**
     * startWithConfig reads most of these keys, and onUpdate also reads channel_id, sub_channel_id
     * and api_server.
     */
    interface ConfigKey {
        String API_SERVER = "api_server";
        String CERT_NAME = "cert_name";
        String CERT_BASE64 = "cert_base64";
        String DEBUGGABLE = "debuggable";
        String HEART_TIME = "heart_time";
        String MAX_STORE_SIZE = "max_store_size";
        String MAX_UPLOAD_COUNT = "max_upload_count";
        String RETRY_COUNT = "retry_count";
        String UPLOAD_TIME = "upload_time";
        String WHITE_PRIVACY_FIELDS = "white_privacy_fields";
        String WHITE_EVENT_PREFIX_ARR = "white_event_prefix_arr";
        String EXPIRE_DAY = "expire_day";
        String UPLOAD_INTERNAL_EVENTS_ENABLE = "upload_internal_events_enable";
        String CHANNEL_ID = "channel_id";
        String SUB_CHANNEL= "sub_channel_id";
        String APP_ID = "app_id";       // 里面存的是 game_id 的值
        String GAME_ID = "game_id";
        String SRC = "src";         // bizSrc
        String DS_CHANNEL_ID = "ds_ch_id";         // 渠道投放后台的渠道ID
        String DS_SUB_CHANNEL_ID = "ds_sub_ch_id";  // 渠道投放后台的子渠道ID
    }

    /**
     * In onUpdate, a key that is present but has an empty value is sent as the literal "empty".
     */
    interface RoleKey {
        String ROLE_PLAYER_ID = "player_id";
        String ROLE_PLAYER_LEVEL = "player_level";
        String ROLE_PLAYER_NAME = "player_name";
        String ROLE_SERVER_ID = "server_id";
        String ROLE_SERVER_NAME = "server_name";
        String UID = "uid";
        String CHANNEL_UID = "chuid";
        String CHANNEL_USER_TYPE = "chUserType";
    }
}
