/*
 * Holds shared string keys for statistic detail maps and integer error codes grouped by range: 0
 * for success, 70xx for network, 71xx for initialization and 72xx for login.
 */
package cn.dallevan.base.log;

public class StatConstants {

    /**
     * String keys, suited to the String-to-String extras a StatBuilder carries.
     */
    public interface KEY {
        String KEY_CODE = "code";
        String KEY_MSG = "reason";
        String KEY_SUB_CODE = "subCode";
        String KEY_SUB_MSG = "subMsg";
        String KEY_NET_TYPE = "netType";
        String KEY_COST_TIME = "costTime";
        String KEY_CH_COST_TIME = "chCostTime";
        String KEY_IS_ACTIVE = "isActive";
        /**
         * 是否来源于刷子
         */
        String KEY_IS_BRUSH = "isBrush";
        String KEY_EXT_INFO = "extInfo";
        String KEY_DUP_COUNT = "dupCount";
        String KEY_DUP_CH_COUNT = "dupChCount";
    }

    /**
     * Codes are plain ints, so nothing enforces the ranges; 7102, for example, sits in the 71xx
     * initialization group.
     */
    public interface ERR_CODE {
        //0 正常
        int SUCCESS = 0;

        //70xx 网络错误
        int NETWORK_ERR = 7001;

        //71xx 初始化
        int INIT_ERR_PRE_INIT_FAILED = 7101;//preInit调用失败
        int INIT_ERR_CREATE_CHANNEL_IMPL_FAILED = 7102;//创建渠道实现失败
        int INIT_ERR_FT_ADAPTER_NULL = 7103;//框架适配类为空
        int INIT_ERR_BASE_ADAPTER_INIT_FAILED = 7104;//base适配器初始化失败
        int INIT_ERR_INIT_HANDLER_FAILED = 7105;//初始化SDK主控失败
        int INIT_CHANNEL_INIT_FAILED = 7106;//初始化CP接入层SDK失败

        //72xx 登录
        int LOGIN_CHANNEL_FAILED = 7201;//cp登录失败
        int LOGIN_INVOKE_CHANNEL_FAILED = 7202;//调用SDK的CP接入层登录失败
        int LOGIN_FT_FAILED = 7203;//登录ft失败
    }
}
