/*
 * Holds the string names of SDK features a caller can request: help center, forum, user center,
 * mall, role-data reporting, hiding or showing the floating ball, survey, scanning, activity page
 * and mailbox. Each is only a constant string, and no code here acts on them.
 */
package cn.dallevan.export;

public class FTAPI {

    /**
     * 显示帮助中心页
     */
    public static final String SHOW_CUSTOMER = "showCustomer";
    /**
     * 论坛
     */
    public static final String BBS = "bbs";

    /**
     * 显示个人中心页面
     */
    public static final String USER_CENTER = "userCenter";

    /**
     * 显示商城页面
     */
    public static final String SHOW_MALL = "showMallPage";

    /**
     * 上报角色数据
     */
    public static final String ROLE_DATA = "roleData";

    /**
     * 隐藏悬浮球
     */
    public static final String HIDE_FLOAT_WINDOW = "hideFloatWindow";

    /**
     * 显示悬浮球
     */
    public static final String SHOW_FLOAT_WINDOW = "showFloatWindow";

    /**
     * 显示调查问卷（用户回访）
     */
    public static final String SHOW_USER_SURVEY = "showUserSurvey";

    /**
     * 扫码业务
     */
    public static final String SCAN_BUSINESS = "scanBusiness";

    /**
     * 显示活动页面
     */
    public static final String SHOW_ACTIVITY_PAGE = "showActivityPage";

    /**
     * 显示邮件箱页面
     */
    public static final String SHOW_MAIL_BOX = "showMailBox";
}
