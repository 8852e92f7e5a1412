package com.torbenix.fenvevio.touchspan;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds text from plain and touchable pieces. withUnderLine sets whether the touchable pieces
 * appended after it are underlined; it stays in effect until changed.
 */
public class RichTextBuilder {
    private final Context mContext;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private boolean mUnderLine = false;

    public RichTextBuilder(Context context) {
        this.mContext = context;
    }

    public RichTextBuilder append(CharSequence text) {
        mBuilder.append(text);
        return this;
    }

    public RichTextBuilder withUnderLine(boolean underLine) {
        this.mUnderLine = underLine;
        return this;
    }

    /**
     * The text is drawn in colorRes (a color resource id) and passed to the listener on click.
     * The TextView needs a touch handler (e.g. LinkTouchMovementMethod) for clicks to arrive.
     */
    public RichTextBuilder appendTouchableText(String text, int colorRes, TouchableSpan.OnClickListener listener) {
        int color = mContext.getResources().getColor(colorRes);
        TouchableSpan<String> span = new TouchableSpan<String>(text, color, listener);
        span.setUnderlineEnable(mUnderLine);
        int start = mBuilder.length();
        mBuilder.append(text);
        mBuilder.setSpan(span, start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public Spannable build() {
        return mBuilder;
    }
}
