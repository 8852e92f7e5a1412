package cn.dallevan.base.core.ext;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;

/**
 * The login's "ex" data, kept for the channel's statistics until the next login starts.
 */
public class ChannelExtData {
    private static String ext = "";

    public static synchronized void reset() {
        ext = "";
    }

    public static synchronized void update(String ex) {
        ext = ex == null ? "" : ex;
    }

    /**
     * A failed server login, with its sub code and description and the ex data kept.
     */
    public static synchronized void report(int subCode, String desc) {
        LogHelper.stat(BizStat.FT_REMOTE_LOGIN).code(subCode).add("desc", desc).add("ex", ext).fail().commit();
    }
}
