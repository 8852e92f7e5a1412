/*
 * Uploads one content string or a collection of them, and reports the outcome to the given
 * listener.
 */
package cn.dallevan.aclog.aclog;

import java.util.Collection;

public interface IAcLogReport {
    void upload(String content,IAcLogReportListener listener);
    void upload(Collection<String> content,IAcLogReportListener listener);
}
