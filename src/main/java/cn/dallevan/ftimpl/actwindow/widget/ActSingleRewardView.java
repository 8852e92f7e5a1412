/*
 * Shows one prize as an icon with a count and, while the user presses it, a floating popup with
 * the prize title and description. initViews must run before bindReward, which happens
 * automatically when the view is inflated from XML because onFinishInflate calls it. bindReward
 * fills the icon and count and installs a touch listener. On press, the popup content is inflated
 * once, cached with a holder of its text views, refilled from the current prize and shown anchored
 * to this view; release or cancel dismisses it.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.bean.Prize;
import cn.dallevan.skin.SkinResources;
import cn.dallevan.ui.PopupHelper;
import cn.dallevan.utils.ImageLoader;

/**
 * 单个奖励的展示View
 */
public class ActSingleRewardView extends FrameLayout {
    private ImageView rewardIcon;
    private TextView countView;
    /**
     * Prize last passed to bindReward; the image callbacks compare against it to drop results that
     * belong to an older prize.
     */
    private Prize rewardData;
    /**
     * Popup from the latest press, kept so that the release event can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Lazily inflated popup content, reused for every press; its tag holds a RewardPopupHolder.
     */
    private View floatView;
    private Drawable floatBackground;

    public ActSingleRewardView(Context context) {
        super(context);
    }

    public ActSingleRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActSingleRewardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 初始化View控件
     */
    public void initViews() {
        rewardIcon = (ImageView) findViewById(RHelper.getId("iv_reward"));
        rewardIcon.setBackgroundColor(SkinResources.getColor(getContext(),"c_native_award_bg"));
        countView = (TextView) findViewById(RHelper.getId("tv_reward_count"));
        floatBackground = SkinResources.loadDrawable(getContext(), "act_float_window_bg");
    }

    public void bindReward(final Prize awardDetail) {
        this.rewardData = awardDetail;
        // awardDetail must be non-null, and its count is shown as plain decimal text, so 5 becomes
        // "5".
        countView.setText(String.valueOf(rewardData.count));
        if (!TextUtils.isEmpty(awardDetail.iconUrl)) {
            ImageLoader.getInstance().loadImage(awardDetail.iconUrl, 100, new ImageLoader.CallBack() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    // Identity check: if bindReward was called again with another prize before
                    // this load finished, the late bitmap is discarded so it cannot overwrite the
                    // newer icon.
                    if (rewardData == awardDetail) {
                        rewardIcon.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailed(String url) {
                    if (rewardData == awardDetail) {
                        rewardIcon.setImageBitmap(null);
                    }
                }
            });
        }else{
            // With no icon URL the image is cleared, so a reused view does not keep showing the
            // previous prize's icon.
            rewardIcon.setImageBitmap(null);
        }
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        View floatContent = getFloatContentView();
                        RewardPopupHolder holder = (RewardPopupHolder) floatContent.getTag();
                        // The text is read from rewardData at press time, so it reflects the
                        // latest bound prize even though the popup view is shared.
                        holder.titleView.setText(rewardData.title);
                        holder.contentView.setText(rewardData.description);
                        popupWindow = PopupHelper.showAnchored(ActSingleRewardView.this, floatContent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        return false;
                    default:
                        return false;
                }
                // Returning true for DOWN and MOVE keeps the gesture coming to this listener, so
                // the later UP or CANCEL can dismiss the popup.
                return true;
            }
        });
    }

    /**
     * On the first call this inflates the popup layout with no parent and applies the skin
     * background, text colors and pixel text sizes. It stores the two text views in a holder tag,
     * so later presses skip findViewById.
     */
    private View getFloatContentView() {
        if (this.floatView == null) {
            int layout = RHelper.getLayout("fly_act_reward_popup");
            this.floatView = LayoutInflater.from(getContext()).inflate(layout, null);
            floatView.setBackgroundDrawable(floatBackground);
            TextView titleView = (TextView) floatView.findViewById(RHelper.getId("float_title"));
            TextView contentView = (TextView) floatView.findViewById(RHelper.getId("float_content"));
            titleView.setTextColor(SkinResources.getColor(getContext(),"tc_float_title"));
            contentView.setTextColor(SkinResources.getColor(getContext(),"tc_float_tips"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,SkinResources.getSize(getContext(),"ts_float_title"));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,SkinResources.getSize(getContext(),"ts_float_tips"));

            RewardPopupHolder holder = new RewardPopupHolder();
            holder.titleView = titleView;
            holder.contentView = contentView;
            this.floatView.setTag(holder);
        }
        return floatView;
    }

    private static class RewardPopupHolder {
        public TextView titleView;
        public TextView contentView;
    }
}
