package com.torbenix.fenvevio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.scan.qrcode.core.QrCode;

import org.json.JSONObject;

/**
 * Shows a QR code in a dialog for the Lua SHOW_QRCODE call.
 */
public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    private static AlertDialog sDialog;

    /**
     * Runs on the UI thread. params: {"text":"<what the code holds>"}. The code is a square of 70%
     * of the screen's shorter side; it replaces one that is still showing and goes away on back
     * or an outside touch. Empty text shows nothing.
     */
    public static void showQRCode(JSONObject params) {
        final Activity activity = FenveVio.getInstance().getCtx();
        String text = params.optString("text");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int edgeLength = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.7f);

        new QrCode().createImage(text, edgeLength, edgeLength, null, new QrCode.ICreateQRCode() {
            @Override
            public void onCallbackBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    LogUtil.w(TAG, "no qrcode made, text is empty or could not be encoded");
                    return;
                }
                if (sDialog != null) {
                    sDialog.dismiss();
                }
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(bitmap);
                sDialog = new AlertDialog.Builder(activity)
                        .setView(imageView)
                        .show();
            }
        });
    }
}
