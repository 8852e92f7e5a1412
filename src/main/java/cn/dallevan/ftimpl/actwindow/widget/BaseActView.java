/*
 * Base frame for the activity window's content tabs. Every constructor calls initContent, and
 * subclasses override setData, setPageVisible and release as needed.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.dallevan.ftimpl.actwindow.bean.ActRule;

/**
 *
 *
 * 抽象出来的基本的ActWidget
 */
public class BaseActView extends FrameLayout {
    /**
     * Rule from the last setData call; subclasses that override setData must call super to keep it
     * current.
     */
    protected ActRule data;
    public BaseActView(Context context) {
        super(context);
        // initContent runs inside this constructor, before the subclass's own field initializers,
        // so a subclass field with an explicit initializer is reset after initContent returns.
        initContent();
    }

    public BaseActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent();
    }

    public BaseActView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseActView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContent();
    }

    public void setData(ActRule data) {
        this.data = data;
    }

    /**
     * 子类在此初始化内容
     *
     */
    protected void initContent() {
    }

    /**
     * 设置页面可见性
     *
     * @param visible
     */
    public void setPageVisible(boolean visible) {

    }

    /**
     * 释放资源
     */
    public void release() {
    }
}
