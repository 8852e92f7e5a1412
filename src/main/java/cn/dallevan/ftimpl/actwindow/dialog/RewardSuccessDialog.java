/*
 * Shows a centred, title-less dialog listing the prizes earned by a successful reward claim.
 * onCreate inflates the layout, applies skin colours, text sizes and backgrounds, and keeps the
 * prize container in a field. showRewards then fills that container with one reward row per prize
 * of the given rule. The container exists only after onCreate, so showRewards must follow show()
 * or create().
 */
package cn.dallevan.ftimpl.actwindow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.bean.ActiveRule;
import cn.dallevan.ftimpl.actwindow.bean.Prize;
import cn.dallevan.ftimpl.actwindow.widget.ActSingleRewardView;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;

public class RewardSuccessDialog extends Dialog {

    /**
     * Holds one reward row per prize. It is set in initView and is null before onCreate.
     */
    private LinearLayout rewardContainer;

    public RewardSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Requested before setContentView, because window features cannot be changed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_reward_success_dialog"), null);

        rewardContainer = (LinearLayout) view.findViewById(RHelper.getId("vg_reward_container"));
        View rootVew = view.findViewById(RHelper.getId("ll_container"));

        TextView tvTitle = (TextView) view.findViewById(RHelper.getId("tv_title"));
        TextView tvBtn = (TextView) view.findViewById(RHelper.getId("tv_btn"));

        // This dialog uses the success background and the light title colour. Its button gets the
        // same skin colours, size and state drawable as the failure dialog's button.
        DimensionUtils.setBackground(rootVew, SkinResources.loadDrawable(getContext(), "act_dialog_success_bg"));
        tvTitle.setTextColor(SkinResources.getColor(getContext(), "tc_dialog_title_light"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(getContext(), "ts_dialog_title"));
        tvBtn.setTextColor(SkinResources.getColorStateList(getContext(), "tc_dialog_btn_normal", "tc_dialog_btn_press", "tc_dialog_btn_press"));
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(getContext(), "ts_dialog_btn"));
        DimensionUtils.setBackground(tvBtn, SkinResources.getStateDrawable(getContext(), "act_dialog_btn_normal", "act_dialog_btn_press"));

        tvBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        setContentView(view);

        Window dialogWindow = getWindow();
        // A transparent background leaves the skin drawable as the visible frame. Wrap-content
        // sizing and centre gravity fit the window to the layout.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the prize list for the given rule. Calling it again replaces the rows instead of
     * appending to them, and a prize count of 0 leaves the container empty.
     */
    public void showRewards(ActiveRule activeRule) {
        rewardContainer.removeAllViews();
        int count = activeRule.getPrizeCount();
        for (int i = 0; i < count; i++) {
            // The reward layout's root must be an ActSingleRewardView, or this cast fails. Because
            // the layout is inflated with a null parent, its root layout params are dropped, and
            // addView gives the row the container's default params.
            ActSingleRewardView rewardView = (ActSingleRewardView) LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_include_single_reward"), null);
            Prize prize = activeRule.getPrize(i);
            // The row is attached to the container before bindReward fills it with the prize.
            rewardContainer.addView(rewardView);
            rewardView.bindReward(prize);
        }
    }
}
