package cn.dallevan.scan.base;

import android.app.Activity;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.scan.base.adapter.IRequestAdapter;

/**
 * 扫一扫功能
 */
public class ScanQrCode {

    //sdk的暴露引擎单例
    private static final ScanQrCode instance = new ScanQrCode();

    //请求适配器
    private IRequestAdapter requestAdapter;

    /**
     * Private so that the eagerly created static instance stays the only one.
     */
    private ScanQrCode() {
    }

    public static ScanQrCode getInstance() {
        return instance;
    }

    /**
     * 设置扫码请求的处理适配器
     * @param requestAdapter 处理扫码登录和扫码支付请求的适配器
     */
    public void setRequestAdapter(IRequestAdapter requestAdapter) {
        // Set this before startScan: a decoded auth or order code with no adapter set is dropped,
        // and the caller's callback never fires.
        this.requestAdapter = requestAdapter;
    }

    /**
     * 开始扫一扫功能
     *
     * @param param    传入参数
     * @param callback 扫描结果回调
     */
    public void startScan(Activity activity,SDKParams param, OnScanCallback callback) {
        // Any error, cancel or decode failure comes back through onScanFailed on callback.
        ScanQrCodeEngine.scan(activity,param, callback);
    }

    public IRequestAdapter getRequestAdapter() {
        return requestAdapter;
    }

    //扫描回调
    public interface OnScanCallback {

        /**
         * 扫描成功回调
         *
         * @param type   类型
         * @param result 结果
         */
        void onScanSuccess(String type, SDKParams result);

        /**
         * 扫描失败回调
         *
         * @param type    类型
         * @param errCode 错误码
         * @param errMsg  错误信息,可直接提示
         */
        void onScanFailed(String type, int errCode, String errMsg);
    }
}
