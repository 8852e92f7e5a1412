/*
 * Static entry points that open, close, query and screenshot the in-app browser and push scripts
 * or callback results into its page. open, close and isOpened delegate to BrowserOpener and
 * swallow any error. capture asks for storage permission and, whatever the answer, runs
 * doRealCapture off the main thread. doRealCapture saves a PNG and reports exactly once through
 * LuaCall.onAsyncCallResponse with the given callback id. callbackJS and callJS do not touch the
 * web view; they send local broadcasts that carry the target page's hash.
 */
package com.torbenix.fenvevio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbenix.fenvevio.browser.BrowserOpener;
import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.PhotoUtil;

import java.io.File;

import org.json.JSONObject;

public class LanviLorView {
    private static final String TAG = "LanviLorView";

    /**
     * "url", an "injection" object and an "option" object are all required; if any is missing or
     * of the wrong type, the exception is caught and nothing opens. The two objects are passed on
     * as JSON text.
     */
    public static void open(JSONObject params, byte[] chunk) {
        try {
            String url = params.getString("url");
            String injection = params.getJSONObject("injection").toString();
            String option = params.getJSONObject("option").toString();
            BrowserOpener.open(FenveVio.getInstance().getCtx(), url, injection, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(JSONObject params, byte[] chunk) {
        try {
            BrowserOpener.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {"isOpened":true|false}, or an empty object if the query throws.
     */
    public static JSONObject isOpened(JSONObject params, byte[] chunk) {
        JSONObject result = new JSONObject();
        try {
            result.put("isOpened", BrowserOpener.isOpened());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void doRealCapture(final int cbId, final JSONObject params, final byte[] chunk, boolean isPermissonGranted) {
        // The callback is invoked directly on the calling thread, no Looper is needed
        Handler.Callback callback = new Handler.Callback() {
            // Replies with {"code":0,"body":{"img_uri":...}} on success or
            // {"code":-1,"body":{"err_code":...,"err_msg":...}} otherwise, taking the code from
            // arg1 and the text from obj. A JSON error still sends whatever retVal holds at that
            // point.
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj instanceof String) {
                    String rst = (String) message.obj;
                    int errorCode = message.arg1;
                    boolean isSucc = errorCode == WEBVIEW_CAPTURE_SUCC;
                    JSONObject retVal = new JSONObject();
                    try {
                        JSONObject retBody = new JSONObject();
                        if (isSucc) {
                            retBody.put("img_uri", rst);
                        } else {
                            retBody.put("err_code", errorCode);
                            retBody.put("err_msg", rst);
                        }
                        retVal.put("code", isSucc ? 0 : -1);
                        retVal.put("body", retBody);
                    } catch (Exception e) {
                    }
                    LuaCall.onAsyncCallResponse(cbId, retVal, null);
                }
                return true;
            }
        };

        Message message = Message.obtain();
        if (isPermissonGranted) {
            Bitmap bitmap = BrowserOpener.capture();
            if (bitmap != null) {
                Activity context = FenveVio.getInstance().getCtx();
                File tmpDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                boolean dirExists = tmpDir.isDirectory();
                // A plain file at the Pictures path is deleted so that mkdirs can create the
                // directory; dirExists then reflects whether that creation succeeded.
                if (!dirExists || !tmpDir.exists()) {
                    tmpDir.delete();
                    dirExists = tmpDir.mkdirs();
                }
                if (dirExists) {
                    String fileName = String.format("%s.png", String.valueOf(System.currentTimeMillis()));
                    String rst = PhotoUtil.saveImageToGallery(context, bitmap, tmpDir.getAbsolutePath(), fileName);
                    if (rst != null && rst.length() > 0) {
                        message.arg1 = WEBVIEW_CAPTURE_SUCC;
                        message.obj = "file://" + tmpDir.getAbsolutePath() + File.separator + fileName;
                        callback.handleMessage(message);
                        // Returns here so that the success reply is not followed by the failure
                        // reply at the end.
                        return;
                    }
                }
                message.obj = "截屏失败, 保存图片失败";
                message.arg1 = WEBVIEW_CAPTURE_SAVE_FAIL;
            } else {
                message.obj = "截屏失败";
                message.arg1 = WEBVIEW_CAPTURE_FAIL;
            }
        } else {
            message.obj = "截屏失败, 没有相册权限";
            message.arg1 = WEBVIEW_CAPTURE_PERMISSION_DENY;
        }
        // Each failure branch falls through to this single reply.
        callback.handleMessage(message);
    }

    public static void capture(final int cbId, final JSONObject params, final byte[] chunk) {
        // All three outcomes lead to a reply. A denial, including one where the user chose not to
        // be asked again, yields the permission-denied error code.
        GrantManager.requestPermissions(FenveVio.getInstance().getCtx(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new GrantCallback() {
            @Override
            public void onGranted(String s) {
                asyncCapture(cbId, params, chunk, true);
            }

            @Override
            public void onDeny(String s) {
                asyncCapture(cbId, params, chunk, false);
            }

            @Override
            public void onDenyNeverAsk(String s) {
                asyncCapture(cbId, params, chunk, false);
            }
        });
    }

    /**
     * These values go into arg1. Only WEBVIEW_CAPTURE_SUCC counts as success; the negative codes
     * are returned to the caller as err_code.
     */
    private static final int WEBVIEW_CAPTURE_SUCC = 1;
    private static final int WEBVIEW_CAPTURE_FAIL = -99;
    private static final int WEBVIEW_CAPTURE_SAVE_FAIL = -98;
    private static final int WEBVIEW_CAPTURE_PERMISSION_DENY = -97;

    private static void asyncCapture(final int cbId, final JSONObject params, final byte[] chunk, final boolean isPermissonGranted) {
        // Capturing and writing the file is moved from the main thread to the shared pool; a call
        // already on a worker thread runs inline.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    doRealCapture(cbId, params, chunk,isPermissonGranted);
                }
            });
        } else {
            doRealCapture(cbId, params, chunk,isPermissonGranted);
        }
    }

    /**
     * Needs non-null params, a context and a non-empty "cb_id"; otherwise it logs a warning and
     * sends nothing. "message" and "ext.web_hash" default to empty strings in the broadcast.
     */
    public static void callbackJS(JSONObject params) {
        if (params == null) {
            LogUtil.w(TAG, "callbackJS failed, params is null!");
            return;
        }
        Activity context = FenveVio.getInstance().getCtx();

        if (context == null) {
            LogUtil.w(TAG, "context is null");
            return;
        }
        String cbId = params.optString("cb_id");
        if (TextUtils.isEmpty(cbId)) {
            LogUtil.w(TAG, "callbackJS failed, callback id is empty!");
            return;
        }

        String callbackMsg = params.optString("message");

        String webviewHash = "";
        JSONObject extInfo = params.optJSONObject("ext");
        if (extInfo != null)
            webviewHash = extInfo.optString("web_hash");

        Intent intent = new Intent();
        intent.putExtra("webviewHash", TextUtils.isEmpty(webviewHash)?"":webviewHash);
        intent.putExtra("webviewCallbackMsg", TextUtils.isEmpty(callbackMsg)?"":callbackMsg);
        intent.putExtra("webviewCallbackId", cbId);
        intent.setAction("com.torbenix.fenvevio.browser.CALLBACK_JS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Works like callbackJS but without a callback id: the "script" text is broadcast with the
     * CALL_JS action even when it is empty.
     */
    public static void callJS(JSONObject params) {
        if (params == null) {
            LogUtil.w(TAG, "callbackJS failed, params is null!");
            return;
        }
        Activity context = FenveVio.getInstance().getCtx();

        if (context == null) {
            LogUtil.w(TAG, "context is null");
            return;
        }

        String script = params.optString("script");

        String webviewHash = "";
        JSONObject extInfo = params.optJSONObject("ext");
        if (extInfo != null)
            webviewHash = extInfo.optString("web_hash");

        Intent intent = new Intent();
        intent.putExtra("webviewHash", TextUtils.isEmpty(webviewHash)?"":webviewHash);
        intent.putExtra("webviewScript", TextUtils.isEmpty(script)?"":script);
        intent.setAction("com.torbenix.fenvevio.browser.CALL_JS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
