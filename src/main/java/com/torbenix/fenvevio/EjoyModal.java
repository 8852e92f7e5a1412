/*
 * Forwards modal open and close requests to ModalOpener on the activity's UI thread by posting
 * Runnables to the window's decor view. If no activity is available, the request is only logged
 * and dropped, with no reply to cbid.
 */
package com.torbenix.fenvevio;

import android.app.Activity;

import com.torbenix.fenvevio.modal.ModalOpener;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class EjoyModal {
    private static final String TAG = "EjoyModal";
    public static synchronized void open(final int cbid, final JSONObject json, byte[] data) {
        Activity ctx = FenveVio.getInstance().getCtx();
        if (ctx == null) {
            LogUtil.w(TAG, "open failed, activity is null");
            return;
        }
        ctx.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String title = json.optString("title");
                // option is turned into a string once. That string goes to ModalOpener, and the
                // parsed copy is only checked for forceopen, which closes any open modal before
                // the new one opens.
                String optionString = json.optJSONObject("option").toString();
                JSONObject obj = JsonUtil.toJSONObject(optionString);
                if (obj != null && obj.optBoolean("forceopen", false)) {
                    ModalOpener.close();
                }

                try {
                    // The activity is looked up again when the Runnable runs, rather than reused
                    // from the time it was posted.
                    ModalOpener.open(FenveVio.getInstance().getCtx(), cbid, title, optionString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogUtil.w(TAG, "modal open failed, msg:" + ex.getMessage());
                }
            }
        });
    }

    public static synchronized void close() {
        Activity ctx = FenveVio.getInstance().getCtx();
        if (ctx == null) {
            LogUtil.w(TAG, "open failed, activity is null");
            return;
        }
        ctx.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ModalOpener.close();
            }
        });
    }
}
