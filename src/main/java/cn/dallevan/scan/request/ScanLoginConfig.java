package cn.dallevan.scan.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.config.ConfigObj;

/**
 * Read from system config under "scanLogin": whether scanning a PC login code is open. A missing
 * config means it is not.
 */
@ConfigObj("scanLogin")
public class ScanLoginConfig {

    @Expose
    @SerializedName("enable")
    private boolean enable;

    public boolean isEnabled() {
        return enable;
    }
}
