/*
 * Intervals in seconds bound to the "statConfig" key. With the implicit no-arg constructor, Gson
 * keeps a field's initial value when its key is absent from the JSON.
 */
package cn.dallevan.stat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.config.ConfigObj;

/**
 * 打点配置，单位秒
 */
@ConfigObj("statConfig")
public class StatConfig {
    /**
     * Defaults: logs are flushed every 10 s, high-priority logs sent every 30 s and low-priority
     * every 120 s.
     */
    @Expose
    @SerializedName("logFlushInterval")
    private int logFlushInterval = 10;

    @Expose
    @SerializedName("highPrioritySendInterval")
    private int highPrioritySendInterval = 30;

    @Expose
    @SerializedName("lowPrioritySendInterval")
    private int lowPrioritySendInterval = 120;

    public int getLogFlushInterval() {
        return logFlushInterval;
    }

    public int getHighPrioritySendInterval() {
        return highPrioritySendInterval;
    }

    public int getLowPrioritySendInterval() {
        return lowPrioritySendInterval;
    }
}
