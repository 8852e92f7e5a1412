package cn.dallevan.base.log;

/**
 * 统计业务类型
 */
public enum BizType {
    LOCAL(1), //本地流程
    REMOTE(2), //远程请求
    EVENT(3), //事件
    CLICK(4), //点击
    JUDGE(5), //判断结果
    SHOWING(6); //展示

    private final int code;

    BizType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
