package cn.dallevan.ftimpl.exit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.config.ConfigObj;

/**
 * Read from system config under "exitSwitch": whether exit asks the player first. A missing config
 * means the game exits at once.
 */
@ConfigObj("exitSwitch")
public class ExitSwitchConfig {

    @Expose
    @SerializedName("enable")
    private boolean enable;

    public boolean isEnabled() {
        return enable;
    }
}
