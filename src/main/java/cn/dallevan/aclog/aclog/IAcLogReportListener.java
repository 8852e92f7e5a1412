/*
 * Callback that receives either success or the exception that made an upload fail.
 */
package cn.dallevan.aclog.aclog;

public interface IAcLogReportListener{
    void onUploadSuccess();

    void onUploadFailed(Exception e);
}
