/*
 * Public entry point exposing version constants and the single shared manager instance.
 */
package cn.dallevan.downloadlib;

public final class UCDownloadManager {
    public static final String VERSION = "2.4.1";
    public static final String BUILD = "171103113214" ;
    
    public static IUCDownloadManager getInstance() {
        return UCDownloadManagerImpl.getInstance();
    }
}
