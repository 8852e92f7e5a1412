/*
 * Uploads batches of stored log items, each a JSON string. It flattens each item into one line of
 * key=value pairs joined by backticks, with common params appended. The text is gzip-compressed,
 * Base64-encoded and wrapped in LogUploadData, then sent asynchronously as
 * "log.collect.commonlog". The listener hears success or failure from the response callback. The
 * single-string upload wraps its content in a one-element list and delegates to the batch version.
 */
package cn.dallevan.stat.aclog;

import android.text.TextUtils;
import android.util.Base64;

import cn.dallevan.aclog.aclog.IAcLogReport;
import cn.dallevan.aclog.aclog.IAcLogReportListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.utils.GZIP;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.stat.data.LogUploadData;
import cn.dallevan.stat.data.StatParams;
import cn.dallevan.stat.response.LogUploadResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 日志上报
 */
public class AcLogReporter implements IAcLogReport {
    @Override
    public void upload(String content, IAcLogReportListener listener) {
        // Empty content or a null listener returns without any callback, because there is no
        // listener to notify.
        if (TextUtils.isEmpty(content)) {
            LogHelper.w("data is null!!!");
            return;
        }
        if (listener == null) {
            LogHelper.w("IAcLogReportListener is null!!!");
            return;
        }

        try {
            ArrayList<String> data = new ArrayList<>();
            data.add(content);
            this.upload(data, listener);
        } catch (Exception e) {
            LogHelper.w(e.getMessage());
            listener.onUploadFailed(e);
        }
    }

    /**
     * 上报日志(上报为异步，收到回调结果后判断是否成功)
     *
     * @param collection 缓存日志
     */
    @Override
    public void upload(Collection<String> collection, final IAcLogReportListener listener) {
        if (collection == null || collection.isEmpty()) {
            LogHelper.w("collection is empty!");
            return;
        }
        if (listener == null) {
            LogHelper.w("IAcLogReportListener is null!");
            return;
        }

        try {
            // Uploading is refused until the persisted "ft_inited" flag is true; a missing flag
            // counts as false.
            if (!PersistStore.getOr("ft_inited", false)) {
                LogHelper.w("Sdk not ready upload!");
                listener.onUploadFailed(new RuntimeException("Sdk not ready upload!"));
                return;
            }
            // Initial capacity of 10 KB; the buffer grows past this as needed.
            int sbLen = 1024 * 10;
            StringBuffer content = new StringBuffer(sbLen);
            LogHelper.d("AcLogReport#upload log count=" + collection.size());
            // Fetched once per batch and appended to every line.
            Map<String, String> exist = StatParams.getCommonParams();
            // 最终上传日志格式：key=value`key=value`...，每条日志一行
            Iterator<String> iterator = collection.iterator();
            while (iterator.hasNext()) {
                String logItem = iterator.next();
                LogHelper.d("AcLogReport#upload log:", logItem);
                JsonObject json = GsonUtil.toJsonObject(logItem);
                Iterator<Map.Entry<String, JsonElement>> jsonIterator = json.entrySet().iterator();
                while (jsonIterator.hasNext()) {
                    Map.Entry<String, JsonElement> entry = jsonIterator.next();
                    // The key match ignores case, and the nested ac_param object is flattened into
                    // top-level pairs without its own key. Example: {"a":"1","ac_param":{"b":"2"}}
                    // with common params {"c":"3"} gives the line a=1`b=2`c=3` followed by a
                    // newline.
                    if ("ac_param".equalsIgnoreCase(entry.getKey())) {
                        JsonObject acpar = entry.getValue().getAsJsonObject();
                        Iterator<Map.Entry<String, JsonElement>> iterator1 = acpar.entrySet().iterator();
                        while (iterator1.hasNext()) {
                            Map.Entry<String, JsonElement> kay = iterator1.next();
                            // Gson's getAsString throws for a nested object, null, or a
                            // multi-element array. The outer catch turns that into onUploadFailed
                            // for the whole batch.
                            content.append(kay.getKey()).append('=').append(kay.getValue().getAsString()).append('`');
                        }
                        continue;
                    }

                    content.append(entry.getKey()).append('=').append(entry.getValue().getAsString()).append('`');
                }

                Iterator<Map.Entry<String, String>> iterator2 = exist.entrySet().iterator();
                while (iterator2.hasNext()) {
                    final Map.Entry<String, String> entry = iterator2.next();
                    content.append(entry.getKey())
                            .append('=')
                            .append(entry.getValue())
                            .append('`');
                }
                content.append('\n');
            }

            LogUploadData dataStructure = new LogUploadData();
            String data = content.toString();
            dataStructure.dataType = 1;
            byte[] bytes = GZIP.compressToByte(data);
            // A compression failure ends the upload without calling the listener.
            if (bytes == null || bytes.length < 1) {
                LogHelper.e("上传日志压缩时出错");
                return;
            }
            // Base64.DEFAULT inserts line breaks into the encoded text.
            data = new String(Base64.encode(bytes, Base64.DEFAULT));
            dataStructure.encoding = 1;
            dataStructure.content = data;

            SDKParams params = new SDKParams();
            params.put("dataStructure", dataStructure);

            // The catch below covers only request setup. Outcomes arrive in the callback, where a
            // null response is reported as a network error and a non-success response carries the
            // server's message.
            RemoteObject.create("log.collect.commonlog", LogUploadResponse.class, params).requestAsync(new RemoteObject.GetCallback() {
                @Override
                public void done(Object response) {
                    onResponse((LogUploadResponse) response);
                }

                public void onResponse(LogUploadResponse res) {
                    if (res != null && res.success()) {
                        listener.onUploadSuccess();
                    } else if (res != null) {
                        listener.onUploadFailed(new RuntimeException(res.message()));
                    } else {
                        listener.onUploadFailed(new RuntimeException("上传日志网络出错!"));
                    }
                }
            });

        } catch (Exception e) {
            LogHelper.w(e.getMessage());
            listener.onUploadFailed(e);
        }
    }
}
