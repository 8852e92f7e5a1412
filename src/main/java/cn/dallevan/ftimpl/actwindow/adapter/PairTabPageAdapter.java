/*
 * Feeds a ViewPager with one ActWindowView per ActWindow item. Each page view is created once and
 * cached by position, so a page that is swiped back into range reuses its view. Each time a page
 * is instantiated it is rebound, and only the page whose index equals the highlight's first value
 * receives the highlight group. setPrimaryItem tracks the current page and toggles visibility on
 * the newly shown and previously shown views. releaseViews releases every cached view.
 */
package cn.dallevan.ftimpl.actwindow.adapter;

import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.dallevan.ftimpl.actwindow.bean.ActWindow;
import cn.dallevan.ftimpl.actwindow.widget.ActWindowView;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class PairTabPageAdapter extends PagerAdapter {

    private List<ActWindow> items;
    /**
     * Cache of created page views keyed by position; destroyItem only detaches a view from the
     * container, so the entry stays here for reuse.
     */
    private SparseArray<ActWindowView> pageViews = new SparseArray<>();
    /**
     * -1 means no page has been made primary yet, so the first setPrimaryItem call hides nothing.
     */
    private int currentPosition = -1;
    private Pair<Integer, Integer> highlight;//first tab, second group

    public PairTabPageAdapter(List<ActWindow> items, Pair<Integer, Integer> highlight) {
        this.items = items;
        this.highlight = highlight;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;

    }

    public ActWindow getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ActWindowView view = pageViews.get(position);
        if (view == null) {
            view = new ActWindowView(container.getContext());
            pageViews.put(position, view);
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //高亮只存在于一个tab的一个分组
        if (highlight.first == position) {
            // For highlight (2, 3), page 2 is bound with group 3 and every other page with group
            // 0; the Integer first is unboxed for the comparison.
            view.bindData(items.get(position), highlight.second);
        } else {
            view.bindData(items.get(position), 0);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ActWindow item = items.get(position);
        return item != null ? item.tabTitle : "";
    }

    public void releaseViews() {
        ActWindowView view;
        for (int idx = 0; idx < pageViews.size(); idx++) {
            view = pageViews.valueAt(idx);
            if (view != null) {
                view.release();
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Acts only when the primary page changes, because setPrimaryItem can be called again for
        // the same page; moving from 0 to 1 shows view 1, then hides cached view 0.
        if (currentPosition != position) {
            if (object instanceof ActWindowView) {
                ActWindowView view = (ActWindowView) object;
                view.setVisibleState(true);
            }
            if (currentPosition >= 0) {
                ActWindowView view = pageViews.get(currentPosition);
                if (view != null) {
                    view.setVisibleState(false);
                }
            }
        }
        currentPosition = position;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
