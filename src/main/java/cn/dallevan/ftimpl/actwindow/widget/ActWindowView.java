/*
 * Shows a window of activity pages as a vertical tab strip beside a ViewPager, with tag icons and
 * red-dot badges on the tabs. Construction inflates the layout and registers the view as a red-dot
 * listener with MsgFacade. bindData then builds the adapter, one tab per ActRule and the
 * tab-to-page link, and it fetches each tab's badge asynchronously. Page selection, badge
 * refreshes and setVisibleState share the visible flag: only while it is true does showing a page
 * consume that page's prompt red-dot state.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.actwindow.adapter.TabPageAdapter;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.actwindow.bean.ActWindow;
import cn.dallevan.ftimpl.actwindow.widget.tab.ITabView;
import cn.dallevan.ftimpl.actwindow.widget.tab.TabItem;
import cn.dallevan.ftimpl.actwindow.widget.tab.VerticalTabLayout;
import android.support.v4.view.ViewPager;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotNotifier;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;
import cn.dallevan.skin.SkinResources;

import java.util.List;

/**
 * 活动窗口view
 */
public class ActWindowView extends FrameLayout implements ViewPager.OnPageChangeListener, RedDotNotifier.RedDotNumChangeListener {

    private static final String msgLogTag = "msg#ActWindow";
    private static final String actLogTag = "act#ActWindow";
    private ViewPager viewPager;
    private VerticalTabLayout tabLayout;
    /**
     * Set only by setVisibleState; it gates every call to consumePromptRedDotState, so while the
     * window is hidden no red dot is consumed.
     */
    private boolean visible;
    /**
     * Cleared by the first onPageSelected; after that, a rebind keeps the pager's current page
     * instead of jumping to the default index.
     */
    private boolean initialSelect = true;
    private TabPageAdapter adapter;


    /**
     * Each constructor ends in initViews, so every creation path builds the children and registers
     * for red-dot changes, which release undoes.
     */
    public ActWindowView(Context context) {
        super(context);
        initViews();
    }

    public ActWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActWindowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){ //fly_act_window_layout
        // Passing this as the root attaches the inflated views directly under this FrameLayout, so
        // the lookups below find them by resource name.
        LayoutInflater.from(getContext()).inflate(RHelper.getLayout("fly_act_window_layout"), this);
        tabLayout = findViewById(RHelper.getId("tab_layout"));
        viewPager = findViewById(RHelper.getId("view_pager"));
        LogHelper.d(msgLogTag, "init and registerForRedDotNumChanged:"+this);
        MsgFacade.getInstance().registerRedDotListener(this);
    }

    /**
     * 绑定数据
     */
    public void bindData(final ActWindow window, int defaultSelectIndex) {
        if (window != null) {
            adapter = new TabPageAdapter(window.items);
            viewPager.setAdapter(adapter);
            // read once: selecting a page below may clear the flag
            boolean selectDefault = initialSelect;
            if(selectDefault) {
                viewPager.setCurrentItem(defaultSelectIndex);
            }
            // Removing first stops a repeated bindData from registering this listener twice;
            // because it is added after setCurrentItem, that call is not delivered through this
            // registration.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
            if(adapter.getCount() > 0) {
                // Posted so onPageSelected runs once for the pager's current page after binding,
                // which clears initialSelect and consumes that page's prompt state if visible;
                // skipped for an empty window.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        onPageSelected(viewPager.getCurrentItem());
                    }
                });
            }
            tabLayout.removeAllTabs();
            tabLayout.refresh();
            // The skin's ts_tab size is treated as dp and converted to pixels before it reaches
            // the tab titles.
            int textSize = DimensionUtils.dpToPx(getContext(), SkinResources.getSize(getContext(),
                    "ts_tab"));
            int normalColor = SkinResources.getColor(getContext(),
                    "tc_tab_normal");
            int selectColor = SkinResources.getColor(getContext(),
                    "tc_tab_select");

            for (int index = 0; index < adapter.getCount(); index++) {
                final ContentTabView tabView = new ContentTabView(getContext())
                        .updateTitle(
                                new ITabView.TabTitle.TabTitleBuilder()
                                        .setText(adapter.getPageTitle(index).toString())
                                        .setColors(normalColor, selectColor)
                                        .setTextSize(textSize)
                                        .build()
                        )
                        .updateIcon(
                                new ITabView.TabIcon.TabIconBuilder()
                                        .setDrawables(
                                                SkinResources.loadDrawable(getContext(), "act_tab_select")
                                                , SkinResources.loadDrawable(getContext(), "act_tab_normal"))
                                        .build()
                        );
                tabLayout.addTab(tabView);
                ActRule rule = window.items.get(index);
                String type = "";
                // Maps tagType 1 to 4 onto a tag drawable name; any other value leaves no name, so
                // the else branch gives the tab no tag.
                switch (rule.tagType) {
                    case 1:
                        type = "act_recent_icon";
                        break;
                    case 2:
                        type = "act_limit_icon";
                        break;
                    case 3:
                        type = "act_free_icon";
                        break;
                    case 4:
                        type = "act_host_icon";
                        break;
                }
                if (!TextUtils.isEmpty(type)) {
                    Drawable tagDrawable = SkinResources.loadDrawable(getContext(), type);
                    tabView.setTagDrawable(tagDrawable);
                } else {
                    tabView.setTagDrawable(null);
                }

                // Badge counts arrive asynchronously per bizId; the callback captures this tab's
                // view, so a late result still lands on the tab it was requested for.
                MsgFacade.getInstance().getRedDotNumForChild(rule.bizId,
                        new AsyncResult(){

                            @Override
                            public void returnResult(Object response) {
                                updateBadge((RedDotResult) response);
                            }

                            public void updateBadge(RedDotResult response) {
                                tabView.showBadge(response);
                            }
                        }
                );
            }
            // Skipped after the first selection so a rebind doesn't move the highlighted tab away
            // from the page the pager kept.
            if(selectDefault) {
                tabLayout.setTabSelected(defaultSelectIndex);
            }
            tabLayout.setOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabItem tab, int position) {
                    // Keeps the pager in step with the tab; the stat logs redPoint "1" when the
                    // tapped tab's badge total is above zero, e.g. a badge of 3 logs "1", no badge
                    // data logs "0".
                    viewPager.setCurrentItem(position);
                    ContentTabView tabView = (ContentTabView) tab;
                    RedDotResult badgeData = tabView.getCurrentBadgeData();

                    boolean hasRedDot = badgeData != null && badgeData.totalCount > 0;
                    ActRule act = window.items.get(position);
                    LogHelper.stat(BizStat.ACT_WINDOW_LEFT_TAB).add("redPoint", hasRedDot ? "1" : "0").add("name", act.bizId).commit();
                }

                @Override
                public void onTabReselected(TabItem tab, int position) {

                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's adapter, not the field; the prompt state is consumed only while
        // visible, so selecting a page while hidden leaves its red dot in place.
        initialSelect = false;
        TabPageAdapter adapter = (TabPageAdapter) viewPager.getAdapter();
        ActRule act = adapter.getItem(position);
        if(act != null && this.visible) {
            MsgFacade.getInstance().consumePromptRedDotState(act.bizId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Undoes the registration made in initViews; without it MsgFacade keeps this view and keeps
     * sending it red-dot changes.
     */
    public void release() {
        if(adapter != null) {
            adapter.releaseViews();
        }
        MsgFacade.getInstance().unregisterRedDotListener(this);
    }

    @Override
    public void onRedDotNumChanged(boolean updateAll, List<String> bizIds) {
        LogHelper.d(msgLogTag, "receive onRedDotNumChanged, bizIdList:" + (bizIds != null ? bizIds.size() : 0) + ", alwaysUpdate:" + updateAll);
        int count = tabLayout.getTabCount();
        for(int index = 0; index < count; index ++) {
            TabPageAdapter adapter = (TabPageAdapter) viewPager.getAdapter();
            final ActRule act = adapter.getItem(index);
            if(act != null && !TextUtils.isEmpty(act.bizId)) {
                if(updateAll) {
                    updateRedDot(index, act.bizId);
                } else if(bizIds != null) {
                    for(String id : bizIds) {
                        if(id.equals(act.bizId)) {
                            updateRedDot(index, act.bizId);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the current count for one tab and applies it when the result arrives; the tab is
     * looked up by index at that moment.
     */
    private void updateRedDot(final int index, final String bidId) {
        LogHelper.d(msgLogTag, "onRedDotNumChanged, getRedDotNumOnChildForAct:" + bidId);
        MsgFacade.getInstance().getRedDotNumForChild(bidId, new AsyncResult() {
            @Override
            public void returnResult(Object response) {
                updateBadgeCount((RedDotResult) response);
            }
            public void updateBadgeCount(RedDotResult response) {
                ContentTabView tabView = (ContentTabView) tabLayout.getTab(index);
                LogHelper.d(msgLogTag, "onRedDotNumChanged, getRedDotNumOnChildForAct returnResult count:" + response.totalCount + ", mode:"+ response.displayMode + ", tabView:"+tabView);
                // When the user is already on this page (visible, current item, displayMode 0,
                // count above zero) the prompt is consumed instead of drawn; every other result,
                // including a zero count, goes to the badge.
                if(visible && viewPager.getCurrentItem() == index && response.displayMode == 0 && response.totalCount > 0) {
                    MsgFacade.getInstance().consumePromptRedDotState(bidId);
                } else {
                    tabView.showBadge(response);
                }
            }
        });
    }

    /**
     * Called as the window is shown or hidden; becoming visible consumes the current page's prompt
     * state, covering a page selected while hidden.
     */
    public void setVisibleState(boolean visible) {
        this.visible = visible;
        if(adapter != null) {
            adapter.setCurrentSelected(visible);
        }
        TabPageAdapter adapter = (TabPageAdapter) viewPager.getAdapter();
        final ActRule act = adapter != null ? adapter.getItem(viewPager.getCurrentItem()) : null;
        if(act != null && this.visible) {
            MsgFacade.getInstance().consumePromptRedDotState(act.bizId);
        }
    }
}
