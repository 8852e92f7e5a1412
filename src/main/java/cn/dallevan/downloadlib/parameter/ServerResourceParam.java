package cn.dallevan.downloadlib.parameter;

/**
 * One source a task can download from, with the headers it is asked with.
 */
public class ServerResourceParam {
    public String mUrl;
    public String mRefUrl;
    public String mCookie;
    public String mUserAgent;
    public Constant.ResourceType mType;
    public int mPriority;

    public ServerResourceParam(String url, String refUrl, String cookie, String userAgent, Constant.ResourceType type, int priority) {
        mUrl = url;
        mRefUrl = refUrl;
        mCookie = cookie;
        mUserAgent = userAgent;
        mType = type;
        mPriority = priority;
    }
}
