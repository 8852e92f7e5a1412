package cn.dallevan.scan.base.adapter;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.scan.base.QrCodeInfo;
import cn.dallevan.scan.base.ScanQrCode;

/**
 * 扫码请求适配器: sends the remote request for a decoded auth or order code.
 */
public interface IRequestAdapter {

    /**
     * 扫码登录请求
     */
    void onRequestScanLogin(QrCodeInfo qrCodeInfo, SDKParams params, ScanQrCode.OnScanCallback callback);

    /**
     * 扫码支付请求
     */
    void onRequestScanPay(QrCodeInfo qrCodeInfo, SDKParams params, ScanQrCode.OnScanCallback callback);
}
