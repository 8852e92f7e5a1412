/*
 * Extends NativeWebViewClient so that a web page shown in a Dialog closes that dialog when loading
 * ends badly or the page asks to close. The constructor wraps the caller's callback in
 * DialogStateCallback and hands the wrapper to the parent client. Every event is forwarded to the
 * wrapped callback when one exists. Timeout, load error and close-self then also dismiss the
 * dialog.
 */
package cn.dallevan.ftimpl.h5;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.dallevan.base.utils.UIHandler;

public class DialogWebViewClient extends NativeWebViewClient {
    /**
     * Holds the dialog for subclasses; dismissal uses the reference kept inside
     * DialogStateCallback.
     */
    protected Dialog dialog = null;

    public DialogWebViewClient(Dialog dialog, WebViewStateCallback callback) {
        // The dialog's context becomes the client's context, and a null callback is allowed
        // because the wrapper checks it before each call.
        super(dialog.getContext(), new DialogStateCallback(dialog, callback));
        this.dialog = dialog;
    }

    private static class DialogStateCallback implements WebViewStateCallback {
        private WebViewStateCallback callback;
        private Dialog dialog;

        public DialogStateCallback(Dialog dialog, WebViewStateCallback callback) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onPageStart(WebView view, String url, Bitmap favicon) {
            if (this.callback != null) {
                this.callback.onPageStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinish(WebView view, String url) {
            if (this.callback != null) {
                this.callback.onPageFinish(view, url);
            }
        }

        @Override
        public void onPageLoadSuccess(WebView view, String url) {
            if (this.callback != null) {
                this.callback.onPageLoadSuccess(view, url);
            }
        }

        @Override
        public void onTimeout(String url) {
            if (this.callback != null) {
                this.callback.onTimeout(url);
            }

            // The caller's callback runs first, so it sees the dialog still showing.
            dismissDialog();
        }

        @Override
        public void onLoadError(String url, int errorCode, String message) {
            if (this.callback != null) {
                this.callback.onLoadError(url, errorCode, message);
            }

            dismissDialog();
        }

        @Override
        public void onH5CloseSelf(String url) {
            if (this.callback != null) {
                this.callback.onH5CloseSelf(url);
            }

            dismissDialog();
        }

        /**
         * The isShowing check runs on the calling thread, while dismiss is posted through
         * UIHandler and runs later. Any exception from dismiss is caught and printed so it cannot
         * escape the posted task.
         */
        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
    }
}
