/*
 * Wraps an ExpandableTextView with a toggle that is either a text label with an optional compound
 * icon or an image, and keeps that toggle in step with the text's expand state. The constructor
 * inflates the child views, registers itself as the text view's measure listener and reads styled
 * attributes whose indices it looks up by name through RHelper. Clicks and measure reports follow
 * one path: applyExpandState or updateViews hands the state to the text view and then redraws the
 * toggle. The text view holds the live state, and the expandState field here is the state sent
 * along with new text.
 */
package cn.dallevan.ui.expand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;

/**
 * Serves as click listener for both toggle views and, through the overridden setOnClickListener,
 * for the text view itself, which is why onClick must handle taps from the text.
 */
public class ExpandableTextLayout extends LinearLayout implements View.OnClickListener, ExpandableTextView.OnMeasureListener {

    /**
     * These values equal ExpandableTextView.STATE_NONE and STATE_EXPAND, so states from either
     * class compare directly.
     */
    public static final int STATE_NONE = 1;
    public static final int STATE_EXPAND = 2;

    /**
     * The constructor builds the image toggle only for 2. updateToggleView uses the text toggle
     * only when this equals STATE_NONE (1) and uses the image toggle for any other value.
     */
    private int toggleMode = STATE_NONE;
    // 1: 图标在折叠/展开文字左侧，其他值: 右侧
    private int togglePosition = 1;

    /**
     * An absent or unknown attribute leaves STATE_UNSET, which lets the text view pick collapse or
     * none at its first measure. setText and setTextWithState pass this value on.
     */
    private int expandState = ExpandableTextView.STATE_UNSET;

    private ExpandableTextView expandTextView;
    private TextView toggleTextView;
    private ImageView toggleImageView;
    private ExpandableTextView.TextExpandListener textExpandListener;

    private LayoutInflater inflater;
    private Context context;

    /**
     * In text mode, 0 means no icon. Each pair is filled only in its own toggleMode branch of the
     * constructor.
     */
    private int collapseIconRes;
    private int expandIconRes;
    private int collapseImageRes;
    private int expandImageRes;

    /**
     * In text mode an absent or empty attribute becomes an empty label. In image mode both stay
     * null and are never read.
     */
    private String expandLabel;
    private String collapseLabel;

    /**
     * Last state reported by onMeasureCalled
     */
    private int lastMeasuredLines = -9999;

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(getContext());
        // Inflation has to come before the findViewById calls, which look up children of the
        // layout inflated into this view.
        inflater.inflate(RHelper.getLayout("fly_expandable_text_layout"), this);
        expandTextView = (ExpandableTextView) findViewById(RHelper.getId("expandableText"));
        toggleTextView = (TextView) findViewById(RHelper.getId("toggleText"));
        toggleImageView = (ImageView)findViewById(RHelper.getId("toggleDrawable"));
        expandTextView.setOnPreDrawListener(this);

        RHelper.StyleableRHelper styleableRHelper = new RHelper.StyleableRHelper(context,
                "expandState",
                "maxLines",
                "displayMaxLines",
                "expandLineSpacingExtra",
                "expandTextColor",
                "expandTextSize",
                "toggleTextDrawablePosition",
                "expandTextClickable",
                "toggleMode",
                "collapseDrawable",
                "toggleDrawable",
                "toggleTextDrawablePadding",
                "noIcon",
                "collapseTextDrawable",
                "toggleTextDrawable",
                "toggleTextColor",
                "toggleText",
                "collapseText",
                "toggleTextSize",
                "toggleTextLayoutGravity",
                "togglePaddingTop",
                "togglePaddingBottom"
        );
        int[] styleables = styleableRHelper.getStyleAttrs();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleables);

        String expandState = typedArray.getString(styleableRHelper.getStyleIndex("expandState"));
        this.expandState = parseExpandState(expandState);

        // With state none the limits stay unset. Example with maxLines 3 and displayMaxLines 5:
        // text of 6 lines is expandable and the first collapse trims it to 3 lines, while text of
        // 4 lines resolves to none and shows all 4.
        if (this.expandState != STATE_NONE) {
            int maxLine = typedArray.getInt(styleableRHelper.getStyleIndex("maxLines"), 3);
            int displayMaxLines = typedArray.getInt(styleableRHelper.getStyleIndex("displayMaxLines"), maxLine);
            expandTextView.setLineLimits(maxLine, displayMaxLines);
            expandTextView.setMaxLines(displayMaxLines);
        }

        int lineSpacingExtra = typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("expandLineSpacingExtra"), 0);

        // A zero extra keeps the text view's own line spacing.
        if (lineSpacingExtra != 0) {
            expandTextView.setLineSpacing(lineSpacingExtra, 1.0f);
        }

        expandTextView.setTextColor(typedArray.getColor(styleableRHelper.getStyleIndex("expandTextColor"), Color.BLACK));
        // The defaults 14 and 12 are raw pixels, because the size is set with the px unit.
        expandTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("expandTextSize"), 14));
        togglePosition = typedArray.getInt(styleableRHelper.getStyleIndex("toggleTextDrawablePosition"), 1);
        boolean clickable = typedArray.getBoolean(styleableRHelper.getStyleIndex("expandTextClickable"), false);

        // setOnClickListener is overridden to forward to the text view, so this makes taps on the
        // text toggle it.
        if (clickable) {
            this.setOnClickListener(this);
        }

        toggleMode = typedArray.getInt(styleableRHelper.getStyleIndex("toggleMode"), 1);

        // Mode 2 uses the image toggle with arrow defaults, and any other mode sets up the text
        // toggle.
        if(toggleMode == 2){
            collapseImageRes = typedArray.getResourceId(styleableRHelper.getStyleIndex("collapseDrawable"),RHelper.getDrawable("icon_arrow_up_s"));
            expandImageRes = typedArray.getResourceId(styleableRHelper.getStyleIndex("toggleDrawable"), RHelper.getDrawable("icon_arrow_down_s"));
            toggleImageView.setOnClickListener(this);
        }else{
            toggleTextView.setCompoundDrawablePadding(typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("toggleTextDrawablePadding"),16));
            boolean noIcon = typedArray.getBoolean(styleableRHelper.getStyleIndex("noIcon"), false);
            // noIcon only changes the defaults to 0, so an explicitly given drawable attribute
            // still applies.
            collapseIconRes = typedArray.getResourceId(styleableRHelper.getStyleIndex("collapseTextDrawable"), noIcon ? 0 : RHelper.getDrawable("bbs_icon_up"));
            expandIconRes = typedArray.getResourceId(styleableRHelper.getStyleIndex("toggleTextDrawable"), noIcon ? 0 : RHelper.getDrawable("bbs_icon_down"));

            toggleTextView.setTextColor(typedArray.getColor(styleableRHelper.getStyleIndex("toggleTextColor"), Color.BLACK));
            expandLabel = typedArray.getString(styleableRHelper.getStyleIndex("toggleText"));
            expandLabel = TextUtils.isEmpty(expandLabel) ? "" : expandLabel;
            collapseLabel = typedArray.getString(styleableRHelper.getStyleIndex("collapseText"));
            collapseLabel = TextUtils.isEmpty(collapseLabel) ? "" : collapseLabel;
            toggleTextView.setText(expandLabel);
            toggleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("toggleTextSize"), 12));
            // The accepted values match Gravity.LEFT (3), RIGHT (5) and CENTER (17). Any other
            // value falls back to left.
            int gravity = typedArray.getInt(styleableRHelper.getStyleIndex("toggleTextLayoutGravity"), 3);
            switch (gravity) {
                case 5:
                    ((LayoutParams) toggleTextView.getLayoutParams()).gravity = Gravity.RIGHT;
                    break;
                case 17:
                    ((LayoutParams) toggleTextView.getLayoutParams()).gravity = Gravity.CENTER;
                    break;
                default:
                    ((LayoutParams) toggleTextView.getLayoutParams()).gravity = Gravity.LEFT;
                    break;
            }
            int paddingTop = typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("togglePaddingTop"), 0);
            int paddingBottom = typedArray.getDimensionPixelSize(styleableRHelper.getStyleIndex("togglePaddingBottom"), 0);
            // Padding is applied only when both sides are nonzero, so a single side given alone is
            // ignored.
            if (paddingTop != 0 && paddingBottom != 0) {
                toggleTextView.setPadding(0, paddingTop, 0, paddingBottom);
            }
            toggleTextView.setOnClickListener(this);
        }

        // The TypedArray must not be read after this point.
        typedArray.recycle();

    }

    public void setMovementMethod(MovementMethod method) {
        expandTextView.setMovementMethod(method);
    }

    public TextView getExpandTextView() {
        return expandTextView;
    }

    /**
     * Same as setTextInternal, but also installs LinkMovementMethod so link spans in the text
     * respond to taps.
     */
    public void setTextWithLinks(CharSequence text,int state, boolean currentState, ExpandableTextView.TextExpandListener listener){
        expandTextView.setTextAndState(text, state, currentState);
        expandTextView.setMovementMethod(LinkMovementMethod.getInstance());
        textExpandListener = listener;
    }

    /**
     * STATE_UNSET makes the text view recompute the state at its next measure, and any other value
     * is used as given. currentState picks expanded over collapsed when it recomputes. The
     * listener replaces any earlier one, null included.
     */
    public void setTextInternal(CharSequence text,int state, boolean currentState, ExpandableTextView.TextExpandListener listener) {
        expandTextView.setTextAndState(text, state, currentState);
        textExpandListener = listener;
    }

    public void setTextWithListener(CharSequence text,int state, ExpandableTextView.TextExpandListener listener) {
        setTextInternal(text,state, false, listener);
    }

    /**
     * Passes a null listener, which clears any listener set before. The same holds for setText.
     */
    public void setTextWithState(CharSequence text, boolean currentState) {
        setTextInternal(text,this.expandState, currentState, null);
    }

    public void setText(CharSequence text){
        setTextInternal(text,this.expandState, false,null);
    }

    public void setTextColor(int color){
        expandTextView.setTextColor(color);
    }

    public void setToggleTextColor(int color){
        toggleTextView.setTextColor(color);
    }

    public void setToggleTextSize(float newSize) {
        toggleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    public void setTextExpandListener(ExpandableTextView.TextExpandListener  listener){
        textExpandListener = listener;
    }

    /**
     * For none, the limits are lifted so the full text shows, because updateViews leaves max lines
     * alone for that state. Every call also notifies the listener.
     */
    public void setExpandState(int state){
        this.expandState = state;
        if (this.expandState == STATE_NONE) {
            expandTextView.setLineLimits(Integer.MAX_VALUE, Integer.MAX_VALUE);
            expandTextView.setMaxLines(Integer.MAX_VALUE);
        }
        applyExpandState(this.expandState);
    }

    /**
     * Caps only the text view's height, not this layout's.
     */
    public void setHeight(int newHeight) {
        expandTextView.setMaxHeight(newHeight);
    }

    public void setEllipsize(TextUtils.TruncateAt location) {
        expandTextView.setEllipsize(location);

    }

    /**
     * Listener and tag calls on this layout are redirected to the text view, so callers attach
     * handlers and tags to the text rather than the container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        expandTextView.setOnLongClickListener(l);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        expandTextView.setOnClickListener(l);
    }

    @Override
    public Object getTag() {
        return expandTextView.getTag();
    }

    @Override
    public void setTag(Object tag) {
        expandTextView.setTag(tag);
    }

    @Override
    public void onClick(View view) {
        // A tap while the text has a selection does not toggle it.
        if (view instanceof ExpandableTextView && ((ExpandableTextView) view).hasSelection()) {
            return;
        }
        int itemExpandState = expandTextView.getExpandState();
        // Nothing toggles before the text view has resolved a state, or when the text fits without
        // a toggle.
        if (itemExpandState == ExpandableTextView.STATE_UNSET || itemExpandState == STATE_NONE) {
            return;
        }
        // Expanded (2) becomes collapsed (3), and collapsed becomes expanded.
        itemExpandState = (itemExpandState == STATE_EXPAND) ? ExpandableTextView.STATE_COLLAPSE : STATE_EXPAND;
        applyExpandState(itemExpandState);

    }

    /**
     * Runs on every measure of the text view. A repeat of the last state is skipped unless it is
     * the first resolution. The first resolution also notifies the listener, while later changes
     * only refresh the views.
     */
    @Override
    public void onMeasureCalled(int state, boolean isInitPreDraw) {
        if (state == lastMeasuredLines && !isInitPreDraw) {
            return;
        }
        lastMeasuredLines = state;
        if (isInitPreDraw) {
            applyExpandState(state);
        } else {
            updateViews(state);
        }
    }

    /**
     * The listener receives this layout as the view, together with the new state.
     */
    private void applyExpandState(int state) {
        int itemExpandState= state;
        updateViews(itemExpandState);
        if (textExpandListener != null) {
            textExpandListener.onExpandChanged(this, state);
        }
    }

    /**
     * A null or unrecognised string yields STATE_UNSET.
     */
    private int parseExpandState(String state) {
        int expandState = ExpandableTextView.STATE_UNSET;
        if ("none".equals(state)) {
            expandState = STATE_NONE;
        } else if ("expand".equals(state)) {
            expandState = STATE_EXPAND;
        } else if ("collapse".equals(state)) {
            expandState = ExpandableTextView.STATE_COLLAPSE;
        }
        return expandState;
    }

    /**
     * The text view goes first, and its max-lines change is posted, before the toggle is redrawn.
     */
    private void updateViews(int expandState) {
        expandTextView.setExpandState(expandState);
        updateToggleView(expandState);
    }

    private void updateToggleView(int expandState) {
        // The toggle is hidden only for state none. Collapsed and even unset states show it.
        boolean hasExpandText = expandState != STATE_NONE;
        int visibility = hasExpandText ? View.VISIBLE : View.GONE;
        if(toggleMode == STATE_NONE){
            toggleTextView.setVisibility(visibility);

            if (visibility == View.GONE) {
                return;
            }
            String itemToggleLabel;
            int itemToggleIcon;

            // 展开状态下显示折叠文字和图标
            if (expandState == ExpandableTextView.STATE_EXPAND) {
                itemToggleLabel = collapseLabel;
                itemToggleIcon = collapseIconRes;
            } else {
                itemToggleLabel = expandLabel;
                itemToggleIcon = expandIconRes;
            }
            toggleTextView.setText(itemToggleLabel);
            // An icon id of 0 leaves any compound drawables already set in place.
            if (itemToggleIcon != 0) {
                if (togglePosition == 1) {
                    toggleTextView.setCompoundDrawablesWithIntrinsicBounds(itemToggleIcon, 0, 0, 0);
                } else {
                    toggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, itemToggleIcon, 0);
                }
            }
        }else{
            toggleImageView.setVisibility(visibility);
            if(visibility == View.GONE){
                return;
            }
            // When expanded, the collapse image shows, and any other state shows the expand image.
            if (expandState == ExpandableTextView.STATE_EXPAND) {
                toggleImageView.setImageResource(collapseImageRes);
            } else {
                toggleImageView.setImageResource(expandImageRes);
            }
        }
    }

    /**
     * Reads the text view's live state, not the expandState field of this class.
     */
    public int getExpandState() {
        return expandTextView.getExpandState();
    }

}
