package cn.dallevan.base.constants;

/**
 * Internal results of the FT layer (FTAdapter), published to the channel adapter. They are kept
 * apart from the game-facing SDKEventKey codes.
 */
public class FTEventKey {
    public static final int ON_FT_INIT_SUCC = 10001;
    public static final int ON_FT_INIT_FAILED = 10002;
    public static final int ON_FT_ORDER_SUCC = 10003;
    public static final int ON_FT_ORDER_FAILED = 10004;
    public static final int ON_FT_TOKEN_CHECK_SUCC = 10005;
    public static final int ON_FT_TOKEN_CHECK_FAILED = 10006;
    public static final int ON_FT_EXIT_CONFIRMED = 10201;
    public static final int ON_FT_EXIT_CANCELED = 10202;
    public static final int ON_FT_LOGIN_SUCC = 10401;
    public static final int ON_FT_LOGIN_FAILED = 10402;
}
