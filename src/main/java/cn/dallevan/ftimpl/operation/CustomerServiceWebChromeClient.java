/*
 * Connects a WebView's file-upload requests to the system image picker and shows JavaScript
 * confirm dialogs as native alerts. Each file-chooser entry point stores the page's callback in
 * one of two fields and then calls launchFileChooser, which starts the picker under
 * REQUEST_CODE_CHOOSER. The older openFileChooser overloads use the single-Uri field, and
 * onShowFileChooser uses the Uri-array field. The hosting Activity must forward its
 * onActivityResult to this class, which hands the picked image to the pending callback and clears
 * it. onJsConfirm posts a dialog to UIHandler and resolves the JsResult from the buttons or from
 * cancellation.
 */
package cn.dallevan.ftimpl.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;

public class CustomerServiceWebChromeClient extends WebChromeClient {

    private static final String TAG = "CustomerServiceWebChromeClient";

    /**
     * Set by the openFileChooser overloads and cleared after onActivityResult delivers a value to
     * it; it is only used when mFileUploadCallbackAboveL is null.
     */
    private ValueCallback<Uri> mFileUploadCallback;
    /**
     * Set by onShowFileChooser. onActivityResult checks it first, so if both callbacks are
     * pending, this one receives the result.
     */
    private ValueCallback<Uri[]> mFileUploadCallbackAboveL;

    /**
     * onActivityResult ignores results whose request code differs from this one.
     */
    private static final int REQUEST_CODE_CHOOSER = 10000;

    /**
     * Used as the context for starting the picker and for building the confirm dialog; results
     * come back only if this activity forwards them to onActivityResult.
     */
    private Activity mActivity;

    public CustomerServiceWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @KeepMe
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        LogHelper.i(TAG, "3.0版本兼容");
        LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_CALL_30);

        mFileUploadCallback = valueCallback;

        launchFileChooser();
    }

    @KeepMe
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        LogHelper.i(TAG, "大于3.0版本兼容");
        LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_CALL_30);

        // 此方法是经典WebViewChromeClient 上传文件的打开入口实现
        mFileUploadCallback = valueCallback;

        launchFileChooser();
    }


    /**
     * acceptType and capture are not read; the same image-only picker is launched.
     */
    @Override
    @KeepMe
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        // For Android 4.1 only
        // 此方法是4.1版本的系统调用
        LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_CALL_41);
        LogHelper.i(TAG, "大于4.0版本兼容");
        mFileUploadCallback = valueCallback;

        launchFileChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_CALL_50);
        LogHelper.i(TAG, "大于5.0版本兼容");
        // SDK版本大于等于5.0
        this.mFileUploadCallbackAboveL = filePathCallback;
        launchFileChooser();
        return true;
    }


    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // The new quota is twice the requested size, whatever the current quota is: 5 MB required
        // gives a 10 MB quota.
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogHelper.d(TAG, "onConsoleMessage\n" + String.format("%s -- From line %s of %s", message, lineNumber, sourceID));
    }

    @Override
    public boolean onJsConfirm(WebView view, final String url, final String message, final JsResult result) {
        LogHelper.d(TAG, "onJsConfirm.url:" + url);

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(CustomerServiceWebChromeClient.this.mActivity)
                        .setTitle("提示")
                        .setMessage(message)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create();
                dialog.show();
            }
        } );

        return true;
    }


    private void launchFileChooser() {
        // Any exception is caught and recorded as a failed open stat; the stored callback is left
        // as it was.
        try {
            Intent intent = createFileChooserIntent();
            // Wrapping in Intent.createChooser lets the user pick among the apps that can handle
            // the pick intent.
            mActivity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_CHOOSER);
            LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_OPEN_IS_SUCCESS);
        } catch (Exception ignored) {
            LogHelper.statFail(BizStat.H5_UPLOAD_IMAGE_OPEN_IS_SUCCESS);
            ignored.printStackTrace();
        }

    }

    private Intent createFileChooserIntent() {
        Intent origin = new Intent(Intent.ACTION_GET_CONTENT);
        origin.addCategory(Intent.CATEGORY_OPENABLE);
        origin.setType("image/*");

        Intent chooser =
                new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // setDataAndType keeps the content URI; calling setType on its own would clear the data
        // set by the constructor.
        chooser.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        return chooser;
    }



    /**
     * Entry point for the host Activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CHOOSER) {
            // With no pending callback, a stat is recorded and the intent is not read.
            if (null == mFileUploadCallback && null == mFileUploadCallbackAboveL) {
                LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_FAILED_ALL);
                return;
            }

            // A null result, from a cancel or empty data, is still delivered so the page learns
            // that nothing was chosen.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            if (mFileUploadCallbackAboveL != null) {
                handleFileChooserResultAboveL(requestCode, resultCode, data);
            } else if (mFileUploadCallback != null) {
                LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_SUCCESS_40);
                mFileUploadCallback.onReceiveValue(result);
                // Clearing the field lets the next upload request store a fresh callback.
                mFileUploadCallback = null;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResultAboveL(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "5.0+ 返回了");
        if (requestCode == REQUEST_CODE_CHOOSER) {
            if (null == mFileUploadCallbackAboveL) {
                return;
            }

            Uri[] result = null;

            if (resultCode == Activity.RESULT_OK && data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // ClipData carries multiple selections; each item's Uri is copied in order.
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {

                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }

                // A non-empty data string replaces the ClipData array. For example, three clip
                // items plus a data string give an array holding only the data-string Uri.
                if (!StringUtil.isEmpty(dataString)) {
                    result = new Uri[]{Uri.parse(dataString)};
                }


            }

            LogHelper.statSucc(BizStat.H5_UPLOAD_IMAGE_SUCCESS_50);
            // A null value means cancel or no data. It is delivered anyway, and the field is then
            // cleared.
            mFileUploadCallbackAboveL.onReceiveValue(result);
            mFileUploadCallbackAboveL = null;
            return;
        }
    }



}
