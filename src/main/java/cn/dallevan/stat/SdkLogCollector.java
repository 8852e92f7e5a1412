/*
 * Forwards the SDK's statistics, cache, error and crash calls to AcLogManager as named log items,
 * and flushes, uploads and closes the log on exit. One shared instance is created lazily through a
 * holder class. init must receive a non-null context before items can be stored. Items built
 * before then carry no log, and their commit is skipped.
 */
package cn.dallevan.stat;

import android.content.Context;

import cn.dallevan.stat.aclog.AcLogManager;
import cn.dallevan.base.log.ILogCollector;

import java.util.Map;

/**
 * 统计日志记录器
 *
 */
public class SdkLogCollector implements ILogCollector {
    private static final String PREFIX = "stat#";

    /**
     * The nested holder class is loaded on the first call, so the single instance is created
     * lazily and only once, without explicit locking.
     */
    public static SdkLogCollector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static SdkLogCollector INSTANCE = new SdkLogCollector();
    }

    private SdkLogCollector() {
    }

    public void init(Context context) {
        AcLogManager.init(context);
    }

    @Override
    public void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> params) {
        // Uses the same fields and item name as cache, but also calls addLt before commit. Caller
        // params are added after the four biz fields.
        AcLogManager.newItem("dallevan_stat")
                .add("bizId", String.valueOf(bizId))
                .add("bizType", String.valueOf(bizType))
                .add("bizResult", String.valueOf(bizResult))
                .add("bizRespCode", String.valueOf(bizRespCode))
                .add(params)
                .addLt()
                .commit();
    }

    @Override
    public void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> params) {
        AcLogManager.newItem("dallevan_stat")
                .add("bizId", String.valueOf(bizId))
                .add("bizType", String.valueOf(bizType))
                .add("bizResult", String.valueOf(bizResult))
                .add("bizRespCode", String.valueOf(bizRespCode))
                .add(params)
                .commit();
    }

    @Override
    public void error(String content, String clazz, String method) {
        AcLogManager.newItem("dallevan_error")
                .add("clazz", clazz)
                .add("method", method)
                .add("content", content)
                .commit();
    }

    @Override
    @Deprecated
    public void crash(String content, String clazz, String method) {
        // Unlike error, this item calls addLt and ends with upload instead of commit.
        AcLogManager.newItem("dallevan_crash")
                .add("clazz", clazz)
                .add("method", method)
                .add("content", content)
                .addLt()
                .upload();
    }

    @Override
    public void exit() {
        // Persists pending items first, then uploads with limit 1, then closes persistence. Each
        // step silently does nothing if the log cannot be initialized.
        AcLogManager.triggerPersist();
        AcLogManager.upload(1);
        AcLogManager.closePersist();
    }
}
