/*
 * Builds a centred, title-less dialog that reports a failed reward claim. onCreate inflates the
 * layout and styles its container, title, tip text and button from skin resources. It sizes the
 * window to its content. The tip view is kept in a field for setTips, so setTips needs the dialog
 * to have been created, for example by show(), before it is called.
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
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;

public class RewardFailDialog extends Dialog {

    /**
     * Assigned in initView and used by setTips. It stays null until onCreate has run.
     */
    private TextView tips;

    public RewardFailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Must be called before setContentView below, because the window rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_reward_fail_dialog"), null);

        View rootVew = view.findViewById(RHelper.getId("ll_container"));

        TextView tvTitle = (TextView) view.findViewById(RHelper.getId("tv_title"));
        tips = (TextView) view.findViewById(RHelper.getId("tv_fail_tips"));
        TextView tvBtn = (TextView) view.findViewById(RHelper.getId("tv_btn"));

        // Backgrounds, colours and sizes are looked up in the skin by name after inflation, so
        // they replace whatever the layout sets. Sizes are applied with COMPLEX_UNIT_PX, so
        // getSize's value is taken as raw pixels.
        DimensionUtils.setBackground(rootVew, SkinResources.loadDrawable(getContext(), "act_dialog_fail_bg"));
        DimensionUtils.setBackground(tvBtn, SkinResources.getStateDrawable(getContext(), "act_dialog_btn_normal", "act_dialog_btn_press"));
        tvTitle.setTextColor(SkinResources.getColor(getContext(), "tc_dialog_title_normal"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(getContext(), "ts_dialog_title"));
        tvBtn.setTextColor(SkinResources.getColorStateList(getContext(), "tc_dialog_btn_normal", "tc_dialog_btn_press", "tc_dialog_btn_press"));
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(getContext(), "ts_dialog_btn"));
        tips.setTextColor(SkinResources.getColor(getContext(), "tc_dialog_tips"));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinResources.getSize(getContext(), "ts_dialog_tips"));

        // The button only closes the dialog and reports nothing back to whoever showed it.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);

        Window dialogWindow = getWindow();
        // With a transparent window background, the skin drawable on the container is the only
        // visible frame. WRAP_CONTENT on both axes plus centre gravity makes the dialog as large
        // as its layout and places it mid-screen.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the failure message. It throws if called before onCreate, because tips is still
     * null then.
     */
    public void setTips(String tips) {
        this.tips.setText(tips);
    }
}
