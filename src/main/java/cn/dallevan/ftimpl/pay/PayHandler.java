/*
 * Sends two asynchronous payment requests, order creation and a YSDK payment notification, and
 * turns each reply into an SDKParams bundle for the listener inherited from BizHandler. Each
 * request wraps the caller's params in a new bundle, adds reply fields to it, and reports through
 * listener.onSuccess or listener.onFailed once the flow ends. Replies with state code 5000000 or
 * 5000003 re-issue the same request with the original params. A retryCount field, shared by both
 * flows, counts these retries and is reset to zero whenever a flow reports. The order-creation
 * success path also attaches a callback URL cached in PersistStore.
 */
package cn.dallevan.ftimpl.pay;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.config.FtUrlConfig;
import cn.dallevan.ftimpl.pay.notify.YsdkNotifyResp;
import cn.dallevan.ftimpl.pay.order.CreateOrderResp;

import java.io.InputStream;

public class PayHandler extends BizHandler {

    private static final String TAG = "Pay";

    /**
     * Shared by createOrder and notifyYsdkPay; it counts retryable failures in the running flow
     * and goes back to zero on every success or final failure.
     */
    private int retryCount = 0;
    /**
     * With 3, a flow makes at most three requests: counts 1 and 2 trigger a retry, and count 3
     * falls through to onFailed.
     */
    private int maxRetry = 3;

    public PayHandler(IEventPublisher eventPublisher,
                      BizHandler.Listener listener) {
        super(eventPublisher, listener);
    }

    @Override
    protected void start(Activity activity, SDKParams params) {
        throw new RuntimeException("未实现");
    }

    /**
     * 创建订单
     */
    public void createOrder(final Activity activity, SDKParams params) {

        RemoteObject remoteObject = RemoteObject.create(
                "pay.order.create", CreateOrderResp.class, params);
        final SDKParams extra = new SDKParams(params);
        remoteObject.requestAsync(new RemoteObject.GetCallback() {

            @Override
            public void done(Object data) {
                handleResponse((CreateOrderResp) data);
            }

            public void handleResponse(CreateOrderResp response) {
                LogHelper.d("pay createOrderID callback");
                if (response.success()) {
                    LogHelper.d("createOrderID success");
                    LogHelper.stat(BizStat.FT_REMOTE_PAY)
                            .code(response.stateCode()).commit();

                    extra.put("dsOrderId", response.getData().getDsOrderId());
                    // Read from PersistStore or, when the cache is empty, from the encrypted
                    // asset; see getCallbackUrl.
                    extra.put("payCallbackURL", getCallbackUrl(activity));

                    // ex is optional in the reply; when present it is passed on as its JSON text.
                    if (response.getData().getEx() != null) {
                        extra.put("ex", response.getData().getEx().toString());
                    }

                    LogHelper.d("call channel create");
                    retryCount = 0;
                    listener.onSuccess(extra);
                } else {
                    LogHelper.d("createOrderID faile");
                    int stateCode = response.stateCode();
                    switch (response.stateCode()) {
                        // -1 is recorded as a network error and reported at once, without retry.
                        case -1: {
                            LogHelper.stat(BizStat.FT_REMOTE_PAY)
                                    .add("reason", response.composeMsg()).netError()
                                    .commit();
                        }
                        break;
                        // 可重试的错误码
                        case 5000000:
                        case 5000003: {
                            LogHelper.stat(BizStat.FT_REMOTE_PAY)
                                    .add("reason", response.composeMsg()).fail()
                                    .code(stateCode).commit();
                            // Example: the first 5000003 makes retryCount 1 and retries; the third
                            // makes it 3, so the check fails and the code below reports failure.
                            retryCount++;
                            if (retryCount < maxRetry) {
                                // The recursive call sends the request again with the original
                                // params; return skips the failure report, so the listener hears
                                // only about the final attempt.
                                createOrder(activity, params);
                                return;
                            }
                        }
                        break;
                        default: {
                            LogHelper.stat(BizStat.FT_REMOTE_PAY)
                                    .add("reason", response.composeMsg()).fail()
                                    .code(stateCode).commit();
                        }
                        break;
                    }

                    // Every failure that is not retried reaches here, so onFailed receives the
                    // message, sub code, description and state code together.
                    extra.put("payFailedMsg", response.composeMsg());
                    extra.put("subCode", response.subCode());
                    extra.put("subMsg", response.desc());
                    extra.put("reason", response.composeMsg());
                    extra.put("stateCode", stateCode);

                    retryCount = 0;
                    listener.onFailed(extra);
                }
            }

        });

    }

    /**
     * 通知后台YSDK支付
     */
    public void notifyYsdkPay(final Activity activity, SDKParams params) {

        RemoteObject remoteObject = RemoteObject.create("pay.notify.pay",
                YsdkNotifyResp.class, params);

        final SDKParams extra = new SDKParams(params);
        remoteObject.requestAsync(new RemoteObject.GetCallback() {

            @Override
            public void done(Object data) {
                handleResponse((YsdkNotifyResp) data);
            }

            public void handleResponse(YsdkNotifyResp response) {
                LogHelper.d("pay YSDK callback");
                if (response.success()) {
                    LogHelper.d("pay YSDK success");
                    LogHelper.stat(BizStat.FT_REMOTE_YSDK_NOTIFY)
                            .code(response.stateCode()).commit();

                    // These are the top-level balance and rate of the reply, 0 when missing as
                    // parsed in YsdkNotifyResp.
                    extra.put("ysdkBlance", response.getData().getBalance());
                    extra.put("ysdkRate", response.getData().getRate());
                    LogHelper.d("call pay YSDK SUCC" + extra);
                    retryCount = 0;
                    listener.onSuccess(extra);
                } else {
                    LogHelper.d("pay YSDK failed");
                    int stateCode = response.stateCode();
                    switch (response.stateCode()) {
                        // Unlike createOrder, -1 here is recorded as a plain failure with its
                        // code, and it is still not retried.
                        case -1: {
                            LogHelper.stat(BizStat.FT_REMOTE_YSDK_NOTIFY)
                                    .add("reason", response.composeMsg()).fail()
                                    .code(response.stateCode()).commit();
                            LogHelper.d("YSDK pay network error");
                        }
                        break;
                        // 可重试的错误码
                        case 5000000:
                        case 5000003: {
                            LogHelper.stat(BizStat.FT_REMOTE_YSDK_NOTIFY)
                                    .add("reason", response.composeMsg()).fail()
                                    .code(response.stateCode()).commit();
                            LogHelper.d("YSDK pay network or system busy,try again:" + retryCount);
                            retryCount++;
                            if (retryCount < maxRetry) {
                                // Same retry loop as createOrder, counted on the same retryCount.
                                notifyYsdkPay(activity, params);
                                return;
                            }
                        }
                        break;
                        default: {
                            LogHelper.stat(BizStat.FT_REMOTE_YSDK_NOTIFY)
                                    .add("reason", response.composeMsg()).fail()
                                    .code(response.stateCode()).commit();
                        }
                        break;
                    }
                    // On this path only the message is added; no sub code or state code is passed
                    // on.
                    extra.put("payFailedMsg", response.composeMsg());
                    extra.put("reason", response.composeMsg());

                    retryCount = 0;
                    listener.onFailed(extra);
                }
            }

        });
    }

    /**
     * 读取CP的回调地址
     * 缓存中没有时，从资源文件解密读取并保存在PersistStore
     */
    private String getCallbackUrl(Activity activity) {
        // A cached value is returned as is; null means nothing has been cached yet.
        String ret = PersistStore
                .getOr("ft_game_callback_url", null);
        if (ret == null) {
            // A null stream leaves ret null, so null is returned and nothing is cached; once
            // decrypted, the URL is stored so later calls skip the asset read.
            InputStream is = new AssetFile(activity, FtUrlConfig.CALLBACK_URL_ASSET)
                    .toInputStream();
            if (is != null) {
                byte[] url = CryptoManager.getInstance().decrypt(
                        StreamUtil.readAndClose(is));
                // Decoded with the platform default charset.
                ret = new String(url);
                PersistStore.put("ft_game_callback_url", ret);
            }
        }
        return ret;
    }

}
