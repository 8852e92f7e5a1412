package cn.melbenex.sdk.log;

import cn.dallevan.aclog.aclog.AcLog;
import cn.dallevan.aclog.aclog.AcLogItem;

/**
 * An XData log line. It is stored and sent as one flat JSON object of its fields ("event" and the
 * event's values), which is what AcLogReporter reads; the aclog key fields (action, lt) only
 * choose its priority.
 */
public class LogItem extends AcLogItem {

    private LogItem(AcLog acLog, String action) {
        super(acLog, action);
    }

    static LogItem create(AcLog acLog, String action) {
        return new LogItem(acLog, action);
    }

    @Override
    protected String buildUploadContent() {
        return getParamJSONObject().toString();
    }
}
