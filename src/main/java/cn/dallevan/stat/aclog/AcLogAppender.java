/*
 * Supplies extra key/value pairs to AcLog from one static concurrent map shared by all instances.
 * The key list is a snapshot taken by refresh, while values are read live from the map.
 */
package cn.dallevan.stat.aclog;

import cn.dallevan.aclog.aclog.IAcLogAppender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AcLogAppender implements IAcLogAppender {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    /**
     * Stays null until refresh sees a non-empty map. An empty map keeps the previous snapshot.
     */
    private String[] keySets = null;

    private void updateKeySets() {
        if (CACHE.isEmpty()) {
            return;
        }
        keySets = CACHE.keySet().toArray(new String[0]);
    }

    public void refresh() {
        updateKeySets();
    }

    /**
     * 返回增加key数组
     *
     * @return 新增加keys
     */
    @Override
    public String[] appenderKeySets() {
        return keySets;
    }

    /**
     * 根据key获取需要的value值
     *
     * @param appenderKey key
     * @return value值
     */
    @Override
    public String getAppenderValue(String appenderKey) {
        return CACHE.get(appenderKey);
    }
}
