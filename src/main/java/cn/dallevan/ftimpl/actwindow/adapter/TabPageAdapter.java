/*
 * Feeds a ViewPager with one page per ActRule, picking the page view class from the rule's type
 * and name. Views are created once per position and cached, and destroyItem only detaches them.
 * Every instantiation rebinds the view with its rule. setPrimaryItem marks the new current page
 * visible and the previous one hidden. setCurrentSelected changes only the current page's
 * visibility, and releaseViews releases every cached view.
 */
package cn.dallevan.ftimpl.actwindow.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.actwindow.widget.ActNoticeView;
import cn.dallevan.ftimpl.actwindow.widget.ActWebView;
import cn.dallevan.ftimpl.actwindow.widget.ActWelfareView;
import cn.dallevan.ftimpl.actwindow.widget.BaseActView;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class TabPageAdapter extends PagerAdapter {

    private List<ActRule> items;
     private SparseArray<BaseActView> pageViews = new SparseArray<>();
    private int currentPosition = -1;

    public TabPageAdapter(List<ActRule> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseActView view = pageViews.get(position);
        ActRule item = items.get(position);
        if (view == null) {
            // The class is chosen once per position. Native with "welfare" in the name gives
            // ActWelfareView, with "notice" ActNoticeView, and any other native ActWelfareView.
            // Webview gives ActWebView, and anything else, including a null item, BaseActView. A
            // native rule named "daily_notice" gives ActNoticeView, and a name containing both
            // words gives ActWelfareView because welfare is checked first.
            if (item != null && "native".equals(item.type)) {
                if (!TextUtils.isEmpty(item.name) && item.name.contains("welfare")) {
                    view = new ActWelfareView(container.getContext());
                } else if (!TextUtils.isEmpty(item.name) && item.name.contains("notice")) {
                    view = new ActNoticeView(container.getContext());
                } else {
                    view = new ActWelfareView(container.getContext());
                }

            } else if (item != null && "webview".equals(item.type)) {
                view = new ActWebView(container.getContext());
            } else {
                view = new BaseActView(container.getContext());
            }

            pageViews.put(position, view);
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setData runs on every instantiation, including reuse of a cached view, so the page
        // reflects the current item.
        view.setData(item);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        ActRule item = items.get(position);
        return item != null ? item.tabTitle : "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Acts only when the primary page changes; going from 0 to 1 marks view 1 visible, then
        // hides cached view 0.
        if (currentPosition != position) {
            if (object instanceof BaseActView) {
                BaseActView view = (BaseActView) object;
                view.setPageVisible(true);
            }
            if (currentPosition >= 0) {
                BaseActView view = pageViews.get(currentPosition);
                if (view != null) {
                    view.setPageVisible(false);
                }
            }
        }
        currentPosition = position;
    }

    public ActRule getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public void releaseViews() {
        BaseActView view;
        for (int idx = 0; idx < pageViews.size(); idx++) {
            view = pageViews.valueAt(idx);
            if (view != null) {
                view.release();
            }
        }
    }

    /**
     * Changes the current page's visibility without changing pages; does nothing before any page
     * has been made primary.
     */
    public void setCurrentSelected(boolean state) {
        if (currentPosition >= 0) {
            BaseActView view = pageViews.get(currentPosition);
            if (view != null) {
                view.setPageVisible(state);
            }
        }
    }
}
