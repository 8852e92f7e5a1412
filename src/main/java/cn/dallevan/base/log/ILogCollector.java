/*
 * stat and cache share one signature of four int codes plus a string map; error and crash share
 * one of content, class name and method name.
 */
package cn.dallevan.base.log;

import java.util.Map;

/**
 * 日志收集器：LogHelper 把统计和错误日志交给它
 */
public interface ILogCollector {
    void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> params);

    void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> params);

    void error(String content, String clazz, String method);

    void crash(String content, String clazz, String method);

    void exit();
}
