/*
 * A badge view that draws a red dot, either plain or holding a count, from a RedDotResult holding
 * a count and a display mode. Callers pass data to updateBadge, directly or through setBadge and
 * showBadgeResult. updateBadge skips the redraw when the count and mode match the last data it
 * stored. Otherwise it picks the background, text, text size and padding, tints the background
 * from the skin colour, and shows or hides the view depending on whether the count is positive.
 */
package cn.dallevan.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabWidget;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.widget.BadgeView;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;

@KeepMe
public class FTBadgeView extends BadgeView {
    private static final String TAG = "msg#FTBadgeView";

    /**
     * Last data applied, compared against by updateBadge; starting from EMPTY means data equal to
     * it in count and mode is ignored until something else has been applied.
     */
    private RedDotResult badgeData = RedDotResult.EMPTY;

    public FTBadgeView(Context context) {
        super(context);
        initView(context);
    }

    public FTBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FTBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FTBadgeView(Context context, AttributeSet attrs, int defStyleAttr, View target, int anchorViewId) {
        super(context, attrs, defStyleAttr, target, anchorViewId);
        initView(context);
    }

    public FTBadgeView(Context context, View target) {
        super(context, target);
        initView(context);
    }

    public FTBadgeView(Context context, TabWidget parent, int tabIndex) {
        super(context, parent, tabIndex);
        initView(context);
    }

    private void initView(Context context) {
        // Zero margins place the badge flush against its anchor; every constructor runs this after
        // the base setup.
        setBadgeMargin(0, 0);
    }

    /**
     * Only totalCount and displayMode take part in the comparison; a null argument throws
     * NullPointerException when its fields are read.
     */
    private boolean isSameBadgeData(RedDotResult newData, RedDotResult oldData) {
        return newData.totalCount == oldData.totalCount && newData.displayMode == oldData.displayMode;
    }

    /**
     * Stores the new data before styling, so the next call is compared against it even if a later
     * step throws.
     */
    public void updateBadge(RedDotResult newData) {
        if (isSameBadgeData(newData, badgeData)) {
            return;
        }
        badgeData = newData;
        // The number style needs both the global config flag and a non-zero displayMode; if either
        // is missing, the plain dot style is used.
        boolean numberEnabled = MsgFacade.getInstance().getMsgConfig().isDisplayDotNum();
        int bg;
        String text = null;
        int padding;
        if (numberEnabled && newData.displayMode != 0) {
            bg = RHelper.getDrawable("fly_num_red_point_bg");
            // A zero or negative count leaves text null, so the number style shows an empty badge
            // until the view is hidden below.
            if (newData.totalCount > 0) {
                // Counts are capped for display: 150 becomes "99+", 42 stays "42".
                if (newData.totalCount >= 100) {
                    text = "99+";
                } else {
                    text = String.valueOf(newData.totalCount);
                }
            }
            setText(text);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            padding = DimensionUtils.dpToPx(getContext(), 4);
        } else {
            bg = RHelper.getDrawable("fly_red_point_bg");
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            setText(null);
            padding = DimensionUtils.dpToPx(getContext(), 5);
        }
        // The cast assumes both named drawables are GradientDrawable resources; any other drawable
        // type throws ClassCastException here.
        GradientDrawable shape = (GradientDrawable) getResources().getDrawable(bg);
        if (shape != null) {
            int red = SkinResources.getColor(getContext(), "c_red_point");
            shape.setColor(red);
        }
        DimensionUtils.setBackground(this, shape);
        setPadding(padding, 0, padding, 0);
        // Visibility depends only on the count, not on the style: count 0 hides the badge in
        // either mode.
        if (newData.totalCount > 0) {
            LogHelper.d(TAG, "show badge! mode:" + newData.displayMode + ", count:" + newData.totalCount);
            show(true);
        } else {
            LogHelper.d(TAG, "hide badge!");
            hide(true);
        }
    }

    /**
     * 设置徽章
     *
     * @param numberMode 是否以数字模式显示
     * @param count      徽章数量
     */
    public void setBadge(boolean numberMode, int count) {
        // Maps the flag to displayMode 1 or 0; updateBadge treats any non-zero mode as number
        // mode.
        RedDotResult data = new RedDotResult(count,
                numberMode ? 1 : 0);
        updateBadge(data);
    }

    public RedDotResult getCurrentBadgeData() {
        return badgeData;
    }

    @KeepMe
    public void showBadgeResult(boolean success) {
        // Success shows a plain dot with count 1; failure passes count 0, which hides the badge.
        setBadge(false, success ? 1 : 0);
    }
}
