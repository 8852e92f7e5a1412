/*
 * Holds the outcome of a login check, filled from a JSON response whose keys are bound to fields
 * through Gson's SerializedName and Expose annotations. The outer class has only getters and no
 * setters, so its parsed values come from deserialization alone. Nested objects under
 * successPageInfo and realNameInfo map to the inner classes, and popupConfigList maps to a list of
 * H5PageConfigItem.
 */
package cn.dallevan.ftimpl.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.ftimpl.login.h5page.H5PageConfigItem;

import java.util.List;

/**
 * 登录结果，由登录校验返回的 JSON 解析而来
 */

public class LoginResult {
    /**
     * Candidate values for the parsed rejectType field: 1 marks a native interception and 2 an H5
     * page interception.
     */
    public static final int REJECT_TYPE_NATIVE = 1; // 原生拦截

    public static final int REJECT_TYPE_H5 = 2; // h5页面拦截

    public static final int REJECT_TYPE_H5_SELF = 2;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("userId")
    private String userId;

    /**
     * Parsed as a long from the timeout key; if the key is missing, the field keeps its default of
     * 0.
     */
    @Expose
    @SerializedName("timeout")
    private long timeout;

    @Expose
    @SerializedName("cpUserId")
    private String cpUserId;

    @Expose
    @SerializedName("cpCreator")
    private String cpCreator;

    @Expose
    @SerializedName("rejectMsg")
    private String rejectMsg;

    /**
     * Left at 0 when rejectType is absent from the JSON, a value that matches none of the
     * REJECT_TYPE constants.
     */
    @Expose
    @SerializedName("rejectType")
    private int rejectType;

    @Expose
    @SerializedName("rejectPage")
    private String rejectPage;

    @Expose
    @SerializedName("successPageInfo")
    private SuccessPageInfo successPageInfo;

    @Expose
    @SerializedName("ex")
    private String ex;

    /**
     * Stays null when the key is absent, so callers must check for null before iterating.
     */
    @Expose
    @SerializedName("popupConfigList")
    private List<H5PageConfigItem> popupConfigList;

    @Expose
    @SerializedName("realNameInfo")
    private RealNameInfo realNameInfo;

    /**
     * Has no Expose annotation, so it is not read from the JSON when the parser honors only
     * exposed fields; its initializer records the local clock when the instance is constructed.
     */
    public long createTime = System.currentTimeMillis(); // 创建时间的本地时间

    public String getEx() {
        return ex;
    }

    public String getToken() {
        return token;
    }

    public int getRejectType() {
        return rejectType;
    }

    public String getRejectPage() {
        return rejectPage;
    }

    public SuccessPageInfo getSuccessPageInfo() {
        return successPageInfo;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getCpUserId() {
        return cpUserId;
    }

    public String getCpCreator() {
        return cpCreator;
    }

    public String getRejectMsg() {
        return rejectMsg;
    }

    public List<H5PageConfigItem> getPopupConfigList() {
        return popupConfigList;
    }

    public RealNameInfo getRealNameInfo() {
        return realNameInfo;
    }

    /**
     * Maps the nested successPageInfo object, with read-only access to pageUrl and the integer
     * pageClose.
     */
    public class SuccessPageInfo {
        @Expose
        @SerializedName("pageUrl")
        private String pageUrl;

        @Expose
        @SerializedName("pageClose")
        private int pageClose;

        public String getPageUrl() {
            return pageUrl;
        }

        public int getPageClose() {
            return pageClose;
        }
    }

    /**
     * Unlike the outer class, these fields are public, so callers read them directly with no
     * getters.
     */
    public class RealNameInfo {

        @Expose
        @SerializedName("realNameStatus")
        public int realNameStatus;

        @Expose
        @SerializedName("adult")
        public int adult;

        @Expose
        @SerializedName("antiAddictionStatus")
        public int antiAddictionStatus;

        @Expose
        @SerializedName("personId")
        public String personId;
    }
}
