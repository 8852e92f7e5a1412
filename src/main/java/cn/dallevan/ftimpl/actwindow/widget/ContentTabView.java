/*
 * Implements one tab of the activity window's content area on top of TabView: an inflated layout
 * with a title, a tag image and a container that can carry a red-dot badge. Title and icon styles
 * are stored as TabTitle and TabIcon state and reapplied whenever they change or the checked flag
 * flips. The icon is drawn on the title view rather than in its own view. Badge updates are posted
 * to the view's message queue, and the badge view is created on first use.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.widget.tab.ITabView;
import cn.dallevan.ftimpl.actwindow.widget.tab.TabView;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.ui.FTBadgeView;

/**
 * 活动窗口内容区的Tab项，可展示红点
 */
public class ContentTabView extends TabView {
    private static final String TAG = "ActContentTabView";
    private static final String BADGE_TAG = "msg#" + TAG;

    private TextView titleView;
    private ImageView tagView;
    private ViewGroup itemView;
    private ITabView.TabIcon iconState;
    private ITabView.TabTitle titleState;
    private boolean checked;
    private FTBadgeView badgeView;
    private Context context;

    @Override
    public ITabView setBackground(int id) {
        // The ITabView setters delegate to the update methods, which return this so that calls can
        // chain.
        return updateBackground(id);
    }

    @Override
    public ITabView setIcon(ITabView.TabIcon icon) {
        return updateIcon(icon);
    }

    @Override
    public ITabView setTitle(ITabView.TabTitle title) {
        return updateTitle(title);
    }

    public ContentTabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_content_tab_item"), this);
        titleView = (TextView) findViewById(RHelper.getId("tv_tab"));
        tagView = (ImageView) findViewById(RHelper.getId("iv_tag"));
        itemView = (ViewGroup) findViewById(RHelper.getId("vg_tab_item"));
        applyTitle();
        // At construction both states are still null, so these calls change nothing until
        // updateTitle or updateIcon supplies a state.
        applyIcon();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Padding goes to the title view, not to the tab itself.
        titleView.setPaddingRelative(start, top, end, bottom);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        titleView.setPadding(left, top, right, bottom);
    }

    private void applyTitle() {
        if (titleState != null) {
            // The color follows the checked flag with the same mapping setChecked uses, so both
            // paths agree.
            titleView.setTextColor(isChecked() ? titleState.getNormalColor() : titleState.getSelectedColor());
            titleView.setTextSize(titleState.getTextSize());
            titleView.setText(titleState.getText());
        }
    }

    private void applyIcon() {

        if (iconState == null) {
            return;
        }
        Drawable icon = null;
        if (isChecked()) {
            icon = iconState.getNormalDrawable();
        } else {
            icon = iconState.getSelectedDrawable();
        }
        if (icon != null) {
            // A TabIcon width or height of -1 means the drawable's intrinsic size is used; width
            // 48 and height -1 on a 32x32 drawable give bounds of 48x32.
            icon.setBounds(0, 0, iconState.getWidth() != -1 ? iconState.getWidth() : icon.getIntrinsicWidth(),
                    iconState.getHeight() != -1 ? iconState.getHeight() : icon.getIntrinsicHeight());
        }
        // The icon is applied to titleView through DimensionUtils rather than to a separate
        // ImageView.
        DimensionUtils.applyDrawable(titleView, icon);
    }

    public ContentTabView updateIcon(ITabView.TabIcon icon) {
        // A null argument keeps the stored state but still reapplies it.
        if (icon != null) {
            this.iconState = icon;
        }
        applyIcon();
        return this;
    }

    public ContentTabView updateTitle(ITabView.TabTitle title) {
        if (title != null) {
            this.titleState = title;
        }
        applyTitle();
        return this;
    }

    public ContentTabView updateBackground(int id) {
        // Zero or negative ids clear the background. Positive ids go to
        // super.setBackgroundResource, because this class's own override routes back to
        // updateBackground and would recurse.
        if (id <= 0) {
            setBackground(null);
        } else {
            super.setBackgroundResource(id);
        }
        return this;
    }

    @Override
    public ITabView.TabIcon getIcon() {
        return iconState;
    }

    @Override
    public ITabView.TabTitle getTitle() {
        return titleState;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setBackground(Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            super.setBackground(drawable);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundResource(int id) {
        updateBackground(id);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // setSelected together with refreshDrawableState lets state-list backgrounds on the tab
        // follow the checked flag.
        setSelected(checked);
        refreshDrawableState();
        // 更新文本颜色
        if (titleState != null) {
            titleView.setTextColor(checked ? titleState.getNormalColor() : titleState.getSelectedColor());
        }
        applyIcon();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    @Deprecated
    public ImageView getIconView() {
        // Always null, because the icon lives in titleView's drawables, not in its own view.
        return null;
    }

    /**
     * 展示红点
     * @param as 红点数据
     */
    public void showBadge(final RedDotResult as) {
        // post defers the work to the UI thread's queue, so callers need not be on that thread.
        // The badge is created once, attached to itemView with a 2dp horizontal margin converted
        // to pixels.
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(BADGE_TAG, "showBadgeResult");
                if (badgeView == null) {
                    badgeView = new FTBadgeView(itemView.getContext(), itemView);
                    int px = DimensionUtils.dipToPx(ContentTabView.this.getContext(), 2.0F);
                    badgeView.setBadgeMargin(px, 0);
                }
                badgeView.updateBadge(as);
            }
        });
    }

    public void setTagDrawable(Drawable drawable) {
        tagView.setImageDrawable(drawable);
    }

    public RedDotResult getCurrentBadgeData() {
        // Null until a posted showBadge has run at least once.
        return badgeView != null ? badgeView.getCurrentBadgeData() : null;
    }
}
