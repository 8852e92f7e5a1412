/*
 * Runs the camera scan screen. The static start call stores the engine's result callback and
 * launches this screen through a proxy launcher. The lifecycle then builds a QrCodeView, starts
 * scanning on resume and stops it on pause. A decoded result, a camera error or the close button
 * each deliver one outcome, clear the shared callback and finish. A destroy while finishing with
 * the callback still set is reported as a cancel.
 */
package cn.dallevan.scan.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.dallevan.base.activity.ActivityLauncher;
import cn.dallevan.base.activity.proxy.BridgeActivity;
import cn.dallevan.base.activity.proxy.TargetActivity;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.scan.qrcode.core.QrCodeView;
import com.google.zxing.Result;

public class ScanQrCodeActivity extends TargetActivity implements View.OnClickListener, QrCodeView.OnErrorListener,
        QrCodeView.ResultCallback {

    private static final String TAG = "ScanQrCodeActivity";

    private QrCodeView qrCodeView;

    /**
     * Static so that start, which runs before any instance exists, can hand the callback to the
     * screen; only the latest caller's callback is kept.
     */
    private static ScanQrCodeEngine.OnResultCallback resultCallback;

    public static boolean start(ScanQrCodeEngine.OnResultCallback callback) {
        resultCallback = callback;

        String packageName = AppContextHelper.appContext().getPackageName();
        String className = ScanQrCodeActivity.class.getName();

        // Returns false when launching throws, and the callback stays stored in that case.
        return startTargetActivity(packageName, className);
    }

    private static boolean startTargetActivity(String packageName, String className) {
        return startTargetActivityWithFlags(packageName, className, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static boolean startTargetActivityWithFlags(String packageName, String className, int flags) {
        try {
            Bundle data = new Bundle();
            // The bridge activity's class name goes in the data bundle, while the target class
            // name is passed as its own argument.
            data.putString("className", BridgeActivity.class.getName());
            ActivityLauncher.launchProxy(packageName, className, data);
        } catch (Throwable ex) {
            Check.d(ex);
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.d(TAG, "onCreate AccountMainActivity.onCreate");
        //去掉标题栏
        Activity activity = getActivity();
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //获取布局
        setContentView(RHelper.getLayout("qrcode_scan"));

        qrCodeView = new QrCodeView(this, null);
        qrCodeView.setResultCallback(this);
        qrCodeView.setOnErrorListener(this);

        // 屏幕的宽度
        int width = getResources().getDisplayMetrics().widthPixels;
        // 屏幕的高度
        int height = getResources().getDisplayMetrics().heightPixels;
        // The frame side is 70% of the shorter screen side, so it fits either orientation; for
        // 1080x1920 this gives (int)(1080*0.7) = 756.
        int realWidth = Math.min(width, height);
        realWidth = (int) (realWidth * 0.7f);
        // 设置扫描框大小
        qrCodeView.setScanFrameSize(realWidth, realWidth);

        // The network is checked once here and only changes the hint text; scanning starts either
        // way.
        if (!NetworkUtil.isNetworkAvailable()) {
            qrCodeView.setText(activity.getString(RHelper.getString("qrcode_neterror")));
        } else {
            qrCodeView.setText(activity.getString(RHelper.getString("qrcode_desc")));
        }

        ViewGroup qrcodeViewContainer = (ViewGroup) findViewById(RHelper.getId("qrcodeViewContainer"));
        qrcodeViewContainer.addView(qrCodeView);

        //关闭按钮处理
        ImageView closeBtn = (ImageView) findViewById(RHelper.getId("close"));
        closeBtn.setImageResource(RHelper.getDrawable("close_icon"));
        closeBtn.setOnClickListener(this);

        LogHelper.stat(BizStat.QRCODE_SHOW_LOGIN).a().d();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause stops scanning and onResume starts it again, so the camera does not scan while
        // the screen is in the background.
        if (qrCodeView != null) {
            qrCodeView.stopScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The result, error and close paths null the callback before finishing, so this cancel
        // fires only for exits that skipped them and never reports twice.
        if (resultCallback != null && getActivity().isFinishing()) {
            resultCallback.onScanCancel();
            resultCallback = null;
        }
        if (qrCodeView != null) {
            qrCodeView.release();
            qrCodeView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation is read from the application configuration and locked to it on each resume;
        // the scan mode follows the same flag.
        Configuration configuration = AppContextHelper.appContext().getResources().getConfiguration();//获取设置的配置信息
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (qrCodeView != null) {
            // 横屏为0,竖屏为1
            qrCodeView.setScanMode(isLandscape ? 0 : 1);
            qrCodeView.startScan();
        }
    }

    @Override
    public void onResultCallback(Result result) {
        // A null result finishes the screen and is reported as a cancel.
        if (result != null) {
            String code = result.getText();
            if (resultCallback != null) {
                resultCallback.onScanResult(code);
            }
        } else if (resultCallback != null) {
            resultCallback.onScanCancel();
        }
        // Any result, null or not, ends the screen, so each launch scans at most once.
        clearCallbackAndFinish();
    }

    @Override
    public void onCameraError(Exception e) {
        if (resultCallback != null) {
            resultCallback.onScanError(e);
        }
        clearCallbackAndFinish();
    }

    /**
     * Nulling before finish keeps onDestroy from adding a cancel after an outcome was already
     * sent.
     */
    public void clearCallbackAndFinish() {
        resultCallback = null;
        finish();
    }

    @Override
    public void onClick(View view) {
        // The close id is resolved by name at runtime and compared with the clicked view; other
        // views are ignored.
        if (RHelper.getId("close") == view.getId()) {
            LogHelper.stat(BizStat.QRCODE_CLICK_CLOSE_LOGIN).a().d();
            if (resultCallback != null) {
                resultCallback.onScanCancel();
            }
            clearCallbackAndFinish();
        }
    }
}
