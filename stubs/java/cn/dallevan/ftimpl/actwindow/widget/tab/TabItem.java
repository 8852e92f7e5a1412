// Stand-in for the vertical tab library (relocated here as cn.dallevan.ftimpl.actwindow.widget.tab),
// which is not served by Maven Central: the tab a VerticalTabLayout holds, checked while selected.
package cn.dallevan.ftimpl.actwindow.widget.tab;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class TabItem extends FrameLayout implements ITabView, Checkable {

    public TabItem(Context context) {
        super(context);
    }

    @Override
    public android.view.View getTabView() {
        return this;
    }

    public abstract TextView getTitleView();

    public abstract ImageView getIconView();
}
