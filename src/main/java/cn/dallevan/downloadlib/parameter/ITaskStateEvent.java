package cn.dallevan.downloadlib.parameter;

/**
 * What a download task reports, from its download threads.
 */
public interface ITaskStateEvent {

    void onPrepare();

    /**
     * The file's length is known; downloadedSize is what is already on disk.
     */
    void onReceiveFileLength(long downloadedSize, long totalSize);

    /**
     * @param speed bytes a second since the task last started
     */
    void onProgressUpdate(long downloadedSize, long totalSize, long speed);

    /**
     * A failed attempt is tried again in seconds; times counts the retries so far.
     */
    void onRetry(int times, int seconds);

    void onPause();

    void onError(long id, Throwable ex, int statusCode);

    void onComplete(long id, long downloadedSize, long totalSize);
}
