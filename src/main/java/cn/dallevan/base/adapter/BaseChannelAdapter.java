/*
 * Channel adapter base that guards initialization with a three-state flag and hands the actual
 * work to a wrapped ISdk. init ignores calls while an init is running, publishes event 20001 when
 * already initialized, and otherwise marks itself initializing before doInit; a failure resets the
 * flag, publishes 20002 with the error text and reports code 7104.
 */
package cn.dallevan.base.adapter;

import android.app.Activity;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.stat.init.InitStat;

public abstract class BaseChannelAdapter extends BaseAdapter implements ISdk {
    protected ISdk mFTAdapter;
    protected InitState mInitState;

    public BaseChannelAdapter(ISdk iFT, IEventPublisher eventPublisher) {
        super(eventPublisher);
        this.mInitState = InitState.NO_INIT;
        this.mFTAdapter = iFT;
    }

    @Override
    public void init(Activity act, SDKParams params) {
        // A null params is replaced by an empty SDKParams, so doInit never receives null.
        if (params == null) {
            params = new SDKParams();
        }
        switch (mInitState) {
            case INITING: {
                return;
            }
            case INITED: {
                publish(20001);
                return;
            }
            case NO_INIT:
                break;
            default:
                throw new IllegalStateException("Unkown state:" + mInitState);
        }

        try {
            // The state is set before doInit, so a reentrant call returns early. It returns to
            // NO_INIT after an exception.
            mInitState = InitState.INITING;
            this.doInit(act, params);
        } catch (Exception e) {
            mInitState = InitState.NO_INIT;
            this.publish(20002, e.toString());
            LogHelper.e("BaseChannelAdapter", "初始化时出现问题:" + e.getMessage());
            InitStat.reportResult(false, 7104, "初始化时出现问题:" + e.getMessage());
        }
    }

    protected void doInit(Activity act, SDKParams params) {
        if (this.mFTAdapter != null) {
            this.mFTAdapter.init(act, params);
        } else {
            // With no wrapped adapter this reports code 7103 but throws nothing, so init leaves
            // the state at INITING.
            InitStat.reportResult(false, 7103, "doInit channel adapter is null!");
        }
    }

    @Override
    public void pay(Activity act, SDKParams params) {
        // Does not call the wrapped adapter; it publishes event 20014 with the value returned
        // after putting the activity under "activityMain".
        this.publish(20014, params.put("activityMain", act));
    }

    @Override
    public void setRoleData(Activity activity, final SDKParams params) {
        if ((this.mFTAdapter != null)) {
            this.mFTAdapter.setRoleData(activity, params);
        }
    }

    public boolean isInitSuccess() {
        if (InitState.INITED.equals(this.mInitState)) {
            return true;
        }
        return false;
    }
}
