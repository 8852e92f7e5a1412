package cn.dallevan.base.remote.dns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.config.ConfigObj;

/**
 * Whether requests resolve hosts through RemoteDns; off unless the system config turns it on.
 */
@ConfigObj("dnsConfig")
public class DnsConfig {
    @Expose
    @SerializedName("open")
    private boolean open = false;

    public boolean isOpen() {
        return open;
    }
}
