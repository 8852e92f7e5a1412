/*
 * Shows a web page in a dialog that a touch outside does not close, run as an ActivityTask.
 * deliverResult builds the dialog, loads the URL given to the constructor and shows it, while
 * onFinish dismisses it. The dialog and web view are static fields, so the latest instance's
 * dialog is the one that isDialogShowing reports on and onFinish dismisses.
 */
package cn.dallevan.ftimpl.phone;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.DialogWebViewClient;
import cn.dallevan.ftimpl.h5.NativeWebView;
import cn.dallevan.ftimpl.h5.NativeWebViewClient;

public class PhoneBindDialog extends ActivityTask {

    private final String TAG = getClass().getSimpleName();

    private static Dialog dialog ;
    private static NativeWebView webView;
    private String url;

    public PhoneBindDialog(String url, Activity activity, Task.Callback<Integer> cb) {
        super(activity, cb);
        this.url = url;
    }

    @Override
    protected void deliverResult(Task.Callback cb) {
        // createDialog returns null on any exception; that case is only recorded as a failed show.
        dialog = createDialog();
        if (dialog == null) {
            LogHelper.statFail(BizStat.PHONE_DIALOG_SHOW);
            return;
        }
        dialog.show();
        LogHelper.statSucc(BizStat.PHONE_DIALOG_SHOW);
    }

    /**
     * Returns false while no dialog has been built.
     */
    public boolean isDialogShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    protected void onFinish() {
        dialog.dismiss();
    }

    private Dialog createDialog() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);

        try {
            // Layout, style and view IDs are looked up by resource name; any exception from these
            // lookups or the steps below lands in the catch and yields null.
            int layoutId = RHelper.getLayout("flysdk_dialog_nwb");
            Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_nwb_theme"));
            dialog.setCanceledOnTouchOutside(false);
            FrameLayout frameLayout = (FrameLayout) inflater.inflate(layoutId, null);
            dialog.setContentView(frameLayout);
            // The layout's web view must be a NativeWebView, or the cast throws and no dialog is
            // returned.
            webView = (NativeWebView) frameLayout.findViewById(RHelper.getId("flysdk_dialog_webview"));
            // Only timeout, load error and the page closing itself are acted on, each with a log
            // line and a stat; the page start, finish and success events do nothing.
            webView.setWebViewClient(new DialogWebViewClient(dialog, new NativeWebViewClient.WebViewStateCallback() {
                @Override
                public void onPageStart(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinish(WebView view, String url) {

                }

                @Override
                public void onPageLoadSuccess(WebView view, String url) {

                }

                @Override
                public void onTimeout(String url) {
                    LogHelper.w(TAG, "手机号绑定页面加载超时, url:" + url);
                    LogHelper.statSucc(BizStat.PHONE_WEB_VIEW_LOAD_TIMEOUT);
                }

                @Override
                public void onLoadError(String url, int errorCode, String description) {
                    LogHelper.w(TAG, "手机号绑定页面加载失败, url:" + url + ", errCode:"+errorCode+", errMsg:"+description);
                    LogHelper.statSucc(BizStat.PHONE_WEB_VIEW_LOAD_ERROR);
                }

                @Override
                public void onH5CloseSelf(String url) {
                    LogHelper.d(TAG, "手机号绑定页面被H5自己关闭, url:" + url);
                    LogHelper.statSucc(BizStat.PHONE_DIALOG_ClOSE_SELF);
                }
            }));
            // Transparent so the areas the page leaves unpainted show the dialog theme behind it.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Loading starts here, before deliverResult calls show.
            webView.loadUrl(this.url);
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
