/*
 * Exposes a set of string keys and returns the string value for each key.
 */
package cn.dallevan.aclog.aclog;

/**
 *  发送日志的附加字段
 */
public interface IAcLogAppender {
    String[] appenderKeySets();
    String getAppenderValue(String key);
}
