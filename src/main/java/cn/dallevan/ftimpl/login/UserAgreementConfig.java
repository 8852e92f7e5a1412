/*
 * Holds the user-agreement settings: a URL and a popup flag, bound to the userAgreementSettings
 * config key by ConfigObj and filled from the JSON keys url and enablePopupWin.
 */
package cn.dallevan.ftimpl.login;

import cn.dallevan.base.config.ConfigObj;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@ConfigObj("userAgreementSettings")
public class UserAgreementConfig {

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Defaults to false when the key is absent.
     */
    @Expose
    @SerializedName("enablePopupWin")
    private boolean enablePopupWin;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getEnablePopupWin() {
        return enablePopupWin;
    }

    public void setEnablePopupWin(boolean enablePopupWin) {
        this.enablePopupWin = enablePopupWin;
    }


}
