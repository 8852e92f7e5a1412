/*
 * Accepts log items one at a time and can be told to flush whatever it holds.
 */
package cn.dallevan.aclog.aclog;

public interface IAcLogCache {
    void addCache(AcLogItemBase item);
    void flush();
}
