// Stand-in for the camera QR scanning view (cn.dallevan.scan.qrcode.core.QrCodeView): the
// com.torbenix.fenvevio.scan.qrcode.core stand-in under this version's names. There is no camera
// on the host, so it never decodes anything by itself; a test or launcher hands it a decoded text
// with deliverText, as if the camera had seen it.
package cn.dallevan.scan.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;

public class QrCodeView extends com.torbenix.fenvevio.scan.qrcode.core.QrCodeView {

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultCallback(ResultCallback callback) {
        registerResultCallback(callback);
    }

    public void setText(CharSequence text) {
    }

    public void startScan() {
    }

    public void stopScan() {
    }

    public void release() {
    }
}
