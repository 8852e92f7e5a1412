/*
 * Serves audio recording and playback requests, each tagged with a callback id cbid. startRecord
 * checks RECORD_AUDIO through GrantManager, starts recording on an AsyncTask when granted, and on
 * denial either asks again or replies with a PERMISSION_DENIED result. Playback and stop requests
 * go straight to background tasks that call EjoyMediaRecorder or EjoyMediaPlayer. Direct replies
 * from this class go back through LuaCall.onAsyncCallResponse. Record files live in a "records"
 * folder under the app cache dir, which delete and get_record_dir also use.
 */
package com.torbenix.fenvevio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

//Media sdk

public class EJoyMedia {
    static private final String TAG = "EJoyMedia";
    static protected final String defaultFilename = "noname";
    static protected final String defaultFormat = "amr";

    /**
     * Depends on FenveVio already holding a context; the folder is created on first use, and the
     * mkdirs result is not checked.
     */
    static protected File getRecordDir() {
        Context ctx = FenveVio.getInstance().getCtx();
        File dir = new File(ctx.getCacheDir(), "records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * start/stop record
     */
    static public void startRecord(Activity activity, final int cbid, final JSONObject params, byte[] buf) {
        // Each GrantCallback outcome becomes a code for checkAudioPermission: 1 when granted, 0
        // when denied, and -1 when denied with never ask again.
        String[] perms = new String[1];
        perms[0] = Manifest.permission.RECORD_AUDIO;
        GrantManager.checkPermissions(activity, perms, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                checkAudioPermission(1, activity, cbid, params);
            }

            @Override
            public void onDeny(String permission) {
                checkAudioPermission(0, activity, cbid, params);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                checkAudioPermission(-1, activity, cbid, params);
            }
        });

    }

    // 1: granted, 0: denied, -1: denied and never ask again
    private static void checkAudioPermission(int grantResult, Activity activity, int cbid, JSONObject params){
        // Both denial codes take the same path, and any other value does nothing, so no reply is
        // sent for it.
        switch (grantResult) {
            case 1:
                new StartRecordTask(cbid, params).execute();
                break;
            case -1:
            case 0:
                onAudioPermissionDeny(activity, cbid, params);
                break;
        }
    }

    private static void onAudioPermissionDeny(final Activity activity, final int cbid, final JSONObject params) {
        // A missing "show_permission_request" key counts as true, so the user is asked again
        // unless params sets it to false.
        boolean show_permission_dialog =  params.optBoolean("show_permission_request", true);
        if (show_permission_dialog) {
            String[] perms = new String[1];
            perms[0] = Manifest.permission.RECORD_AUDIO;
            // The second request is the last one: either denial outcome sends the
            // PERMISSION_DENIED reply, and the user is not asked again.
            GrantManager.requestPermissions(activity, perms, new GrantCallback() {
                @Override
                public void onGranted(String permission) {
                    new StartRecordTask(cbid, params).execute();
                }

                @Override
                public void onDeny(String permission) {
                    JSONObject buf = new JSONObject();
                    try {
                        buf.put("succ", false);
                        buf.put("code", "PERMISSION_DENIED");
                        buf.put("message", "permission denied!");
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                    LuaCall.onAsyncCallResponse(cbid, buf, null);
                }

                @Override
                public void onDenyNeverAsk(String permission) {
                    JSONObject buf = new JSONObject();
                    try {
                        buf.put("succ", false);
                        buf.put("code", "PERMISSION_DENIED");
                        buf.put("message", "permission denied!");
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to create callback", e);
                    }
                    LuaCall.onAsyncCallResponse(cbid, buf, null);
                }
            });
        }
        else {
            // With prompting off, the failure reply goes out at once, with the same three fields
            // as the dialog's denial path.
            JSONObject buf = new JSONObject();
            try {
                buf.put("succ", false);
                buf.put("code", "PERMISSION_DENIED");
                buf.put("message", "permission denied!");
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }
            LuaCall.onAsyncCallResponse(cbid, buf, null);
        }
    }

    /**
     * Runs EjoyMediaRecorder.onStart off the main thread; this task sends no reply itself.
     */
    static private class StartRecordTask extends AsyncTask<Void, Void, Void> {
        int cbid;
        JSONObject params;

        StartRecordTask(int cbid, JSONObject params) {
            this.cbid = cbid;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... args) {
            EjoyMediaRecorder.onStart(cbid, params);
            return null;
        }
    }

    static public void stopRecord(Activity act, final int cbid, final JSONObject params, byte[] buf) {
        JSONObject callbackBuf = new JSONObject();
        boolean authed = true;
        // Only an explicit PERMISSION_DENIED skips the stop task; in that case the reply reports
        // that nothing was recording and the file size is 0.
        if (ActivityCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_DENIED){
            authed = false;
        }
        if (!authed) {
            try {
                callbackBuf.put("was_recording", false);
                callbackBuf.put("filesize", 0);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create callback", e);
            }
            LuaCall.onAsyncCallResponse(cbid, callbackBuf, null);
            return;
        }
        // With permission held, the stop and its reply are left to EjoyMediaRecorder.onStop on a
        // background thread.
        new StopRecordTask(cbid).execute();
    }

    static private class StopRecordTask extends AsyncTask<Void, Void, Void> {
        int cbid;

        StopRecordTask(int cbid) {
            this.cbid = cbid;
        }

        @Override
        protected Void doInBackground(Void... args) {
            EjoyMediaRecorder.onStop(cbid);
            return null;
        }
    }


    /**
     * start/stop play
     */
    static public void startPlay(int cbid, final JSONObject params, byte[] buf) {
        // Playback gets no permission check, and the task sends no reply of its own.
        new StartPlayTask(cbid, params).execute();
    }

    static private class StartPlayTask extends AsyncTask<Void, Void, Void> {
        boolean succ;
        String message;
        int cbid;
        JSONObject params;

        StartPlayTask(int cbid, JSONObject params) {
            this.cbid = cbid;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... args) {
            EjoyMediaPlayer.onStart(cbid, params);
            return null;
        }
    }

    static public void stopPlay(int cbid, final JSONObject params, byte[] buf) {
        new StopPlayTask(cbid).execute();
    }

    static private class StopPlayTask extends AsyncTask<Void, Void, Void> {
        int cbid;

        StopPlayTask(int cbid) {
            this.cbid = cbid;
        }

        @Override
        protected Void doInBackground(Void... args) {
            EjoyMediaPlayer.onStop(cbid);
            return null;
        }
    }


    /**
     * delete record file
     */
    static public void delete(int cbid, final JSONObject params, byte[] buf) {
        // Matches by the prefix "name." so that "abc" removes "abc.amr" but not "abc2.amr"; a
        // missing filename falls back to "noname".
        int deletedCount = 0;
        String filename = params.optString("filename", defaultFilename);
        filename += ".";

        File recordDir = getRecordDir();
        // listFiles returns null on an I/O error, in which case the reply reports 0 deletions.
        File[] files = recordDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // "*" deletes every record file
                if (filename.equals("*.") || file.getName().startsWith(filename)) {
                    file.delete();
                    // Every matched file is counted, and the boolean that delete() returns is not
                    // checked.
                    deletedCount += 1;
                }
            }
        }

        JSONObject callbackBuf = new JSONObject();
        try {
            callbackBuf.put("deleted_count", deletedCount);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        LuaCall.onAsyncCallResponse(cbid, callbackBuf, null);
    }


    /**
     * get record dir
     */
    static public JSONObject get_record_dir() {
        // Any exception leaves the result empty, with no "path" key, instead of failing the call.
        JSONObject result = new JSONObject();
        try {
            String dir = getRecordDir().getAbsolutePath();
            result.put("path", dir);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create callback", e);
        }
        return result;
    }
}
