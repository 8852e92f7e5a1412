/*
 * Shows a full-screen camera scanner by placing a QrCodeView in the layout container and sizing
 * its scan frame from the screen. The caller's listener is passed to start() through a static
 * field, because the new activity instance cannot receive it any other way. Each path that ends
 * the screen (a decoded result, a camera error, the close button or the back key) reports to that
 * listener at most once and then clears it. Later events therefore report nothing.
 */
package com.torbenix.fenvevio.scan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.torbenix.fenvevio.R;
import com.torbenix.fenvevio.scan.qrcode.core.QrCodeView;
import com.google.zxing.Result;
import com.torbenix.fenvevio.utils.LogUtil;

public class ScanQrCodeActivity extends Activity implements QrCodeView.ResultCallback,
        QrCodeView.OnErrorListener, View.OnClickListener {
    private static final String TAG = "ScanQrCodeActivity";

    private QrCodeView mQrCodeView;
    /**
     * This field is static so that it survives from start(), which runs in the caller's activity,
     * into the new instance. Only one scan can be pending at a time, and a second start() replaces
     * the earlier listener.
     */
    private static ScanQrCodeEngine.OnResultCallback sOnResultCallback;

    public static void start(Activity activity, ScanQrCodeEngine.OnResultCallback callback) {
        sOnResultCallback = callback;

        Intent intent = new Intent();
        // NO_ANIMATION suppresses the transition. NEW_TASK lets the intent start from the given
        // activity as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName(activity, ScanQrCodeActivity.class.getName());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate " + "AccountMainActivity.onCreate");

        // This must come before setContentView, because Android rejects window features that are
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fenvevio_qrcode_scan);

        // The view is built in code, with no attribute set, and gets its callbacks before it is
        // attached to the container below.
        mQrCodeView = new QrCodeView(this, null);
        mQrCodeView.registerResultCallback(this);
        mQrCodeView.setOnErrorListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置扫描区域边长为屏幕较短边的70%
        int edgeLength = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.7f);
        mQrCodeView.setScanFrameSize(edgeLength, edgeLength);

        ViewGroup container = (ViewGroup) findViewById(R.id.qrcodeViewContainer);
        container.addView(mQrCodeView);

        ImageView closeview = (ImageView) findViewById(R.id.close);
        closeview.setImageResource(R.drawable.close_icon);
        closeview.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check is needed because onDestroy clears the field.
        if (mQrCodeView != null) {
            mQrCodeView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing the view and then dropping the reference makes the later lifecycle calls skip
        // it.
        if (mQrCodeView != null) {
            mQrCodeView.onDestroy();
            mQrCodeView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 设置扫描页面为竖版
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (mQrCodeView != null) {
            // 扫描模式 1
            mQrCodeView.setScanMode(1);
            // The scan mode is set before each resume of the view.
            mQrCodeView.onResume();
        }
    }

    @Override
    public void onResultCallback(Result result) {
        // A null result still closes the screen and is reported as a cancel.
        String jsonStr = null;
        if (result != null) {
            jsonStr = result.getText();
            if (sOnResultCallback != null) {
                sOnResultCallback.onScanResult(jsonStr);
            }
        } else if (sOnResultCallback != null) {
            sOnResultCallback.onScanCancel();
        }

        // finishActivity clears the listener, so a later back key or close tap cannot report a
        // second outcome.
        finishActivity();
    }

    @Override
    public void onCameraError(Exception exception) {
        // The exception goes to the engine, which maps it to the internal-exception error code.
        if (sOnResultCallback != null) {
            sOnResultCallback.onScanError(exception);
        }

        finishActivity();
    }

    public void finishActivity() {
        // The listener is cleared before finish() so that no lifecycle or key event that arrives
        // during shutdown can report again.
        sOnResultCallback = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        // By default the super call finishes the activity. The cancel is reported afterwards, and
        // only if no other outcome was reported first.
        super.onBackPressed();

        if (sOnResultCallback != null) {
            sOnResultCallback.onScanCancel();
        }
        sOnResultCallback = null;
    }

    @Override
    public void onClick(View v) {
        // Only the close image is handled, so taps on any other view are ignored.
        if (R.id.close == v.getId()) {
            if (sOnResultCallback != null) {
                sOnResultCallback.onScanCancel();
            }
            finishActivity();
        }
    }
}
