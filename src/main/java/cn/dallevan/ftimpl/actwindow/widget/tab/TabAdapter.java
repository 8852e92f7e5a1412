/*
 * Supplies a tab count and, per position, a tab's title, icon and background.
 */
package cn.dallevan.ftimpl.actwindow.widget.tab;

public interface TabAdapter {

    int getCount();

    /**
     * 获取标题配置
     */
    ITabView.TabTitle getTitle(int position);

    /**
     * 获取图标配置
     */
    ITabView.TabIcon getIcon(int position);

    int getBackground(int position);
}
