/*
 * Singleton that starts a scan and handles its outcomes. Creating it installs ScanRequestAdapter
 * on ScanQrCode, and startScan registers this object as the callback and keeps the activity
 * weakly. Failures show a toast and publish event 11 on "scanBusiness", while login success
 * publishes event 10. Order success parses the JSON, reports the role if none is stored, and
 * starts an SDK pay on the UI thread with pcRoleInfo attached. A static receiver relays results of
 * such orders as events 10 and 11.
 */
package cn.dallevan.scan.request;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.ToastUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.pay.order.CreateOrderReq;
import cn.dallevan.scan.base.ScanQrCode;

import java.lang.ref.WeakReference;

public class ScanResultHandler implements ScanQrCode.OnScanCallback {
    /**
     * Matches the literal "pcRoleInfo" used in handlePayOrder and in the receiver checks below.
     */
    public static final String PC_ROLE_INFO_KEY = "pcRoleInfo";
    /**
     * Matches the literal "isFromPc" that setRoleData puts into role params.
     */
    public static final String FROM_PC_KEY = "isFromPc";

    /**
     * Created eagerly, so the request adapter is installed as soon as this class is initialised.
     */
    private static final ScanResultHandler INSTANCE = new ScanResultHandler();
    /**
     * Weak, so a finished activity can be collected. It is null until startScan runs.
     */
    private WeakReference<Activity> activityRef;

    private ScanResultHandler() {
        ScanQrCode.getInstance().setRequestAdapter(new ScanRequestAdapter());
    }


    public static ScanResultHandler getInstance() {
        return INSTANCE;
    }

    public void startScan(Activity activity, SDKParams params) {
        ScanQrCode.getInstance().startScan(activity, params, this);
        this.activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    /**
     * Handles failures both from the adapter's callbacks and from the direct call made when scan
     * login is disabled.
     */
    @Override
    public void onScanFailed(String businessType, int errCode, String errMsg) {
        LogHelper.stat(BizStat.QRCODE_SHOW_SCAN_RESULT).failure().add("errCode",String.valueOf(errCode)).add("errMsg",errMsg).commit();
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtil.show(errMsg);
        }

        EventPublisher.instance().publish(11, "scanBusiness", new Object[]{errCode, errMsg});
        // Only state codes 4001003 and 4001001 trigger a logout, and only while the scanning
        // activity is still alive.
        if (errCode == 4001003 || errCode == 4001001) {
            if (this.getActivity() != null) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The activity is read again when the runnable runs, because it may
                            // have been collected since it was posted.
                            FTGameSdk.logout(ScanResultHandler.this.getActivity(), new SDKParams());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
    }

    @Override
    public void onScanSuccess(String businessType, SDKParams params) {
        LogHelper.stat(BizStat.QRCODE_SHOW_SCAN_RESULT).success().commit();
        if ("auth".equals(businessType)) {
            ToastUtil.show("扫码登录成功");
            EventPublisher.instance().publish(10, "scanBusiness", new Object[]{new SDKParams()});
        } else if ("order".equals(businessType)) {
            this.handlePayOrder(params);
        }

    }

    private void handlePayOrder(SDKParams params) {
        final Activity activity = (Activity)this.activityRef.get();
        if (activity != null) {
            LogHelper.stat(BizStat.QRCODE_SHOW_PAY).success().commit();
            // The raw JSON the adapter stored under "data", defaulting to "{}".
            String original = params.get("data", "{}");
            Pair<SDKParams, RoleInfo> parsed = PayParamsParser.parsePayParams(original);
            final SDKParams payParams = (SDKParams)parsed.first;
            // payParams is null when the JSON failed to parse or had a null order part. That case
            // publishes failure code 1010.
            if (payParams != null) {
                // Report the scanned role first when no role data has been stored yet
                boolean needSetRole = true;
                // A stored role under "ft_role_data" means one was already reported, so the
                // scanned role is not sent again.
                RoleInfo currentRole = (RoleInfo)PersistStore.getOr("ft_role_data", null);
                if (currentRole != null) {
                    needSetRole = false;
                }

                if (needSetRole) {
                    this.setRoleData(activity, (RoleInfo)parsed.second);
                }

                // This key marks the order, so the receiver below recognises its result events and
                // ignores other orders.
                payParams.put("pcRoleInfo", new CreateOrderReq.RoleInfo((RoleInfo)parsed.second));
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FTGameSdk.pay(activity, payParams);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            // A pay call that throws is reported as event 11 with code 1011.
                            EventPublisher.instance().publish(11, "scanBusiness", new Object[]{1011, "下单失败: " + e.getMessage()});
                        }

                    }
                });
            } else {
                EventPublisher.instance().publish(11, "scanBusiness", new Object[]{1010, "下单失败，订单信息错误！"});
            }
        } else {
            EventPublisher.instance().publish(11, "scanBusiness", new Object[]{1010, "下单失败，activity 已经不在！"});
        }

    }

    private void setRoleData(Activity activity, RoleInfo roleInfo) {
        SDKParams params = RoleInfo.toSDKParams(roleInfo);
        // Marks the report as an enter-game event coming from a scanned code.
        params.put("opportunityType", "enterGame");
        params.put("isFromPc", true);

        try {
            FTGameSdk.setRoleData(activity, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    // Forwards results of pay orders that were created from a PC scan
    private static BaseReceiver eventReceiver = new BaseReceiver() {
        @Subscribe(
                event = 10003
        )
        private void onScanPayOrderSuccess(Activity activity, SDKParams data) {
            // Reacts only to order results carrying pcRoleInfo, so orders placed outside a scan
            // are ignored.
            if (data != null && data.contains("pcRoleInfo")) {
                EventPublisher.instance().publish(10, "scanBusiness", new Object[]{new SDKParams()});
                ToastUtil.show("扫码支付下单成功");
            }

        }

        @Subscribe(
                event = 10004
        )
        private void onScanPayOrderFailed(SDKParams data) {
            if (data != null && data.contains("pcRoleInfo")) {
                String reason = data.get("reason", "");
                // Falls back to code 1012 when the failure data has no stateCode.
                int stateCode = data.get("stateCode", Integer.valueOf(1012));
                EventPublisher.instance().publish(11, "scanBusiness", new Object[]{stateCode, reason});
                ToastUtil.show(reason);
            }

        }
    };
}
