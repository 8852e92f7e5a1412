package cn.dallevan.aclog.aclog;

import java.util.Collection;
import java.util.Map;

/**
 * 统计数据持久化
 */
public interface IAcLogPersist {
    /**
     * 添加统计数据
     *
     * @param insertTime 插入时间
     * @param priority   优先级
     * @param data       数据
     */
    void add(long insertTime, int priority, String data);
    /**
     * Each string becomes its own row with the same time and priority.
     */
    void add(long insertTime, int priority, Collection<String> data);

    /**
     * 获取早于指定插入时间且指定优先级的记录
     * @param insertTime
     * @param priority
     */
    Map<Integer,String> fetch(long insertTime, int priority);
    /**
     * Map keys are row ids that can be passed to remove(Collection) afterwards.
     */
    Map<Integer,String> fetch(long insertTime, int priority,int limit);

    /**
     * 移除数据
     *
     * @param removeBeforeThis 移除早于此时间的数据
     * @return 移除的条目数
     */
    int remove(long removeBeforeThis);

    /**
     * Removes the rows whose ids are given.
     */
    int remove(Collection<Integer> aliveIds);

    /**
     * 获取数据条数
     */
    int getCount();

    /**
     * 限制统计大小
     * <p>
     * 清除早的数据
     *
     * @param maxCount 最大条目数
     * @return 移除的条目数
     */
    int limitSize(int maxCount);

    /**
     * 加密数据 数据存储前进行加密
     *
     * @param data 待加密数据
     * @return 加密后的数据
     */
    byte[] encrypt(byte[] data);

    /**
     * 解密数据 数据读取前进行解密
     *
     * @param data 待解密数据
     * @return 解密后的数据
     */
    byte[] decrypt(byte[] data);

    /**
     * Releases the underlying storage.
     */
    void close();
}
