package cn.dallevan.port;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;

/**
 * The channel plug-in the loader names from assets/dallevan/port.apk ("entry-class"). This
 * channel has no account or pay service of its own, so it leaves them to the SDK (the FT adapter
 * it wraps): login, logout and exit go to it as 20003, 20005 and 20012 (with the activity as
 * "activityMain"), pay as 20014; its results come back here, and init success becomes 20001, a
 * created order is paid through the channel's billing (20008 paid, 20009 not), a failed order 20009.
 */
public class ChannelAdapter extends BaseChannelAdapter {
    private static final String TAG = "ChannelAdapter";

    private final BaseReceiver receiver = new FtResultReceiver();

    public ChannelAdapter(ISdk ftAdapter, IEventPublisher eventPublisher) {
        super(ftAdapter, eventPublisher);
    }

    @Override
    public void login(Activity activity, SDKParams params) {
        publish(20003, new SDKParams(params).put("activityMain", activity));
    }

    @Override
    public void logout(Activity activity, SDKParams params) {
        publish(20005, new SDKParams(params).put("activityMain", activity));
    }

    @Override
    public void exit(Activity activity, SDKParams params) {
        publish(20012, new SDKParams(params).put("activityMain", activity));
    }

    /**
     * The channel offers no extra functions (user centre, forum, float window ...).
     */
    @Override
    public void call(String method, Activity activity, SDKParams params) {
        LogHelper.d(TAG, "channel has no function " + method);
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        return mFTAdapter.lifeCycle();
    }

    @Override
    public void checkProtocol() {
    }

    /**
     * The FT adapter's results this channel answers.
     */
    private class FtResultReceiver extends BaseReceiver {

        @Subscribe(event = 10001)
        private void onFtInitSucc(Activity activity, SDKParams data) {
            mInitState = InitState.INITED;
            publish(20001, data);
        }

        @Subscribe(event = 10002)
        private void onFtInitFailed() {
            mInitState = InitState.NO_INIT;
        }

        @Subscribe(event = 10003)
        private void onFtOrderCreated(Activity activity, SDKParams data) {
            if (ChannelBilling.pay(data.get("dsOrderId", ""))) {
                publish(20008, data);
            } else {
                publish(20009, data.put("payFailedMsg", "order not paid"));
            }
        }

        @Subscribe(event = 10004)
        private void onFtOrderFailed(SDKParams data) {
            publish(20009, data);
        }

        /**
         * A new init started: this plug-in is replaced by the one it loads.
         */
        @Subscribe(event = 20015)
        private void onSdkRestart() {
            detach();
        }
    }
}
