/*
 * A TextView that always reports itself as focused. TextView's marquee ellipsizing only scrolls
 * while the view is focused or selected, so this lets text scroll without the view ever taking
 * real input focus.
 */
package cn.dallevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dallevan.base.proguard.KeepMe;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;

@KeepMe
public class FTMarqueeTextView extends TextView {

    private static final String TAG = "msg#FTBadgeView";

    private RedDotResult badgeData = RedDotResult.EMPTY;

    public FTMarqueeTextView(Context context) {
        super(context);
    }

    public FTMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FTMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FTMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns true regardless of actual focus state, so marquee scrolling starts and keeps running
     * while other views hold focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
