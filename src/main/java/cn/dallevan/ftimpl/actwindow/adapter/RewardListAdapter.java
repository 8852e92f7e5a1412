/*
 * Shows one row per ActiveRule: the rule's prizes, its name as tips, and a claim button styled
 * from its award status. Tapping an enabled button guards against double taps, shows a loading
 * task, reports a stat and asks ActModel to claim the award. On success the returned status and
 * name are written back into the rule and the button is restyled. The count of still-claimable
 * rules is then pushed to MsgFacade for the red dot. On failure a fail dialog shows the message;
 * both outcomes report a result stat.
 */
package cn.dallevan.ftimpl.actwindow.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.IStatData;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AsyncCallback;
import cn.dallevan.base.utils.NoDoubleClickUtils;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.bean.ActiveRule;
import cn.dallevan.ftimpl.actwindow.bean.AwardResult;
import cn.dallevan.ftimpl.actwindow.bean.Prize;
import cn.dallevan.ftimpl.actwindow.dialog.RewardFailDialog;
import cn.dallevan.ftimpl.actwindow.dialog.RewardSuccessDialog;
import cn.dallevan.ftimpl.actwindow.model.ActModel;
import cn.dallevan.ftimpl.actwindow.widget.ActSingleRewardView;
import cn.dallevan.ftimpl.init.task.LoadingTask;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;

import java.util.List;

/**
 * 活动领取礼包列表
 *
 */
public class RewardListAdapter extends BaseAdapter {

    private static final String TAG = "act#RewardListAdapter";

    /**
     * Skin drawables and the disabled text colour are loaded once in the constructor and shared by
     * every row.
     */
    private Drawable listBackground, rewardIcon1, rewardIcon2, disableBackground;
    private int disableTextColor;
    private Context context;

    private List<ActiveRule> rewards;
    private int activeId;
    private String bizId;
    private RewardSuccessDialog rewardDialog;
    private RewardFailDialog failDialog;

    public RewardListAdapter(Context context) {
        this.context = context;
        listBackground = SkinResources.loadDrawable(this.context, "act_reward_list_bg");
        rewardIcon1 = SkinResources.loadDrawable(this.context, "act_reward_icon_1");
        rewardIcon2 = SkinResources.loadDrawable(this.context, "act_reward_icon_2");
        disableBackground = SkinResources.loadDrawable(this.context, "act_reward_btn_disable");
        disableTextColor = SkinResources.getColor(this.context, "tc_native_btn_disable");
    }

    /**
     * Only stores the values without refreshing any rows; bizId and activeId are read later by
     * click handlers, stats and the red-dot count.
     */
    public void bindData(String bizId, int activeId, List<ActiveRule> rewards) {
        this.bizId = bizId;
        this.activeId = activeId;
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return rewards != null ? rewards.size() : 0;
    }

    public ActiveRule getReward(int position) {
        return rewards != null ? rewards.get(position) : null;
    }

    @Override
    public Object getItem(int i) {
        return getReward(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Child views are looked up and kept in a ViewHolder only for new rows; recycled rows
        // reuse the holder stored in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(RHelper.getLayout("fly_act_reward_item"), null);
            DimensionUtils.setBackground(view, listBackground);
            ViewHolder holder = new ViewHolder();
            holder.container = (LinearLayout) view.findViewById(RHelper.getId("vg_reward_container"));
            holder.tips = (TextView) view.findViewById(RHelper.getId("tv_tips"));
            holder.button = (TextView) view.findViewById(RHelper.getId("tv_btn"));

            view.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        //样式配置
        holder.tips.setTextColor(SkinResources.getColor(context, "tc_native_tips"));
        holder.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(context, "ts_native_btn"));


        final ActiveRule rule = getReward(position);
        if (rule == null) return view;

        // fillRewardList clears the container first, since a recycled row still holds the previous
        // rule's prize views.
        fillRewardList(rule, holder.container);
        holder.tips.setText(rule.ruleName);
        holder.button.setText(rule.awardName);
        applyButtonState(holder.button, rule.awardStatus, rule.awardName);

        // A new listener is set on every bind, so the click captures this row's rule, position and
        // holder, not those of the row the view was recycled from.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    LogHelper.d(TAG, "1秒内多次点击");
                    return;
                }
                // The loading indicator is dismissed on both the success and the failure path.
                final LoadingTask loading = new LoadingTask(view.getContext());
                loading.run();

                // This stat is marked success before the request; the outcome is reported
                // separately once the callback runs.
                reportStat(BizStat.ACT_WINDOW_RECEIVE, activeId, rule.ruleId, rule.awardId, true);

                ActModel.getInstance().claimAward(activeId, rule.ruleId, rule.awardId, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The callback data is cast to AwardResult, whose status and name replace
                        // the rule's.
                        handleResult((AwardResult) data);
                    }

                    public void handleResult(AwardResult result) {
                        loading.dismiss();
                        // Dialogs are created lazily and reused for later claims in this adapter.
                        if (rewardDialog == null) {
                            rewardDialog = new RewardSuccessDialog(context);
                        }
                        rewardDialog.show();
                        rewardDialog.showRewards(rule);

                        // Writing the new status into the rule keeps it when the row is rebound,
                        // not only on this button.
                        updateButton(holder.button, position, result.awardStatus, result.awardName);

                        // Recounts after the change so the red dot reflects the claim just made.
                        reportClaimableCount();

                        reportStat(BizStat.ACT_WINDOW_RECEIVE_RESULT, activeId, rule.ruleId, rule.awardId, true);
                    }

                    @Override
                    public void onFail(int i, String msg) {
                        loading.dismiss();
                        if (failDialog == null) {
                            failDialog = new RewardFailDialog(context);
                        }
                        failDialog.show();
                        failDialog.setTips(msg);

                        reportStat(BizStat.ACT_WINDOW_RECEIVE_RESULT, activeId, rule.ruleId, rule.awardId, false);
                    }
                });
            }
        });
        return view;
    }

    /**
     * Mutates the stored rule in place, skipping that when the position has no rule, and styles
     * the given button in either case.
     */
    public void updateButton(TextView button, int position, int newStatus, String newTips) {
        ActiveRule rule = getReward(position);
        if (rule != null) {
            rule.awardStatus = newStatus;
            rule.awardName = newTips;
        }
        applyButtonState(button, newStatus, newTips);
    }

    /**
     * Counts rules whose status is STATUS_AWARDED, the same status that enables the claim button;
     * statuses [AWARDED, other, AWARDED] give 2, which is sent with bizId.
     */
    public void reportClaimableCount() {
        int size = getCount();
        int count = 0;
        ActiveRule rule;
        for (int idx = 0; idx < size; idx++) {
            rule = getReward(idx);
            if (rule != null && rule.awardStatus == ActiveRule.STATUS_AWARDED) {
                count++;
            }
        }

        MsgFacade.getInstance().updateOptRedDotState(bizId, count);
    }

    /**
     * Attaches bizId and the three ids as string extras, marks success or failure, then reports.
     */
    private void reportStat(IStatData statData, int activityId, int ruleId, long awardId, boolean success) {
        LogHelper.StatBuilder builder = LogHelper.stat(statData)
                .addExtra("actBizId", bizId)
                .addExtra("activeId", String.valueOf(activityId))
                .addExtra("ruleId", String.valueOf(ruleId))
                .addExtra("awardId", String.valueOf(awardId));
        //success
        if (success) {
            builder.markSuccess();
        } else {
            builder.markFail();
        }
        builder.reportStat();
    }

    private void applyButtonState(TextView btnView, int btnState, String tips) {
        // Only STATUS_AWARDED enables the button with pressed-state background and text colours;
        // any other status uses the preloaded disabled drawable and colour. The text is set last
        // in both cases.
        boolean enable = btnState == ActiveRule.STATUS_AWARDED;
        btnView.setEnabled(enable);
        if (enable) {
            DimensionUtils.setBackground(btnView, SkinResources.getStateDrawable2(context, "act_reward_btn_normal", "act_reward_btn_press"));
            btnView.setTextColor(SkinResources.getColorStateList(context, "tc_native_btn_normal", "tc_native_btn_press", "tc_native_btn_press"));
        } else {
            btnView.setTextColor(disableTextColor);
            DimensionUtils.setBackground(btnView, disableBackground);
        }
        btnView.setText(tips);
    }

    private void fillRewardList(final ActiveRule reward, LinearLayout vg_reward_list) {
        vg_reward_list.removeAllViews();
        int rewardCount = reward.getPrizeCount();
        for (int idx = 0; idx < rewardCount; idx++) {
            // One ActSingleRewardView is inflated per prize up to getPrizeCount; each is added to
            // the container before bindReward fills it.
            ActSingleRewardView singleView = (ActSingleRewardView) LayoutInflater.from(context).inflate(RHelper.getLayout("fly_act_include_single_reward"), null);
            final Prize rewardItem = reward.getPrize(idx);

            vg_reward_list.addView(singleView);
            singleView.bindReward(rewardItem);
        }
    }

    /**
     * Holds a row's child views; stored as the row view's tag.
     */
    private static class ViewHolder {
        public LinearLayout container;
        public TextView tips;
        public TextView button;
    }


}
