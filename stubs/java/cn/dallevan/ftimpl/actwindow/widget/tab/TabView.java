// Stand-in for the vertical tab library (relocated here as cn.dallevan.ftimpl.actwindow.widget.tab),
// which is not served by Maven Central: the base of a tab's own view.
package cn.dallevan.ftimpl.actwindow.widget.tab;

import android.content.Context;

public abstract class TabView extends TabItem {

    public TabView(Context context) {
        super(context);
    }
}
