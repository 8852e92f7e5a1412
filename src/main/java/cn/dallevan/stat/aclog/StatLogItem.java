/*
 * A log item that skips commit when it was built without an AcLog; otherwise it behaves as
 * AcLogItem.
 */
package cn.dallevan.stat.aclog;

import cn.dallevan.aclog.aclog.AcLog;
import cn.dallevan.aclog.aclog.AcLogItem;

/**
 * 统计日志条目，AcLog 未初始化时不提交
 */
public class StatLogItem extends AcLogItem {
    private StatLogItem(AcLog acLog, String type) {
        super(acLog, type);
    }

    /**
     * Package-private, so items are created through AcLogManager's newItem and newTypedItem.
     */
    static StatLogItem create(AcLog acLog, String type) {
        return new StatLogItem(acLog, type);
    }

    @Override
    protected String buildUploadContent() {
        return super.buildUploadContent();
    }

    @Override
    public void commit() {
        if (mAcLog == null) {
            return;
        }
        super.commit();
    }
}
