package cn.melbenex.sdk.core.upload;

/**
 * Told the report state UploadManager starts from.
 */
public interface UploadStateListener {

    /**
     * @param state 0 reporting on; 1 and 2 reporting off
     */
    void setReportState(int state);
}
