/*
 * Groups constants for SDK pages: one page state, closed, with the value 2, and string names for
 * the webview, mall, survey, customer service, activity and mailbox pages.
 */
package cn.dallevan.export;

public class SDKConstants {
    public interface PageState {
        int STATE_CLOSED = 2;//已关闭
    }

    public interface PageName {
        String PAGE_NAME_WEBVIEW = "webview"; //webview
        String PAGE_NAME_MALL = "mall"; //商城
        String PAGE_NAME_USER_SURVEY = "user_survey"; // 用户回访
        String PAGE_NAME_CUSTOMER = "customer"; //客服
        String PAGE_NAME_ACTIVITY = "activity"; //活动
        String PAGE_NAME_MAIL_BOX = "mail"; //邮件箱
    }
}
