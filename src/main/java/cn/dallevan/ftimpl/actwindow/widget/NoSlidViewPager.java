/*
 * A ViewPager that, on each DOWN and MOVE event, asks its parent not to intercept touch events, so
 * an enclosing scrollable container cannot take over the gesture. The events are then handled by
 * ViewPager as usual.
 */
package cn.dallevan.ftimpl.actwindow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class NoSlidViewPager extends ViewPager {

    public NoSlidViewPager(Context context) {
        super(context);
    }



    public NoSlidViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int touchStartX = -1;
    int touchStartY = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
