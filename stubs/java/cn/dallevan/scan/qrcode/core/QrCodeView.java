// Stand-in for the camera QR scanning view (cn.dallevan.scan.qrcode.core.QrCodeView).
// There is no camera on the host, so it never decodes anything by itself; a test or launcher
// hands it a decoded text with deliverText, as if the camera had seen it.
package cn.dallevan.scan.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class QrCodeView extends FrameLayout {

    public interface ResultCallback {
        void onResultCallback(Result result);
    }

    public interface OnErrorListener {
        void onCameraError(Exception e);
    }

    private ResultCallback mResultCallback;
    private OnErrorListener mOnErrorListener;

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultCallback(ResultCallback callback) {
        mResultCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setScanFrameSize(int width, int height) {
    }

    public void setText(CharSequence text) {
    }

    public void setScanMode(int mode) {
    }

    public void startScan() {
    }

    public void stopScan() {
    }

    public void release() {
    }

    /**
     * Host side: delivers text to the registered callback as a QR code the camera decoded.
     */
    public void deliverText(String text) {
        if (mResultCallback != null) {
            mResultCallback.onResultCallback(new Result(text, null, null, BarcodeFormat.QR_CODE));
        }
    }
}
