/*
 * Implements the AcLog upload hook: it turns queued JSON log entries into a newline-separated body
 * of event records, gzips it and posts it through HttpUploader. Each entry is parsed as a flat
 * string map, and its event key is pulled out and checked against the SDK config's prefix rule.
 * Entries that are kept become EventRecords. Outcomes go both to the caller's listener and to
 * SdkRegistry's upload callbacks; the single-string upload wraps its argument in a list and
 * delegates.
 */
package cn.melbenex.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.melbenex.library.util.GZIP;
import cn.melbenex.sdk.core.XDataSdkImpl;
import cn.melbenex.sdk.device.info.SdkRegistry;
import cn.melbenex.sdk.event.EventRecord;
import cn.melbenex.sdk.remote.HttpUploader;
import cn.melbenex.sdk.net.ResponseHandler;
import cn.melbenex.sdk.utils.GsonProvider;

import cn.dallevan.aclog.aclog.IAcLogReport;
import cn.dallevan.aclog.aclog.IAcLogReportListener;
import cn.dallevan.aclog.log.NGLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AcLogReporter implements IAcLogReport {
    private final static String TAG = "xdata#AcLogReport";
    private final static NGLog LOG = NGLog.createNGLog(AcLogReporter.class.getName());
    private Context context;
    
    public AcLogReporter(Context context) {
        this.context = context;
    }
    
    private void compressAndUpload(final String dataJson, final int size, final IAcLogReportListener listener) {
        byte[] uploadData = GZIP.compressToByte(dataJson);
        // When compression yields nothing, only an error is logged: neither the listener nor
        // SdkRegistry is told about this attempt.
        if (uploadData == null || uploadData.length < 1) {
            LOG.e(TAG + "上传压缩时出错, buf size:" + (uploadData == null ? 0 : uploadData.length));
        } else {
            HttpUploader.upload(uploadData, new ResponseHandler.ResponseCallback() {
                @Override
                public void onFailed(Object error) {
                    LOG.d(TAG + "UploadResponse onFailed");
                    SdkRegistry.getInstance().onUploadFailed();
                    if (listener != null) {
                        listener.onUploadFailed(new RuntimeException("upload err: " + error));
                    }
                }
                
                @Override
                public void onSuccess(Object result) {
                    LOG.d(TAG + "UploadResponse onSuccess");
                    SdkRegistry.getInstance().onUploadSuccess();
                    if (listener != null) {
                        listener.onUploadSuccess();
                    }
                }
            });
        }
    }
    
    @Override
    public void upload(String dateJson, IAcLogReportListener listener) {
        // Empty data or a missing listener returns early without calling the listener or any
        // SdkRegistry callback.
        if (TextUtils.isEmpty(dateJson)) {
            LOG.e(TAG + "data is null!!!");
            return;
        }
        if (listener == null) {
            LOG.e(TAG + "IAcLogReportListener is null!!!");
            return;
        }
        
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add(dateJson);
            upload(list, listener);
        } catch (Exception e) {
            LOG.w(e);
            SdkRegistry.getInstance().onUploadFailed();
            listener.onUploadFailed(e);
        }
    }
    
    @Override
    public void upload(Collection<String> dataJson, IAcLogReportListener listener) {
        if (dataJson == null || dataJson.isEmpty()) {
            LOG.e(TAG + "collection is empty!");
            return;
        }
        if (listener == null) {
            LOG.e(TAG + "IAcLogReportListener is null!");
            return;
        }
        
        try {
            SdkRegistry.getInstance().onUploadStart();
            
            StringBuilder builder = new StringBuilder();
            int eventCount = 0;
            for (String tempJson : dataJson) {
                if (!TextUtils.isEmpty(tempJson)) {
                    // Each entry must be a JSON object whose values Gson can read as strings. A
                    // parse failure throws, and the catch below fails the whole batch.
                    Map<String, String> data = new Gson().fromJson(tempJson, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (data != null && !data.isEmpty()) {
                        if (LOG.isDebug()) {
                            LOG.d(tempJson);
                        }
                        // remove takes the event name out so it is not repeated among the record's
                        // data fields. Entries without an event name are dropped without a log
                        // line.
                        String event = data.remove("event");
                        if (!TextUtils.isEmpty(event)) {
                            // Entries whose event fails the config prefix check are skipped and
                            // are not counted in eventCount.
                            if (!XDataSdkImpl.getInstance().getConfig().isEventPrefixValid(event)) {
                                LOG.w(TAG, "filter notCoreEvent event=" + event);
                                continue;
                            }
                            ++eventCount;
                            EventRecord eventRecord = EventRecord.create(event, data);
                            String jsonStr = GsonProvider.getGson().toJson(eventRecord).toString();
                            builder.append(jsonStr);
                            builder.append("\n");
                            LOG.d(TAG, "before upload body:" + jsonStr);
                        }
                    }
                }
            }
            
            // Drops the final newline, so two kept records give the first record, one newline,
            // then the second.
            if (builder.length() > 1) {
                builder.setLength(builder.length() - 1);
            }
            String body = builder.toString();
            // If every entry was filtered out, SdkRegistry and the listener are told of success
            // without any network call.
            if (TextUtils.isEmpty(body)) {
                listener.onUploadSuccess();
                SdkRegistry.getInstance().onUploadSuccess();
                return;
            }
            if (LOG.isDebug()) {
                LOG.d(body);
            }
            
            compressAndUpload(body, eventCount, listener);
        } catch (Exception e) {
            LOG.w(e);
            SdkRegistry.getInstance().onUploadFailed();
            listener.onUploadFailed(e);
        }
    }
}
