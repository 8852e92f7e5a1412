/*
 * Shared constants for web operation pages: request codes, extra keys, and two fallback page URLs
 * whose {gameid} placeholder FTWebActivityHelper replaces with the stored game id.
 */
package cn.dallevan.ftimpl.operation;

public class OperationConstants {

    public static final int REQUEST_CODE_PRIMARY = 1001;
    public static final int REQUEST_CODE_SECONDARY = 1002;

    public static final String KEY_LOAD_URL = "loadUrl";
    public static final String KEY_TYPE = "type";

    public static final String GAMEID_PLACEHOLDER = "{gameid}";

    public static final String PORTAL_URL = "https://cs.host.example/p/q/ds_kefu/portal.html?biz_str=O%3Alandscape&gameid={gameid}";

    public static final String ACT_URL = "https://cs.host.example/p/q/ds_kefu/act.html?biz_str=O%3Alandscape&gameid={gameid}";
}
