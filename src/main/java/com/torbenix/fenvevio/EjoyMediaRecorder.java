/*
 * Records microphone audio into the record directory with one static MediaRecorder, guarded by a
 * synchronized start/stop state machine. onStart moves STOPPED to STARTING, runs startRecording to
 * configure and start the recorder, then settles on STARTED or STOPPED. onStop runs stopRecording,
 * which ends any volume tracing, stops and releases the recorder, and returns the file's metadata
 * with its bytes. Optional volume tracing polls the recorder's amplitude on a Timer and sends
 * MEDIA_RECORD events under the start call's cbid. A request that doesn't fit the current state
 * gets an immediate refusal reply.
 */
package com.torbenix.fenvevio;

import android.media.MediaRecorder;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyMediaRecorder {
    private static final String TAG = "EjoyMediaRecorder";

    // default parameters
    private static final int defaultSamplingRate = 44100;
    /**
     * Used only when encoding_bit_rate is present but can't be read as an int; without the key, no
     * bit rate is set.
     */
    private static final int defaultEncodingBitTate = 16;
    private static final int defaultChannel = 1;
    /**
     * In milliseconds, so 180000 is three minutes. The size limit, 5 * 1024 * 1024 = 5242880
     * bytes, also caps the bytes that stopRecording returns.
     */
    private static final int defaultMaxDuration = 180000;
    private static final int defaultMaxFilesize = 5 * 1024 * 1024;
    private static final int defaultVolumeTracePeriod = 200; // 200ms

    /**
     * Polls the recorder's maximum amplitude every period ms on a background Timer and reports it
     * as a MEDIA_RECORD {volume} event. stopTrace ends polling with a final {stop:true} event.
     */
    private static class RecordVolumeTracer {
        Timer timer;
        int period;
        int cbId;

        RecordVolumeTracer(int cbId, int period) {
            this.cbId = cbId;
            this.period = period;
        }

        public void startTrace() {
            if (recorder == null)
                return;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer thread, so it cancels itself once the shared recorder has
                    // been cleared.
                    if (recorder == null) {
                        timer.cancel();
                        timer = null;
                        return;
                    }
                    JSONObject t = new JSONObject();
                    try {
                        int amp = recorder.getMaxAmplitude();
                        LogUtil.i("cur volume: " + amp);
                        t.put("volume", amp);
                        FenveVio.getInstance().onLuaCallback("MEDIA_RECORD", cbId, t, null);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                }
            }, 0, period);
        }

        public void stopTrace() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            JSONObject t = new JSONObject();
            try {
                t.put("stop", true);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }
            FenveVio.getInstance().onLuaCallback("MEDIA_RECORD", cbId, t, null);
        }
    }

    private enum RecordState {
        STARTING,
        STARTED,
        STOPPING,
        STOPPED,
    }

    private static RecordState recordState = RecordState.STOPPED;

    private static MediaRecorder recorder;
    private static File recordFile;
    private static String recordFormat;
    private static int recordSamplingRate;
    private static RecordVolumeTracer recordVolumeTracer;

    private static void LuaCallback(int cbid, boolean succ, String msg)
    {
        JSONObject jo = new JSONObject();
        try {
            jo.put("succ", succ);
            jo.put("message", msg);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, jo, null);
    }

    /**
     * Options come from jo, with the defaults above; the audio source is set only when a new
     * recorder is created. The amr format needs a sampling rate of 8000 (AMR_NB) or 16000
     * (AMR_WB). Any other rate releases the recorder, replies with failure and returns normally.
     * Other exceptions propagate to onStart, which sends the failure reply.
     */
    private static void startRecording(final int cbid, JSONObject jo) throws Exception
    {
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }

        recordSamplingRate = jo.optInt("sampling_rate", defaultSamplingRate);
        recorder.setAudioSamplingRate(recordSamplingRate);
        if (jo.has("encoding_bit_rate"))
            recorder.setAudioEncodingBitRate(jo.optInt("encoding_bit_rate", defaultEncodingBitTate));
        recorder.setAudioChannels(jo.optInt("channel", defaultChannel));
        recorder.setMaxDuration(jo.optInt("max_duration", defaultMaxDuration));
        recorder.setMaxFileSize(jo.optLong("max_filesize", defaultMaxFilesize));

        recordFormat = jo.optString("format", "amr");
        if(recordFormat.equals("amr")) {
            if(recordSamplingRate == 8000){
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            else if(recordSamplingRate == 16000){
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            }
            else {
                recorder.release();
                recorder = null;
                LuaCallback(cbid, false, "wrong amr sampling rate!");
                return;
            }
        }
        else if (recordFormat.equals("m4a")) {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        String fileName = jo.optString("filename", "noname") + "." + recordFormat;
        recordFile = new File(EJoyMedia.getRecordDir(), fileName);
        // Any earlier recording with the same name is removed before the recorder writes to this
        // path.
        if(recordFile.exists())
            recordFile.delete();
        recorder.setOutputFile(recordFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();

        // start volume trace
        boolean volumeTrace = jo.optBoolean("trace_volume", false);
        // Tracing starts only after recorder.start() and reuses the start call's cbid for its
        // events.
        if (volumeTrace) {
            int period = jo.optInt("volume_trace_period", defaultVolumeTracePeriod);
            recordVolumeTracer = new RecordVolumeTracer(cbid, period);
            recordVolumeTracer.startTrace();
        }

        LuaCallback(cbid, true, "recorder starts successfully");
    }

    /**
     * A startRecording failure reaches cbid exactly once: either from startRecording itself, for a
     * bad amr rate, or from the catch below.
     */
    protected synchronized static void onStart(final int cbid, JSONObject jo)
    {
        switch (recordState) {
            case STARTING:
                LuaCallback(cbid, false, "recorder is starting");
                break;
            case STARTED:
                LuaCallback(cbid, false, "recorder is started");
                break;
            case STOPPING:
                LuaCallback(cbid, false, "recorder is stopping");
                break;
            case STOPPED:
                try {
                    recordState = RecordState.STARTING;
                    startRecording(cbid, jo);
                    // a refused amr sampling rate returns with no recorder
                    recordState = recorder != null ? RecordState.STARTED : RecordState.STOPPED;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start MediaRecorder", e);
                    recordState = RecordState.STOPPED;
                    if (recorder != null){
                        recorder.release();
                    }
                    recorder = null;
                    LuaCallback(cbid, false,  "failed to start recorder");
                }
                break;
        }
    }

    /**
     * Stops the tracer first, so its Timer no longer reads a recorder that is about to be
     * released. reset and release run in finally even when stop throws; that exception then
     * reaches onStop, which replies with failure instead of the file.
     */
    private static void stopRecording(int cbid) throws Exception
    {
        if(recordVolumeTracer != null) {
            recordVolumeTracer.stopTrace();
            recordVolumeTracer = null;
        }
        try {
            recorder.stop();
        } finally {
            recorder.reset();
            recorder.release();
        }

        byte[] record = null;
        int filesize = 0;
        String fileName = recordFile.getName();
        if (recordFile.exists()) {
            try{
                // For example, a 6000000-byte file reports filesize 6000000 but returns only its
                // first 5242880 bytes.
                filesize = (int)recordFile.length();
                // the returned data is capped, the reported size is not
                record = new byte[filesize > defaultMaxFilesize ? defaultMaxFilesize : filesize];
                DataInputStream dis = new DataInputStream(new FileInputStream(recordFile));
                dis.readFully(record);
                dis.close();
            }
            catch(Exception e){
                Log.e(TAG, "Failed to read record file", e);
            }
        }

        // format and sampling_rate echo the values startRecording used.
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("was_recording", true);
            rsp.put("filesize", filesize);
            rsp.put("filename", fileName);
            rsp.put("format", recordFormat);
            rsp.put("sampling_rate", recordSamplingRate);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }

        LuaCall.onAsyncCallResponse(cbid, rsp, record);
    }

    /**
     * The finally clears recordFile and recorder on every path; the recorder itself was already
     * released inside stopRecording.
     */
    protected synchronized static void onStop(int cbid)
    {
        switch (recordState) {
            case STARTING:
            case STARTED:
                try {
                    recordState = RecordState.STOPPING;
                    stopRecording(cbid);
                    recordState = RecordState.STOPPED;
                } catch (Exception e) {
                    LuaCallback(cbid, false, "failed to stop recorder");
                } finally {
                    recordState = RecordState.STOPPED;
                    recordFile = null;
                    recorder = null;
                }
                break;
            // STOPPING is answered like STOPPED, with was_recording false and no data.
            case STOPPING:
            case STOPPED:
                JSONObject rsp = new JSONObject();
                try {
                    rsp.put("was_recording", false);
                    rsp.put("filesize", 0);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to create callback", e);
                }
                LuaCall.onAsyncCallResponse(cbid, rsp, null);
                break;
        }
    }
}
