/*
 * String constants used as parameter key names, grouped by topic: session, role, payment,
 * payment-channel extras, game opportunity type, result messages and page or new-message state.
 * The class holds no state and no methods; each constant's value is the exact text that gets
 * stored or looked up.
 */
package cn.dallevan.base.param;

public class SDKParamKey {
    public static final String BOOL_DEBUG = "debug";
    public static final String STRING_USER_ID = "userId";
    public static final String STRING_TOKEN = "token";
    public static final String STRING_CHANNEL_ID = "channelId";
    public static final String STRING_STATE_CODE = "stateCode";
    public static final String STRING_LOG_LEVEL = "logLevel";

    /**
     * 与角色相关的参数
     */
    public final static String STRING_ROLE_ID = "roleId";
    public final static String STRING_ROLE_NAME = "roleName";
    public final static String STRING_ROLE_LEVEL = "roleLevel";
    public final static String STRING_ZONE_ID = "zoneId";
    public final static String STRING_ZONE_NAME = "zoneName";
    public final static String STRING_ROLE_VIP_LEVEL = "roleVipLevel";
    public final static String STRING_ROLE_GENDER = "roleGender";
    public final static String STRING_ROLE_PROFESSION_ID = "roleProfessionId";
    public final static String STRING_ROLE_PROFESSION_NAME = "roleProfessionName";
    public final static String STRING_GAME_MONEY = "gameMoney";
    public final static String STRING_ROLE_POWER_VALUE = "rolePowerValue";
    public final static String STRING_UNION_NAME = "unionName";
    public final static String STRING_ROLE_CREATE_TIME = "roleCreateTime";
    public final static String STRING_ROLE_UNION_ID = "roleUnionId";
    public final static String STRING_ROLE_UNION_TITLE_ID = "roleUnionTitleId";
    public final static String STRING_ROLE_UNION_TITLE_NAME = "roleUnionTitleName";
    public final static String STRING_ROLE_FRIEND_LIST = "roleFriendList";

    // 充值相关
    public final static String INT_PAY_AMOUNT = "amount";
    public final static String STRING_PAY_PRODUCT_NAME = "payProductName";
    /**
     * Key text is case-sensitive in a map: "payProductID" ends in capital ID, while "cpOrderId"
     * below does not.
     */
    public final static String STRING_PAY_PRODUCT_ID = "payProductID";
    public final static String STRING_PAY_PRODUCT_DESCRIBE = "payProductDescribe";
    /**
     * "payCallbackURL" and "gameCallBackUrl" two lines down use different capitalisation; each
     * must be matched exactly as written.
     */
    public final static String STRING_PAY_CALLBACK_URL = "payCallbackURL";
    public final static String STRING_PAY_CALLBACK_PARAMS = "payCallbackParams";
    public final static String STRING_GAME_CALLBACK_URL = "gameCallBackUrl";
    public final static String STRING_PAY_CLIENT_ORDER_EX = "clientOrderEx";
    public final static String STRING_CP_ORDERID = "cpOrderId";
    public final static String INT_PRODUCT_COUNT = "productCount";
    public final static String INT_PRODUCT_UNIT_PRICE = "productUnitPrice";
    public static final String INT_ORDER_FROM = "orderFrom";


    /** YSDK参数 */
    public static final String INT_PAY_YSDK_BLANCE = "ysdkBlance";
    public static final String INT_PAY_YSDK_RATE = "ysdkRate";
    public static final String STRING_PAY_YSDK_OPENID = "ysdkOpenId";
    public static final String STRING_PAY_YSDK_TOKEN = "ysdkToken";
    public static final String STRING_PAY_YSDK_PF = "ysdkPf";
    public static final String STRING_PAY_YSDK_PFKEY = "ysdkPfKey";
    public static final String STRING_PAY_YSDK_ACCOUNTTYPE = "ysdkAccountType";
    /** 附加的参数 */
    public static final String BOOLEAN_HAS_PAY_SUCCESS_IN_MALL =  "hasPaySuccessInMall";

    /** 线上流水号 */
    public final static String STRING_FLY_ORDER_ID = "dsOrderId";

    public final static String BOOL_REAL_NAME_OPEN = "boolRealNameOpen";

    /** 进出游戏 添加此key。也可用此key区分其他行为[添加角色、更新等]*/
    public final static String STRING_OPPORTUNITY_TYPE = "opportunityType";
    public final static String STRING_OPPORTUNITY_TYPE_ENTERGAME = "enterGame";
    public static final String STRING_OPPORTUNITY_TYPE_EXITGAME = "exitGame";
    /** 更新，可能升级，也可能仅仅更改的角色名字、帮派等，没有明确区分 */
    public static final String STRING_OPPORTUNITY_TYPE_UPDATES = "updates";
    /** 角色创建 */
    public static final String STRING_OPPORTUNITY_TYPE_CREATEROLE = "createRole";

    public final static String STRING_PAY_SUCC_MSG = "paySuccMsg";
    public final static String STRING_PAY_FAILED_MSG = "payFailedMsg";

    public static final String STRING_REASON = "reason";
    public static final String STRING_DESC = "desc";

    public static final String INT_PAGE_STATE = "pageState";
    public static final String BOOL_ACTIVITY_HAS_NEW_MSG = "activityHasNewMsg";
    public static final String BOOL_EMAIL_HAS_NEW_MSG = "emailHasNewMsg";
    public static final String BOOL_MALL_HAS_NEW_MSG = "mallHasNewMsg";
    public static final String INT_ACTIVITY_NEW_MSG_COUNT = "activityNewMsgCount";
    public static final String INT_EMAIL_NEW_MSG_COUNT = "emailNewMsgCount";
    public static final String INT_MALL_NEW_MSG_COUNT = "mallNewMsgCount";

    /**
     * The only constant without a type prefix in its name.
     */
    public static final String ACTIVITY_MAIN = "activityMain";
    public static final String STRING_PAGE_NAME = "pageName";
}
