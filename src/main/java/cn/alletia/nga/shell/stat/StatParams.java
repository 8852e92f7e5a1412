/*
 * Builds one analytics event as a string map and hands it out, along with any extra records, as a
 * collection for reporting. The constructor tags the map with the tech-stat category and the
 * action's name. It then puts that same map into the record set, so every later put shows up
 * through getRecords. getRecords writes storage figures into the event map before returning the
 * live set.
 */
package cn.alletia.nga.shell.stat;

import android.text.TextUtils;
import android.util.Log;

import cn.alletia.nga.shell.log.ShellLogger;
import cn.alletia.nga.shell.util.SdCardUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 埋点数据收集
 */
public class StatParams {

    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_CT = "ct";
    public static final String KEY_ACTION = "action";
    public static final String KEY_COST_TIME = "costTime";
    public static final String KEY_EXCEPTION = "exception";
    public static final String KEY_PLUGIN_VER = "pluginVer";
    public static final String KEY_DOWNLOAD_TIME = "downloadTime";
    public static final String KEY_SD_AVAILABLE = "sd_available";
    public static final String KEY_SDCARD_FREE = "sdcard_free";
    public static final String KEY_SDCARD_TOTAL = "sdcard_total";
    public static final String KEY_FILE_SIZE = "file_size";

    public static final String VALUE_TECH_STAT = "techStat";

    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_300 = 300;

    /**
     * Holds the event map itself plus any maps passed to addRecords, stored by reference.
     */
    private final Collection<Map<String, String>> records = new HashSet<>();
    private final Map<String, String> params = new HashMap<>();
    private final StatAction actionSource;

    public StatParams(StatAction source){
        this.actionSource = source;
        params.put(KEY_CT, VALUE_TECH_STAT);
        params.put(KEY_ACTION ,actionSource.getName());
        // Because the map is added by reference, values put after construction still reach callers
        // of getRecords.
        records.add(params);
    }

    public StatAction getActionSource() {
        return actionSource;
    }

    public void putIntParam(String key, int value){
        this.params.put(key, String.valueOf(value));
    }

    public void putBooleanParam(String key, boolean value){
        this.params.put(key, String.valueOf(value));
    }

    public void putLongParam(String key, long value){
        this.params.put(key, String.valueOf(value));
    }

    public void putStringParam(String key, String value){
        this.params.put(key, value);
    }

    /**
     * A null value leaves the key untouched, unlike putStringParam, which stores null as the
     * value.
     */
    public void putObjectParam(String key, Object value){
        if(value != null){
            this.params.put(key, String.valueOf(value));
        }
    }

    /**
     * msg is a format pattern: "retry %d" with extra 3 stores "retry 3". A literal percent sign
     * must be written %% or formatting throws.
     */
    public void setCodeAndMessage(int code, String msg, Object... extra){
        this.params.put(KEY_CODE, String.valueOf(code));
        this.params.put(KEY_MSG, String.format(msg, extra));
    }

    public void setCostTime(long costTime){
        this.params.put(KEY_COST_TIME, String.valueOf(costTime));
    }

    public void setException(Throwable throwable){
        String stackTrace = Log.getStackTraceString(throwable);
        if(!TextUtils.isEmpty(stackTrace)){
            //换行替换成<br>，去掉回车符，逗号替换成单引号
            stackTrace = stackTrace.replace("\n", "<br>").replace("\r", "").replace(",", "'");
        }
        // A null throwable gives an empty trace, which is stored as is. A trace like "a,b\r\nc"
        // becomes "a'b<br>c".
        this.params.put(KEY_EXCEPTION, stackTrace);
    }

    /**
     * Entries here overwrite existing keys, including ct and action.
     */
    public void putAllParams(Map<String, String> params){
        if(params != null) {
            this.params.putAll(params);
        }
    }

    public void addRecords(Collection<Map<String, String>> list){
        if(list != null){
            for(Map<String, String> item : list){
                // Tags the caller's own maps in place before they join the set.
                item.put(KEY_CT, VALUE_TECH_STAT);
            }
            this.records.addAll(list);
        }
    }

    /**
     * Each call refreshes the storage keys in the event map and returns the internal set itself.
     */
    public Collection<Map<String, String>> getRecords(){
        fillStorageInfo();
        return this.records;
    }

    private void fillStorageInfo(){
        try {
            this.params.put(KEY_SD_AVAILABLE, String.valueOf(SdCardUtils.isSdCardAvailable()));
            SdCardUtils.SpaceInfo st = SdCardUtils.getSdCardSpace();
            this.params.put(KEY_SDCARD_FREE, String.valueOf(st.free));
            this.params.put(KEY_SDCARD_TOTAL, String.valueOf(st.total));
        }catch (Throwable t){
            // Failures are only logged. If the space lookup throws, sd_available may already be
            // set while free and total stay absent or keep earlier values.
            ShellLogger.error(t);
        }
    }
}
