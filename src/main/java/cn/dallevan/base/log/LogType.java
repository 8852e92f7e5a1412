/*
 * Lists log categories, each with a numeric code, a description and an upload flag, and looks a
 * category up by its code.
 */
package cn.dallevan.base.log;

/**
 * 日志的类型
 */
public enum LogType {
    @Deprecated
    CRASH_LOG(0b00001, "崩溃日志", true),
    @Deprecated
    ERROR_LOG(0b00010, "严重错误日志", true),
    STAT_LOG(0b00100, "统计日志", true),
    /**
     * The four non-uploaded levels all have bit 0b10000 set; getEnum matches the whole code, not
     * single bits.
     */
    INFO_LOG(0b10100, "info日志", false),
    VERBOSE_LOG(0b10101, "verbose日志", false),
    DEBUG_LOG(0b10110, "调试日志", false),
    WARNING_LOG(0b10111, "警告日志", false),
    ;

    private int code;
    private String desc;
    private boolean needUpload;//mark if need upload

    LogType(Integer code, String desc, boolean needUpload) {
        this.code = code;
        this.desc = desc;
        this.needUpload = needUpload;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the code on the shared constant for the whole process, which also changes what
     * getEnum finds.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }


    public static LogType getEnum(int code) {
        // Both 0 and codes with no match give null.
        if (code == 0) return null;
        for (LogType type : LogType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }
}
