/*
 * Shows the welfare tab: a header with the activity period and an expandable description above a
 * list of reward rules, or else a loading, failed or empty message. setData starts a fetch through
 * ActModel with this view as the AsyncCallback. onSuccess binds the returned ActiveInfo, and
 * onFail shows the failed state, whose message can be tapped to retry. A single state field
 * decides whether the list or the message is visible and whether a further setData call refetches.
 * After binding, the number of awarded rules is pushed to MsgFacade as the red-dot count for the
 * activity's bizId.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallevan.base.utils.AsyncCallback;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.TimeUtil;
import cn.dallevan.ftimpl.actwindow.adapter.RewardListAdapter;
import cn.dallevan.ftimpl.actwindow.model.ActModel;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.actwindow.bean.ActiveInfo;
import cn.dallevan.ftimpl.actwindow.bean.ActiveRule;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;
import cn.dallevan.ui.expand.ExpandableTextLayout;

/**
 *
 *
 * 活动 - 福利Tab
 */
public class ActWelfareView extends BaseActView implements View.OnClickListener, AsyncCallback {
    // 状态参数
    private static final int STATE_NONE = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_CONTENT = 3;
    private static final int STATE_EMPTY = 4;
    private TextView loadingText;
    private TextView timeText;
    private ExpandableTextLayout contentText;
    private ListView listView;
    private RewardListAdapter adapter;
    /**
     * Written only by showState. It stays NONE until the first fetch, so it also records whether a
     * fetch has ever started.
     */
    private int state = STATE_NONE;

    @Override
    public void onSuccess(Object object) {
        // The callback result is cast to ActiveInfo; any other type throws ClassCastException.
        bindActivity((ActiveInfo) object);
    }

    public ActWelfareView(Context context) {
        super(context);
    }

    public ActWelfareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActWelfareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActWelfareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initContent() {
        DimensionUtils.applyDrawable(this, SkinResources.loadDrawable(getContext(),"act_native_content_bg"));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(RHelper.getLayout("fly_act_activity_content_layout"), this);
        View header =  inflater.inflate(RHelper.getLayout("fly_act_activity_content_list_header"),null);
        loadingText = (TextView) findViewById(RHelper.getId("tv_loading"));
        loadingText.setTextColor(SkinResources.getColor(getContext(),"tc_error_title"));
        listView = (ListView) findViewById(RHelper.getId("list_view"));
        timeText = (TextView) header.findViewById(RHelper.getId("tv_time"));
        contentText = (ExpandableTextLayout) header.findViewById(RHelper.getId("tv_content"));
        timeText.setTextColor(SkinResources.getColor(getContext(),"tc_native_time"));
        contentText.setTextColor(SkinResources.getColor(getContext(),"tc_native_content"));
        contentText.setToggleTextColor(SkinResources.getColor(getContext(),"tc_native_content_more"));
        contentText.setToggleTextSize(SkinResources.getSize(getContext(),"ts_native_content"));
        adapter = new RewardListAdapter(getContext());
        listView.setAdapter(adapter);
        // The header holding the time and description is inflated without a parent and becomes the
        // list's first row.
        listView.addHeaderView(header);
    }

    @Override
    public void setData(ActRule rule) {
        super.setData(rule);
        // While the state is LOADING, CONTENT or EMPTY, further setData calls only store the rule,
        // so repeated calls neither refetch nor start a second concurrent fetch.
        if (state == STATE_FAILED || state == STATE_NONE) {
            // 首次或者失败状态都重新加载
            showState(STATE_LOADING);
            // super.setData has just stored the rule, so activeId comes from the rule passed in.
            ActModel.getInstance().fetchAct(data.activeId, this);
        }
    }

    public void bindActivity(ActiveInfo info) {
        RedDotResult redDotResult = new RedDotResult();
        redDotResult.displayMode = 1;
        if (info.isEmpty()) {
            showState(STATE_EMPTY);
            redDotResult.totalCount = 0;
        } else {
            showState(STATE_CONTENT);
            String time = formatPeriod(info.activeBeginTime, info.activeEndTime);
            timeText.setText(time);
            String desc = ("活动内容：" + info.activeDesc);
            contentText.setText(desc);
            // this.data must already be set, which setData ensures before any fetch starts.
            adapter.bindData(this.data.bizId, info.activeId, info.activeRules);
            adapter.notifyDataSetChanged();

            // 统计红点数量
            int count = info.activeRules != null ? info.activeRules.size() : 0;
            for (int i = 0; i < count; i++) {
                if (info.activeRules.get(i).awardStatus == ActiveRule.STATUS_AWARDED) {
                    redDotResult.totalCount += 1;
                }
            }
        }
        // This runs in both branches, so an empty activity resets the red dot for this bizId to 0.
        MsgFacade.getInstance().updateOptRedDotState(this.data.bizId, redDotResult.totalCount);
    }

    @Override
    public void onFail(int code, String message) {
        showState(STATE_FAILED);
    }

    /**
     * Stores the new state, then shows the list only for CONTENT; the other handled states hide it
     * and show loadingText. Only FAILED makes the message clickable. LOADING and EMPTY clear the
     * listener, so a tap cannot start a second fetch while loading or after an empty result. Any
     * other value changes only the field.
     */
    private void showState(int state) {
        this.state = state;
        switch (state) {
            case STATE_FAILED: {
                listView.setVisibility(GONE);
                loadingText.setVisibility(VISIBLE);
                loadingText.setText(RHelper.getString("flysdk_load_failed"));
                loadingText.setOnClickListener(this);
            }
            break;
            case STATE_LOADING: {
                listView.setVisibility(GONE);
                loadingText.setVisibility(VISIBLE);
                loadingText.setText(RHelper.getString("flysdk_loading"));
                loadingText.setOnClickListener(null);
            }
            break;
            case STATE_CONTENT: {
                listView.setVisibility(VISIBLE);
                loadingText.setVisibility(GONE);
            }
            break;
            case STATE_EMPTY: {
                listView.setVisibility(GONE);
                loadingText.setVisibility(VISIBLE);
                loadingText.setText(RHelper.getString("flysdk_load_empty"));
                loadingText.setOnClickListener(null);
            }
            break;
        }
    }

    private String formatPeriod(long begin, long end) {
        // Both ends use the same pattern, and the result is "活动时间：" + begin + " - " + end.
        String beginTime = TimeUtil.formatDate(begin, "yyyy.MM.dd HH:mm:ss");
        String endTime = TimeUtil.formatDate(end, "yyyy.MM.dd HH:mm:ss");
        return "活动时间：" + beginTime + " - " + endTime;
    }

    @Override
    public void onClick(View v) {
        // loadingText is the only view given this listener, and only while the state is FAILED, so
        // a tap here is a retry.
        if (v.getId() == RHelper.getId("tv_loading")) {
            // 加载
            showState(STATE_LOADING);
            ActModel.getInstance().fetchAct(data.activeId, this);
        }
    }
}
