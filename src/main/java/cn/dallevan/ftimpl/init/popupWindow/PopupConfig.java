/*
 * Gson-mapped record for one popup entry: how many times it may be shown, an id that keys the
 * stored show count, the page URL, and name/value pairs that PopupWindowModel appends to that URL
 * as a query string.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PopupConfig {
    /**
     * Upper bound on shows; canShowPopup compares the stored count against it, so 0, which is also
     * what the field holds when the key is absent from the JSON, means the popup is never shown.
     */
    @Expose
    @SerializedName("dispayTimes")
    private int displayTimes;
    @Expose
    @SerializedName("configId")
    private String configId;
    @Expose
    @SerializedName("configUrl")
    private String configUrl;
    /**
     * Each entry becomes key=value, both URL-encoded as UTF-8, in buildConfigUrl; a null or empty
     * map leaves the URL unchanged.
     */
    @Expose
    @SerializedName("configValue")
    private Map<String, String> configValue;

    /**
     * @return The displayTimes
     */
    public int getDisplayTimes() {
        return displayTimes;
    }

    /**
     * @param displayTimes The dispayTimes
     */
    public void setDisplayTimes(int displayTimes) {
        this.displayTimes = displayTimes;
    }

    /**
     * @return The configId
     */
    public String getConfigId() {
        return configId;
    }

    /**
     * @param configId The configId
     */
    public void setConfigId(String configId) {
        this.configId = configId;
    }

    /**
     * @return The configUrl
     */
    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * @param configUrl The configUrl
     */
    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public Map<String, String> getConfigValue() {
        return configValue;
    }

    public void setConfigValue(Map<String, String> configValue) {
        this.configValue = configValue;
    }
}
