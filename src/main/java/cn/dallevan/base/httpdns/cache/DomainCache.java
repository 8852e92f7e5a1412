/*
 * Keeps the last HTTPDNS resolution result for each host in one process-wide map and lets callers
 * mark single IPs as unusable. saveDomains writes one entry per host, holding the DomainInfo, an
 * insert time in milliseconds and a cursor "idx" that starts at 0. disableIp adds a boolean flag
 * array to the entry when first needed and moves the cursor past the IP it flags. getIps,
 * isDisabled and getDisabledHosts read that cursor, and -1 means no usable IP is left. Saving a
 * host again replaces its whole entry, which drops its flags and resets the cursor.
 */
package cn.dallevan.base.httpdns.cache;

import cn.dallevan.base.httpdns.core.util.Logger;
import cn.dallevan.base.httpdns.core.util.StringUtils;
import cn.dallevan.base.httpdns.model.DomainConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomainCache implements DomainStore<DomainConfig.DomainInfo> {
    private static final String TAG = "a";
    private static DomainCache instance = null;
    /**
     * Static, so every DomainCache shares it; keys are host names and values are the per-host maps
     * built in saveDomains.
     */
    private static Map<String, Object> domainCache = new ConcurrentHashMap<>();

    /**
     * 获取单例DomainCache实例
     */
    public static final synchronized DomainCache getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new DomainCache();
        }
        return instance;
    }

    /**
     * get domain which marked as disabled
     */
    @Override
    public List<String> getDisabledHosts() {
        // A host is listed only after disableIp has moved its cursor past the last IP; entries
        // from saveDomains always carry an idx, so the unboxing below has a value for them.
        List<String> disabledDomains = new ArrayList<>();
        for (Map.Entry<String, Object> entry : domainCache.entrySet()) {
            Map<String, Object> data = (Map<String, Object>) entry.getValue();
            int curIdx = (Integer) data.get("idx");
            if (curIdx == -1 || curIdx < 0) {
                disabledDomains.add(entry.getKey());
            }
        }
        return disabledDomains;
    }

    /**
     * save all domain last resolved result into cache
     *
     * @param domains 域名解析结果
     */
    public void saveDomains(List<DomainConfig.DomainInfo> domains) {
        // Entries are built in a temporary map and merged with one putAll. If two DomainInfo
        // objects share a host, the later one wins. Each new entry has no "disable" array, so
        // saving a host again makes all its IPs usable.
        final Map<String, Object> tmpDomainCache = new ConcurrentHashMap<>();
        final Long now = System.currentTimeMillis();
        Logger.debug(TAG, "Save domain at time: %s", now);
        for (final DomainConfig.DomainInfo domainInfo : domains) {
            Map<String, Object> info = new HashMap<String, Object>() {
                {
                    put("domain", domainInfo);
                    put("insertTime", now);
                    put("idx", 0);
                    Logger.debug(TAG, "Save domain: %s", domainInfo.toString());
                }
            };
            tmpDomainCache.put(domainInfo.getHost(), info);
        }
        domainCache.putAll(tmpDomainCache);
    }

    /**
     * disable domain ip, disabled ip will not get when make http request
     *
     * @param hostname 请求url的域名
     * @param ip       需要被标记为不可用的ip
     */
    @Override
    public void disableIp(String hostname, String ip) {
        if (StringUtils.isEmpty(ip)) {
            return;
        }
        Map<String, Object> domainInfo = (Map<String, Object>) domainCache.get(hostname);
        if (domainInfo == null) {
            return;
        }
        DomainConfig.DomainInfo domain = (DomainConfig.DomainInfo) domainInfo.get("domain");
        // The flag array length is taken from the IP list outside the lock.
        int length = domain.getIpList().size();
        // Locking on the per-host map makes disableIp and getIps for the same host take turns
        // while the flag array is created and read; calls for different hosts do not block each
        // other.
        synchronized (domainInfo) {
            boolean[] disable = new boolean[length];
            // disable当前ip
            if (domainInfo.get("disable") == null) {
                domainInfo.put("disable", disable);
            }
            disable = (boolean[]) domainInfo.get("disable");
            int idx = 0;
            for (String resultIp : domain.getIpList()) {
                if (ip.equals(resultIp)) {
                    disable[idx] = true;
                    // Example: with the list [A, B, C], disabling B sets disable[1] and idx to 2,
                    // so getIps then returns only [C]. Disabling C sets idx to -1.
                    int nextIdx = idx + 1;
                    // 所有ip不可用
                    if (nextIdx >= length) {
                        nextIdx = -1;
                        long insertTime = (Long) domainInfo.get("insertTime");
                        long now = System.currentTimeMillis() + 300000L;
                        if (now - insertTime < 0) {
                            insertTime = now;
                        }
                        domainInfo.put("insertTime", insertTime);
                    }
                    // Only a matching IP moves the cursor. An IP that is not in the list changes
                    // nothing but the lazy flag array. If an IP appears twice, the last match sets
                    // the cursor.
                    domainInfo.put("idx", nextIdx);
                }
                idx++;
            }
        }
    }

    /**
     * get all enabled ip from cached
     *
     * @param hostname 请求url的域名
     */
    @Override
    public List<String> getIps(String hostname) {
        // Returns null, not an empty list, for an unknown host, an empty IP list or a negative
        // cursor. It returns an empty list when every IP from the cursor onward is flagged.
        Map<String, Object> data = (Map<String, Object>) domainCache.get(hostname);
        if (data == null) {
            return null;
        }
        DomainConfig.DomainInfo domain = (DomainConfig.DomainInfo) data.get("domain");
        if (domain.getIpList() == null || domain.getIpList().size() < 1) {
            return null;
        }

        int idx = 0;
        if (data.get("idx") != null) {
            idx = (Integer) data.get("idx");
        }
        if (idx == -1 || idx < 0) {
            return null;
        }

        List<String> ips = new ArrayList<>();
        boolean[] disable;
        // This is the same per-host lock as in disableIp, so both methods end up sharing one flag
        // array.
        synchronized (data) {
            if (data.get("disable") == null) {
                data.put("disable", new boolean[domain.getIpList().size()]);
            }
            disable = (boolean[]) data.get("disable");
        }
        // The scan stops at the shorter of the list and the flag array, so a list longer than the
        // array cannot index past it.
        int length = (domain.getIpList().size() < disable.length ?
                domain.getIpList().size() : disable.length);
        for (int index = idx; index < length; index++) {
            if (!disable[index]) {
                ips.add(domain.getIpList().get(index));
            }
        }
        return ips;
    }

    /**
     * whether the ip of domain resolved the array contain that domain
     *
     * @param hostname 请求url的域名
     */
    @Override
    public boolean contains(String hostname) {
        return domainCache.containsKey(hostname);
    }

    /**
     * 判断当前请求属性是否超过最大ttl时间
     *
     * @param hostname 请求url的域名
     */
    @Override
    public boolean isExpired(String hostname) {
        // TTL is read as decimal seconds, and an empty TTL counts as 0. The comparison is in whole
        // seconds: insertTime 5,000 ms with TTL "60" gives 65, so the entry expires once the
        // current second passes 65. An unknown host is never expired.
        Map<String, Object> data = (Map<String, Object>) domainCache.get(hostname);
        if (data != null) {
            Long insertTime = (Long) data.get("insertTime");
            DomainConfig.DomainInfo domain = (DomainConfig.DomainInfo) data.get("domain");
            Integer ttl = 0;
            if (StringUtils.isNotEmpty(domain.getTtl())) {
                ttl = Integer.valueOf(domain.getTtl());
            }
            return (insertTime / 1000 + ttl < System.currentTimeMillis() / 1000);
        }
        return false;
    }

    /**
     * 判断所有域名IP是否被禁用
     *
     * @param hostname 请求url的域名
     */
    @Override
    public boolean isDisabled(String hostname) {
        Map<String, Object> data = (Map<String, Object>) domainCache.get(hostname);
        if (data == null) {
            return false;
        }
        // An entry without a cursor counts as enabled, and so does an unknown host.
        if (data.get("idx") == null) {
            return false;
        }
        int idx = (Integer) data.get("idx");
        return (idx == -1 || idx < 0);
    }
}
