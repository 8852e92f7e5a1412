/*
 * Gson-mapped wrapper holding the list of popup entries under the key popupConfigList, tagged with
 * the same name through ConfigObj.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import cn.dallevan.base.config.ConfigObj;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@ConfigObj("popupConfigList")
public class PopupConfigList {
    /**
     * PopupWindowModel.loadConfig reads this same JSON array directly and uses only its first
     * element.
     */
    @Expose
    @SerializedName("popupConfigList")
    private List<PopupConfig> popupConfigList;

    /**
     * @return The popupConfigList
     */
    public List<PopupConfig> getPopupConfigList() {
        return popupConfigList;
    }

    /**
     * @param popupConfigList The popupConfigList
     */
    public void setPopupConfigList(List<PopupConfig> popupConfigList) {
        this.popupConfigList = popupConfigList;
    }

}
