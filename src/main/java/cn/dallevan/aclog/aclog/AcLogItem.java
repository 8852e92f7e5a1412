/*
 * Concrete log item that keeps reserved fields (action, type, label, source, pageview flag and so
 * on) in mKeyData and free-form parameters in the inherited mContentData. Builder methods fill
 * both maps. commit or upload then runs beforeCommit, whose appendPublicParams adds source pages
 * from the path queue, pageview group and order ids, and appender values. The result is serialized
 * either as backtick-separated key=value text or as JSON with the parameters nested under
 * ac_param. Pageview items get priority 2 and others 1.
 */
package cn.dallevan.aclog.aclog;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AcLogItem extends AcLogItemBase<AcLogItem> {


    /**
     * Being a ConcurrentHashMap, it rejects null keys and values with NullPointerException; a null
     * action passed to the constructor throws, for example.
     */
    private ConcurrentHashMap<String, String> mKeyData = new ConcurrentHashMap<>();
    /**
     * Set by addFrom and compared in addFromLog against the queue's pages; even an empty string
     * makes it non-null.
     */
    private String mAddedFrom;
    private String mAddedColumn;

    static {
        reservedWords.add(AcLogDef.AC_ACTION);
        reservedWords.add(AcLogDef.AC_PARAM);
        reservedWords.add(AcLogDef.AC_CT);
        reservedWords.add(AcLogDef.AC_LABEL);
        reservedWords.add(AcLogDef.AC_COUNT);
        reservedWords.add(AcLogDef.AC_FROM1);
        reservedWords.add(AcLogDef.AC_FROM2);
        reservedWords.add(AcLogDef.AC_TYPE);
        reservedWords.add(AcLogDef.AC_ITEM);
        reservedWords.add(AcLogDef.AC_LT);
        reservedWords.add(AcLogDef.AC_GROUPID);
        reservedWords.add(AcLogDef.AC_ORDERID);      
    }

    protected AcLogItem(AcLog acLog, String action) {
        super(acLog);
        addAction(action);
    }

    static AcLogItem build(AcLog acLog, String action) {
        return new AcLogItem(acLog, action);
    }

    @Override
    public AcLogItem add(String key, String value) {
        // Unlike the base version, this drops empty or null values as well as reserved keys.
        if (TextUtils.isEmpty(value) || isReservedKey(key)) {
            return this;
        }
        return addDirectly(key, value);
    }

    /**
     * Unlike the single-entry add, reserved keys are not rejected here but written into mKeyData,
     * so a map is the way to set them directly. Null values are skipped, and other keys skip the
     * empty check.
     */
    @Override
    public AcLogItem add(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (isReservedKey(key)) {
                    mKeyData.put(key, value);
                    continue;
                }
                mContentData.put(key, value);
            }
        }
        return this;
    }

    /**
     * 用来区分pageview日志和event日志， 只有pageview日志必须添加该key
     */
    public boolean isLt() {
        return mKeyData.containsKey(AcLogDef.AC_LT);
    }

    /**
     * 添加pageview日志标志
     */
    public AcLogItem addLt() {
        mKeyData.put(AcLogDef.AC_LT, AcLogDef.LT_PATH_MONITOR);
        return this;
    }

    public AcLogItem addCt(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            mKeyData.put(AcLogDef.AC_CT, channel);
        }
        return this;
    }

    /**
     * 添加标签
     */
    public AcLogItem addLb(String label) {
        if (!TextUtils.isEmpty(label)) {
            mKeyData.put(AcLogDef.AC_LABEL, label);
        }
        return this;
    }

    /**
     * Stored as decimal text, so count(3) gives ac_count=3; negative values are kept as given.
     */
    public AcLogItem count(int count) {
        mKeyData.put(AcLogDef.AC_COUNT, Integer.toString(count));
        return this;
    }


    /**
     * 添加 日志事件类型
     */
    private AcLogItem addAction(String action) {
        mKeyData.put(AcLogDef.AC_ACTION, action);
        return this;
    }

    public AcLogItem addType(String pathId) {
        if (!TextUtils.isEmpty(pathId)) {
            mKeyData.put(AcLogDef.AC_TYPE, pathId);
        }
        return this;
    }


    public AcLogItem addItem(String item) {
        if (!TextUtils.isEmpty(item)) {
            mKeyData.put(AcLogDef.AC_ITEM, item);
        }
        return this;
    }

    /**
     * 添加来源
     */
    public AcLogItem addFrom(String acFrom1, String acFrom2) {
        // Joins the non-empty parts with '-', so ("home", "banner") gives ac_from1=home-banner and
        // (null, "banner") gives banner. When both parts are empty nothing is written, but the raw
        // arguments are still kept for addFromLog.
        mAddedFrom = acFrom1;
        mAddedColumn = acFrom2;
        StringBuilder from = new StringBuilder();
        if (!TextUtils.isEmpty(acFrom1)) {
            from.append(acFrom1);
        }
        if (!TextUtils.isEmpty(acFrom2)) {
            if (from.length() > 0) {
                from.append('-');
            }
            from.append(acFrom2);
        }
        String acFrom = from.toString();
        if (!TextUtils.isEmpty(acFrom)) {
            mKeyData.put(AcLogDef.AC_FROM1, acFrom);
        }
        return this;
    }

    /**
     * 添加来源页
     */
    private void addFromLog() {
        // With queue elements [A, B] and no addFrom call, this sets ac_from1=A and ac_from2=B.
        // After addFrom("X", ...), ac_from1 keeps the joined value, and ac_from2 becomes A, or B
        // when A contains X. An empty queue adds nothing.
        final List<String> fromPathId = AcLogPathQueue.getInstance().getLastTwoElement();
        final int size = fromPathId.size();
        String acFrom1 = null;
        String acFrom2 = null;
        if (size >= 2) {
            acFrom1 = fromPathId.get(0);
            acFrom2 = fromPathId.get(1);
        } else if (size == 1) {
            acFrom1 = fromPathId.get(0);
        }
        if (mAddedFrom != null) {
            if (acFrom1 != null) {
                if (!acFrom1.contains(mAddedFrom)) {
                    mKeyData.put(AcLogDef.AC_FROM2, acFrom1);
                } else if (acFrom2 != null) {
                    mKeyData.put(AcLogDef.AC_FROM2, acFrom2);
                }
            }
        } else {
            if (acFrom1 != null) {
                mKeyData.put(AcLogDef.AC_FROM1, acFrom1);
            }
            if (acFrom2 != null) {
                mKeyData.put(AcLogDef.AC_FROM2, acFrom2);
            }
        }
    }

    /**
     * Skips the cache and sends at once through AcLog.uploadAsync, which does nothing without an
     * upload executor.
     */
    public void upload() {
        beforeCommit();
        mAcLog.uploadAsync(this);
    }

    /**
     * Appender values come last, so an appender key equal to any field set earlier, reserved ones
     * included, replaces that field. getAppenderValue is called twice per key, and only non-empty
     * values are stored.
     */
    @Override
    protected void appendPublicParams() {
        addFromLog();
        if(mKeyData.containsKey(AcLogDef.AC_LT)){
            // Only pageview items, those with ac_lt present, get ac_group_id from AcLog and
            // ac_order_id as the current time in ms.
            long acgroup=mAcLog.getAcGroupId();
                mKeyData.put(AcLogDef.AC_GROUPID,String.valueOf(acgroup));
            mKeyData.put(AcLogDef.AC_ORDERID,String.valueOf(System.currentTimeMillis()));
        }

        IAcLogAppender appender=mAcLog.getAcLogAppender();
        if(appender!=null){
            String[] keySets=appender.appenderKeySets();
            if(keySets!=null&&keySets.length>0){
                for (String key:keySets){
                    if(!TextUtils.isEmpty(appender.getAppenderValue(key))) {
                        mKeyData.put(key, appender.getAppenderValue(key));
                    }
                }
            }
        }
        if (L.isDebug()) {
            L.d("aclog#body#commit#" + toString());
        }
    }



    public String getParamString() {
        // Empty parameters give an empty string rather than {}.
        if (mContentData.size() > 0) {
            return getParamJSONObject().toString();
        }
        return "";
    }
    public JSONObject getParamJSONObject() {
        return map2Json(mContentData);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each field is written as key=value followed by a backtick, such as ac_action=pageview`;
        // field order follows the map's iteration order.
        for (Map.Entry<String, String> entry : mKeyData.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(AcLogDef.LOG_SEPARATOR);
        }
        if (mContentData.size() > 0) {
            sb.append(AcLogDef.AC_PARAM).append("=").append(getParamString()).append(AcLogDef.LOG_SEPARATOR);
        }
        return sb.toString();
    }

    public JSONObject toJsonObject() {
        try {
            // ac_param is always present here, as {} when there are no parameters, whereas
            // toString leaves it out; on error an empty object is returned.
            return map2Json(mKeyData).put(AcLogDef.AC_PARAM, getParamJSONObject());
        } catch (Exception e) {
             L.e(e);
        }
        return new JSONObject();
    }

    private JSONObject map2Json(Map<String, String> data) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Throwable e) {
           L.e(e);
        }
        return jsonObject;
    }

    /**
     * Pageview items get 2 and all others 1; AcLog stores this value when a failed direct upload
     * is persisted.
     */
    @Override
    protected int getPriority() {
        if(isLt()) {
            return 2;
        }
        return 1;
    }

    @Override
    protected String buildUploadContent() {
        return toJsonObject().toString();
    }

}
