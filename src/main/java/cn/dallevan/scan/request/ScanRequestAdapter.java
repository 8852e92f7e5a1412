/*
 * Sends the two scanned-code requests, login approval and pay-order lookup, as remote tasks. Each
 * reply goes to the scan callback tagged "auth" or "order". Both requests send the stored token
 * with the code's uuid, and the login request also forwards a cpInfo value.
 */
package cn.dallevan.scan.request;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.scan.base.QrCodeInfo;
import cn.dallevan.scan.base.ScanQrCode;
import cn.dallevan.scan.base.adapter.IRequestAdapter;

public class ScanRequestAdapter implements IRequestAdapter {

    @Override
    public void onRequestScanLogin(final QrCodeInfo qrCodeInfo, SDKParams params, final ScanQrCode.OnScanCallback callback){
        // When the login config flag is off, no request is sent, and code 1013 goes straight to
        // the ScanResultHandler singleton rather than to the passed callback.
        if(!SystemConfig.getInstance().getConfigObject(ScanLoginConfig.class).isEnabled()){
            ScanResultHandler.getInstance().onScanFailed("unknown",1013,"此功能尚未开放");
            return;
        }
        LogHelper.stat(BizStat.QRCODE_CALL_LOGIN_API).success().commit();
        RemoteTask<LoginProtocol> task = new RemoteTask<>("account.qrcode.login", LoginProtocol.class, new Task.Callback<LoginProtocol>() {
            @Override
            public void onSuccess(LoginProtocol result) {
                LogHelper.stat(BizStat.QRCODE_RESULT_CALL_LOGIN_API).success().commit();
                if(callback!=null){
                    // Login success carries no data; the handler only shows a toast and publishes
                    // an event.
                    callback.onScanSuccess("auth", null);
                }
            }

            @Override
            public void onFailed(LoginProtocol result) {
                int errCode = result.stateCode();
                String errMsg = result.message();
                LogHelper.stat(BizStat.QRCODE_RESULT_CALL_LOGIN_API).add("code",String.valueOf(errCode)).add("msg",errMsg).failure().commit();
                if(callback!=null){
                    callback.onScanFailed("auth", errCode, errMsg);
                }
            }
        });
        // cpInfo defaults to "" when params is null or lacks the key.
        String cpInfo = params!=null?params.get("cpInfo",""):"";
        // The token is null if none was ever stored, and it is sent that way.
        String token = PersistStore.getOr("ft_token", null);
        SDKParams newParams = new SDKParams();
        newParams.put("cpInfo",cpInfo);
        // qrCodeInfo must be non-null, because its uuid is read unconditionally.
        newParams.put("uuid",qrCodeInfo.uuid);
        newParams.put("token", token);
        // Params must be set before run, because the task is built with only its method name and
        // callback.
        task.setParams(newParams);
        task.run();
    }



    @Override
    public void onRequestScanPay(QrCodeInfo qrCodeInfo, SDKParams params, final ScanQrCode.OnScanCallback callback){
        // Unlike login, the pay lookup has no config check.
        RemoteTask<OrderDetailProtocol> task = new RemoteTask<>("pay.qrcode.queryDetail", OrderDetailProtocol.class, new Task.Callback<OrderDetailProtocol>() {
            @Override
            public void onSuccess(OrderDetailProtocol result) {
                if(callback!=null){
                    SDKParams params = new SDKParams();
                    // The raw reply JSON is handed on under "data", where ScanResultHandler reads
                    // it for PayParamsParser.
                    params.put("data",result.rawJson);
                    callback.onScanSuccess("order",params);
                }
            }

            @Override
            public void onFailed(OrderDetailProtocol result) {
                int errCode = result.stateCode();
                String errMsg = result.message();
                if(callback!=null){
                    callback.onScanFailed("order", errCode, errMsg);
                }
                // The callback runs first. Then only state code 4001195 is logged as a failure
                // under the QRCODE_SAME_ACCOUNT_ID stat, and any other code is logged as a success
                // there.
                if(errCode == 4001195){
                    LogHelper.stat(BizStat.QRCODE_SAME_ACCOUNT_ID).add("code",String.valueOf(errCode)).add("msg",errMsg).failure().commit();
                }else{
                    LogHelper.stat(BizStat.QRCODE_SAME_ACCOUNT_ID).add("code",String.valueOf(errCode)).add("msg",errMsg).success().commit();
                }
            }
        });
        String token = PersistStore.getOr("ft_token", null);
        SDKParams newParams = new SDKParams();
        newParams.put("uuid",qrCodeInfo.uuid);
        newParams.put("token", token);
        task.setParams(newParams);
        task.run();
    }

}
