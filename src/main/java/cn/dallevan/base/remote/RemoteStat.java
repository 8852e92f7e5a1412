/*
 * Times network requests keyed by URL string. statStart opens an entry, setTargetIp adds the
 * resolved IP, and statEndSuccess or statEndFailed closes it. Closing sends one REMOTE_NET_MODULE
 * stat record and removes the entry. URLs with no open entry are ignored at every later step.
 */
package cn.dallevan.base.remote;

import android.net.Uri;
import android.text.TextUtils;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.dns.RemoteDns;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteStat {
    private static final String TAG = "RemoteStat";
    /**
     * Sentinel for a missing resolver; countDnsAttempts then reports -9999 + 1 = -9998.
     */
    private static final int DNS_UNAVAILABLE = -9999;
    /**
     * Matched with contains, so the fragment can appear anywhere in the URL, not only at its
     * start.
     */
    private static final String[] IGNORED_PREFIXES = new String[] {
            "log.collect."
    };

    public static class StatInfo {
        public long startTime;
        public long endTime;

        public int errCode;
        public String errMsg;

        public int serverSubCode;
        public String serverDetailMsg;

        public int dupCount;

        public boolean dnsOpen;

        public String targetIp;
    }

    /**
     * Keyed by URL, so concurrent requests to one URL share a single entry. The first end call
     * reports and removes it, and later end calls for that URL find nothing.
     */
    private Map<String, StatInfo> statInfos = new ConcurrentHashMap<>();

    public RemoteStat() {
    }

    public void statStart(String reqUrl, boolean dnsOpen) {
        if (TextUtils.isEmpty(reqUrl) || isIgnored(reqUrl)) {
            return;
        }

        // The lock makes the get-then-put atomic against the removal in reportStat, so two starts
        // cannot each create an entry.
        synchronized (statInfos) {
            StatInfo statInfo = statInfos.get(reqUrl);

            // A repeated start only counts as a duplicate; the original start time and dnsOpen
            // value are kept.
            if (statInfo != null) {
                statInfo.dupCount++;
                return;
            }

            statInfo = new StatInfo();
            statInfos.put(reqUrl, statInfo);

            statInfo.startTime = System.currentTimeMillis();
            statInfo.dnsOpen = dnsOpen;
        }
    }

    public void setTargetIp(String reqUrl, String targetIp) {
        if (!hasStatInfo(reqUrl)) {
            return;
        }

        // Read again because the entry can be removed between the check and this lookup.
        StatInfo statInfo = statInfos.get(reqUrl);
        if (statInfo == null) {
            return;
        }
        statInfo.targetIp = targetIp;
    }

    public void statEndSuccess(String reqUrl) {
        if (!hasStatInfo(reqUrl)) {
            return;
        }

        StatInfo statInfo = statInfos.get(reqUrl);
        if (statInfo == null) {
            return;
        }
        statInfo.endTime = System.currentTimeMillis();
        // Fixed code for success; errMsg and the server fields keep their defaults of null and 0.
        statInfo.errCode = 2000000;

        reportStat(reqUrl, statInfo);
    }

    public void statEndFailed(String reqUrl, int errCode, String errMsg,
            int serverSubCode, String serverDetailMsg) {
        if (!hasStatInfo(reqUrl)) {
            return;
        }

        StatInfo statInfo = statInfos.get(reqUrl);
        if (statInfo == null) {
            return;
        }
        statInfo.endTime = System.currentTimeMillis();
        statInfo.errCode = errCode;
        statInfo.errMsg = errMsg;
        statInfo.serverSubCode = serverSubCode;
        statInfo.serverDetailMsg = serverDetailMsg;

        reportStat(reqUrl, statInfo);
    }

    private boolean hasStatInfo(String reqUrl) {
        if (TextUtils.isEmpty(reqUrl)) {
            return false;
        }

        StatInfo statInfo = statInfos.get(reqUrl);
        if (statInfo == null) {
            RemoteLog.warn(TAG + " >> statEndSuccess, statInfo is null!");
            return false;
        }
        return true;
    }

    private void reportStat(String reqUrl, StatInfo statInfo) {
        Map<String, String> stats = new HashMap<>();
        // Clamped at 0 so a backwards clock change cannot report a negative duration.
        stats.put("req_time", String.valueOf(Math.max(statInfo.endTime - statInfo.startTime, 0)));
        stats.put("req_url", reqUrl);
        stats.put("dns_count", String.valueOf(countDnsAttempts(reqUrl, statInfo.targetIp)));
        stats.put("err_code", String.valueOf(statInfo.errCode));
        // May be null; HashMap accepts null values.
        stats.put("err_msg", statInfo.errMsg);
        stats.put("req_dup_count", String.valueOf(statInfo.dupCount));
        stats.put("dns_open", String.valueOf(statInfo.dnsOpen));
        stats.put("server_sub_code", String.valueOf(statInfo.serverSubCode));
        stats.put("server_detail_msg", statInfo.serverDetailMsg);

        LogHelper.stat(BizStat.REMOTE_NET_MODULE).putAll(stats).commit();

        // Removal runs after the commit, so a start for the same URL during the report is counted
        // as a duplicate of this entry.
        synchronized (statInfos) {
            statInfos.remove(reqUrl);
        }
    }

    private boolean isIgnored(String reqUrl) {
        if (TextUtils.isEmpty(reqUrl)) {
            return false;
        }

        for (String ignored : IGNORED_PREFIXES) {
            if (reqUrl.contains(ignored)) {
                return true;
            }
        }

        return false;
    }

    private int countDnsAttempts(String remoteUrl, String ip) {
        if (TextUtils.isEmpty(remoteUrl) || TextUtils.isEmpty(ip)) {
            // With no URL or no IP there is nothing to look up, and one attempt is assumed.
            return 0 + 1;
        }

        Uri uri = Uri.parse(remoteUrl);

        int dnsPosition = DNS_UNAVAILABLE;
        RemoteDns dns = RemoteManager.getInstance().getDns();
        if(dns != null) {
            dnsPosition = dns.dnsIndex(uri.getHost(), ip);
        }

        // Converts the index returned by dnsIndex into a count: index 0 gives 1 and index 2 gives
        // 3.
        return dnsPosition + 1;
    }
}
