// Stand-in for the vertical tab library (relocated here as cn.dallevan.ftimpl.actwindow.widget.tab),
// which is not served by Maven Central: tabs stacked top to bottom; tapping one selects it (checks
// it, unchecks the others) and tells the listener.
package cn.dallevan.ftimpl.actwindow.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stacks TabItems in a vertical LinearLayout inside the scroll view. A tap checks only the tapped
 * tab and records its index, then reports onTabSelected, or onTabReselected when that index was
 * already selected; setTabSelected on its own notifies no listener.
 */
public class VerticalTabLayout extends ScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(TabItem tab, int position);

        void onTabReselected(TabItem tab, int position);
    }

    private final LinearLayout tabs;
    private OnTabSelectedListener listener;
    private int selected = -1;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.VERTICAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addTab(final TabItem tab) {
        tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tabs.indexOfChild(tab);
                boolean again = position == selected;
                setTabSelected(position);
                if (listener != null) {
                    if (again) {
                        listener.onTabReselected(tab, position);
                    } else {
                        listener.onTabSelected(tab, position);
                    }
                }
            }
        });
    }

    public TabItem getTab(int position) {
        return (TabItem) tabs.getChildAt(position);
    }

    public int getTabCount() {
        return tabs.getChildCount();
    }

    public void removeAllTabs() {
        tabs.removeAllViews();
        selected = -1;
    }

    /**
     * Lays the tabs out again.
     */
    public void refresh() {
        tabs.requestLayout();
    }

    public void setTabSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            getTab(i).setChecked(i == position);
        }
        selected = position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
