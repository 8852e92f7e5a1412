/*
 * Static helpers for Android views, text, time and files, many of which reach framework internals
 * by reflection and report failure by returning false or null instead of throwing. The
 * text-measuring helpers share one lazily created Paint and TextPaint and reset the text size on
 * each call, so results don't depend on earlier calls. generateID hands out IDs from a counter
 * kept for the whole process. The view-position helpers walk the parent chain and add up each
 * ancestor's offset.
 */
package com.lanvilor.qrcode.common.util.temp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvilor.qrcode.common.util.Should;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

public final class Utilities {

    // View.setOverScrollMode 的取值
    private static final int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;
    /**
     * These values match View's OVER_SCROLL_IF_CONTENT_SCROLLS (1) and OVER_SCROLL_NEVER (2), so
     * they can be passed straight to setOverScrollMode through reflection.
     */
    private static final int OVER_SCROLL_NEVER = 2;
    // View.setSystemUiVisibility 隐藏导航栏的取值
    private static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;

    // 通过反射访问的 EdgeEffect 字段名
    private static final String EDGEGLOW_TOP = "mEdgeGlowTop";
    private static final String EDGEGLOW_BOTTOM = "mEdgeGlowBottom";
    private static final String EDGEGLOW_LEFT = "mEdgeGlowLeft";
    private static final String EDGEGLOW_RIGHT = "mEdgeGlowRight";

    // 通过反射调用的 ScrollBarDrawable 方法名
    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB = "setVerticalThumbDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK = "setVerticalTrackDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB = "setHorizontalThumbDrawable";
    private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK = "setHorizontalTrackDrawable";
    /**
     * Shared public paints: CLEAR wipes the destination pixels it covers and SRC replaces them
     * with the source. Callers must not change their xfermode, because every other user of the
     * paint would be affected.
     */
    public static final Paint clearPaint = new Paint();
    public static final Paint srcPaint = new Paint();

    static {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * 生成递增的 ID, 从 0x60000000 开始
     *
     * @return
     */
    public static int generateID() {

        // Returns the current counter value, then increments it, so the first call gives
        // 0x60000000 and the next gives 0x60000001.
        return id_base++;
    }

    /**
     * Initialized during class initialization, before any call to generateID can run, even though
     * it is declared after the method.
     */
    private static int id_base = 0x60000000;

    /**
     * Created lazily and reused by cutStringForWidth, getStringWidth and getSuitableString; each
     * of them sets the text size before measuring.
     */
    private static Paint paint = null;
    private static TextPaint textPaint = null;

    // 生成 选中/按下/默认 三种状态的颜色
    public static ColorStateList getColorStateList(int colorEmpty, int pressed, int selected) {

        ColorStateList stateList = null;
        try {
            // Order matters: ColorStateList uses the first state spec that matches, so a view that
            // is both selected and pressed shows `selected`. The empty spec matches every state,
            // so it must come last as the default.
            int colors[] = new int[]{selected, pressed, colorEmpty};
            int states[][] = new int[3][];
            states[0] = new int[]{android.R.attr.state_selected};
            states[1] = new int[]{android.R.attr.state_pressed};
            states[2] = new int[]{};
            stateList = new ColorStateList(states, colors);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stateList;
    }

    /**
     * 计算子 view 相对于祖先 view 的位置
     *
     * @param parent
     * @param descendant
     * @param location 输出 [left, top]
     * @return 是否找到祖先 view
     */
    public static boolean getChildLocationRelativeToAncestors(View parent, View descendant, int[] location) {
        // Location is left unchanged when any argument is null.
        if (descendant == null || parent == null || location == null) {
            return false;
        }

        location[0] = descendant.getLeft();
        location[1] = descendant.getTop();
        ViewParent ancestor = descendant.getParent();
        // Adds each ancestor's left/top offset within its own parent; scroll offsets are not
        // subtracted. Example: descendant at (10,20) inside a container at (5,5) inside parent
        // gives (15,25).
        while (ancestor instanceof View && ancestor != parent) {
            View vp = (View) ancestor;
            location[0] += vp.getLeft();
            location[1] += vp.getTop();
            ancestor = vp.getParent();
        }
        // The walk ends without reaching parent when it hits a non-View parent (the view root) or
        // null; then this returns false and location holds partial sums.
        return ancestor == parent;
    }

    /**
     * sp 转像素
     *
     * @param context
     * @param pt
     * @return
     */
    public static float convertSpToPixels(Context context, float pt) {
        // scaledDensity includes the user's font-size setting, so the same sp value grows when
        // system text is enlarged.
        return pt * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * dip 转像素
     *
     * @param context
     * @param dip
     * @return
     */
    public static float convertDipToPixels(Context context, float dip) {
        // The added 0.5 makes a later int cast round to nearest: 10 dip at density 2.75 gives 27.5
        // + 0.5 = 28.0, which casts to 28.
        return dip * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * 按指定字号和最大宽度截断字符串
     *
     * @param str
     * @param textSize
     * @param maxWidth
     * @param where
     * @return
     */
    public static String cutStringForWidth(String str, int textSize, int maxWidth, TextUtils.TruncateAt where) {
        // Both shared paints are created even if the input turns out to be null or empty.
        if (paint == null) {
            paint = new Paint();
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return str;
        }

        if (maxWidth <= 0) {
            return null;
        }

        // textPaint.set copies the whole Paint state, including the size just set, into the
        // TextPaint that ellipsize requires.
        paint.setTextSize(textSize);
        textPaint.set(paint);
        // TextUtils.ellipsize returns the text unchanged if it fits in maxWidth; otherwise it
        // shortens it at `where` and inserts an ellipsis.
        return String.valueOf(TextUtils.ellipsize(str, textPaint, maxWidth, where));
    }

    /**
     * 获取指定字号下字符串的宽度
     *
     * @param textSize
     * @param str
     * @return
     */
    public static int getStringWidth(float textSize, String str) {
        // Written as !(textSize > 0) so that a NaN size also returns 0.
        if (!(textSize > 0) || str == null) {
            return 0;
        }

        if (paint == null) {
            paint = new Paint();
        }
        paint.setTextSize(textSize);
        // The measured float width is truncated, not rounded.
        return (int) paint.measureText(str);
    }

    /**
     * 通过反射调用 setSystemUiVisibility 隐藏导航栏
     */
    public static boolean hideNavigationBar(View view) {
        boolean result = false;
        try {
            // setSystemUiVisibility replaces the whole flag set, so flags set earlier on this view
            // are cleared. Any reflection failure, including a null view, is caught and gives
            // false.
            Method method = View.class.getMethod("setSystemUiVisibility", new Class[] { int.class });
            method.invoke(view, SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean setScrollbarVerticalThumbDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB);
    }

    public static boolean setScrollbarVerticalTrackDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK);
    }

    public static boolean setScrollbarHorizontalThumbDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB);
    }

    public static boolean setScrollbarHorizontalTrackDrawable(View view, Drawable drawable) {
        return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK);
    }

    /**
     * 通过反射替换 view 滚动条的 drawable
     *
     * @param view
     * @param drawable
     * @param methodName ScrollBarDrawable 上要调用的方法名
     * @return 是否设置成功
     */
    public static boolean setScrollbarDrawable(View view, Drawable drawable, String methodName) {
        boolean success = false;
        try {
            Object scrollBarDrawableObject = getScrollBarDrawableObject(view);
            if (scrollBarDrawableObject != null) {
                // getMethod looks only at public methods of the runtime class of the scroll-bar
                // object, so methodName must name a public one-Drawable setter there.
                Method setMethod = scrollBarDrawableObject.getClass().getMethod(methodName,
                        new Class[] { Drawable.class });
                setMethod.invoke(scrollBarDrawableObject, drawable);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static Object getScrollBarDrawableObject(View view) {
        try {
            // View's private mScrollCache is read directly. It is null until the view's scroll
            // bars have been set up, and in that case there is nothing to change.
            Field filedScrollCache = View.class.getDeclaredField("mScrollCache");
            filedScrollCache.setAccessible(true);
            Object objectScrollCache = filedScrollCache.get(view);
            if (objectScrollCache == null) {
                return null;
            }

            // The scroll-bar drawable is held in the cache's `scrollBar` field and looked up on
            // the cache's runtime class.
            Field fieldScrollBarDrawable = objectScrollCache.getClass().getDeclaredField("scrollBar");
            fieldScrollBarDrawable.setAccessible(true);
            return fieldScrollBarDrawable.get(objectScrollCache);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void setCursorDrawableRes(TextView textView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object getCursorDrawableArrayObject(TextView view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }

        try {
            // The cursor drawables are held by the TextView's editor object. A TextView that has
            // no editor gives null.
            Field fieldEditer = TextView.class.getDeclaredField("mEditor");
            fieldEditer.setAccessible(true);
            Object editer = fieldEditer.get(view);
            if (editer == null) {
                return null;
            }

            Field fieldCursorDrawable = editer.getClass().getDeclaredField("mCursorDrawable");
            fieldCursorDrawable.setAccessible(true);
            return fieldCursorDrawable.get(editer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置光标的 drawable
     *
     * @param textView
     * @param drawable
     */
    public static void setCursorDrawable(TextView textView, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        // The cursor array is changed in place: slots 0 and 1 both get the same drawable. An array
        // with fewer than two slots throws inside Array.set, which is caught and logged here.
        try {
            setCursorDrawableRes(textView);
            Object cursorDrawableArrayObject = getCursorDrawableArrayObject(textView);
            if (cursorDrawableArrayObject == null) {
                return;
            }
            // 替换光标的两个 drawable
            Array.set(cursorDrawableArrayObject, 0, drawable);
            Array.set(cursorDrawableArrayObject, 1, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean enableEdgeEffect(View view) {
        // Both edge-effect helpers route through setViewOverScrollMode and report true only if the
        // reflective call succeeded.
        return setViewOverScrollMode(view, OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public static boolean disableEdgeEffect(View view) {
        return setViewOverScrollMode(view, OVER_SCROLL_NEVER);
    }

    private static boolean setViewOverScrollMode(View view, int mode) {
        boolean result = false;
        try {
            // On a null view, invoke throws, and this returns false instead of crashing.
            Method setOverScrollMode = View.class.getMethod("setOverScrollMode", new Class[] {int.class } );
            setOverScrollMode.invoke(view, mode);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 点击 edittext 时全选文字
     *
     * @param context
     * @param editText
     * @return
     */
    public static EditText editViewClickSelectAll(final Context context, EditText editText) {
        return editTextViewClickSelectName(context, editText, true);
    }

    /**
     * 点击 edittext 时选中文字, 可只选中最后一个 '.' 之前的部分
     *
     * @param context
     * @param editText
     * @param selectAll 是否全选
     * @return
     */
    public static EditText editTextViewClickSelectName(final Context context, EditText editText, final boolean selectAll) {

        // The view is made non-focusable first so that the first tap is delivered as a click
        // instead of moving focus. The listener then makes it focusable.
        editText.setFocusable(false);
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The guard makes the selection happen only on the first tap.
                // setFocusableInTouchMode(true) also makes the view focusable, so later taps skip
                // this block and place the cursor normally.
                if (!view.isFocusableInTouchMode()) {
                    view.setFocusableInTouchMode(true);
                    Should.beTrue(view instanceof EditText);
                    EditText editText = (EditText) view;
                    if (selectAll) {
                        editText.selectAll();
                    } else {
                        String text = editText.getText().toString();
                        int index = text.lastIndexOf('.');
                        // Selects up to the last dot: "photo.png" has its last '.' at index 5, so
                        // "photo" is selected. With ".hidden" (index 0) or no dot (-1), nothing is
                        // selected.
                        if (index > 0) {
                            editText.setSelection(0, index);
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // HIDE_IMPLICIT_ONLY makes the toggle hide the keyboard only if it was
                        // shown implicitly; otherwise the toggle shows it.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }
        });

        return editText;
    }

    /**
     * @param origin 原始时间(时间戳)
     * @param oldTimeZone 原始时区
     * @param newTimeZone 新时区
     * @return
     */
    public static long convertTime(long origin, TimeZone oldTimeZone, TimeZone newTimeZone) {
        // Shifts the timestamp by the difference between the two zones' offsets at that instant.
        // Example: old UTC+8 and new UTC moves the value back by 8 hours.
        long timeZoneOffset = getTimeZoneOffset(origin, oldTimeZone, newTimeZone);
        return origin + timeZoneOffset;
    }

    private static long getTimeZoneOffset(long origin, TimeZone oldTimeZone, TimeZone newTimeZone) {
        // Both offsets are taken at the same instant origin, so daylight-saving time is applied as
        // it was in force at that moment in each zone.
        int oldZoneOffset = oldTimeZone.getOffset(origin);
        int newZoneOffset = newTimeZone.getOffset(origin);
        int diffOffset;

        int doubleDiffOffset;
        // In every branch the result comes out as newOffset - oldOffset. Example: old -5h, new +1h
        // takes the else branch: diff = 1h + 5h, result +6h. Example: old +8h, new 0 takes this
        // branch: diff = 0 + 8h, result -8h.
        if (oldZoneOffset >= 0) {
            if (newZoneOffset > 0) {
                newZoneOffset *= -1;
            }
            else {
                newZoneOffset = Math.abs(newZoneOffset);
            }

            diffOffset = newZoneOffset + (oldZoneOffset);
            doubleDiffOffset = diffOffset * -1;
        }
        else{
            if (newZoneOffset <= 0) {
                newZoneOffset = Math.abs(newZoneOffset) * -1;
            }
            else {
                newZoneOffset = newZoneOffset;
            }
            diffOffset = newZoneOffset + Math.abs(oldZoneOffset);
            doubleDiffOffset = diffOffset;
        }
        return doubleDiffOffset;
    }

    /**
     * 获取 view 的累计位置
     *
     * @param view
     * @param location  输出位置
     * @param stopWidth 祖先 view 高度不小于此值时停止累加
     */
    public static void getGlobalLocation(View view, Point location, int stopWidth) {
        // Unlike getChildLocationRelativeToAncestors, each counted ancestor's scroll is also
        // subtracted. The view's own scroll offset is not subtracted.
        location.x = view.getLeft();
        location.y = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View tem = (View) parent;
            // The walk stops before adding the first ancestor whose height is at least stopWidth,
            // so that ancestor's offset is not included.
            if (tem.getHeight() >= stopWidth) {
                break;
            }
            location.x += tem.getLeft();
            location.y += tem.getTop();
            // 扣除父 view 的滚动偏移
            location.x -= tem.getScrollX();
            location.y -= tem.getScrollY();
            parent = tem.getParent();
        }
    }

    /**
     * 用参数依次替换 pattern 中的 [spstr1], [spstr2] ...
     *
     * @param pattern
     * @param args
     * @return
     */
    public static String formatString(String pattern, String... args) {
        if (pattern != null) {
            // Placeholders are 1-based. "[spstr1]" does not match inside "[spstr10]" because of
            // the closing bracket. An argument's text that itself contains a later placeholder is
            // replaced on a later pass.
            for (int i = 0; i < args.length; i++) {
                int index = i + 1;
                // Concatenating with "" turns a null argument into the text "null". Every
                // occurrence of the placeholder is replaced.
                pattern = pattern.replace("[spstr" + index + "]", "" + args[i]);
            }
        }
        return pattern;
    }

    /**
     * 用参数依次替换 pattern 中的 [spstr1], [spstr2] ...
     *
     * @param pattern
     * @param args
     * @return
     */
    public static String formatString(String pattern, int... args) {
        if (pattern != null) {
            for (int i = 0; i < args.length; i++) {
                int index = i + 1;
                pattern = pattern.replace("[spstr" + index + "]", "" + args[i]);
            }
        }
        return pattern;
    }

    /**
     * 打乱字节顺序, 末尾追加步长字符
     *
     * @param src
     * @return
     */
    public static byte[] encodeAccountInfo(byte[] src) {
        // src must not be empty: with length 0, src[len - 1] reads index -1 and throws.
        int len = src.length;
        // 结果比原数组多一个字节
        byte[] dst = new byte[len + 1];
        // 步长由最后一个字节决定
        int v = src[len - 1] % 3 + 2;
        // For a non-negative last byte, v is 2..4. Java's % keeps the sign, so a negative byte
        // with remainder -2 gives v = 0, and i % v then throws ArithmeticException.
        int fIndex = 0; // 从头开始填充
        int eIndex = len - 1; // 从尾开始填充

        // Indices that are multiples of v fill dst from the front and the rest fill it from the
        // back, so the two ends meet after exactly len bytes. Example: 5 bytes whose last byte is
        // 7 give v = 3 and dst = [s3, s0, s1, s2, s4, '3'].
        for (int i = src.length - 1; i >= 0; i--) {
            if (i % v == 0) {
                dst[fIndex++] = src[i];
            } else {
                dst[eIndex--] = src[i];
            }
        }
        // The step is stored as its ASCII digit, so a decoder can read it back from the extra last
        // byte.
        dst[len] = (byte) (v + '0');
        return dst;
    }

    /**
     * 根据 uri 查询本地文件路径
     *
     * @return
     */
    public static String getRealPathFromURI(Context pContext, Uri pUri) {
        String path = "";
        if (pContext != null) {

            // A null result from query is handled by using the URI's own path.
            Cursor cursor = pContext.getContentResolver().query(pUri, null, null, null, null);

            if (cursor == null) {
                path = pUri.getPath();
            } else {
                if (cursor.moveToFirst()) {
                    // The DATA column may be missing, which gives -1; then path stays "". An empty
                    // cursor also gives "".
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (idx >= 0) {
                        path = cursor.getString(idx);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }



    public static boolean sLockWebHorizonScrollTemporary = false;

    /**
     * 临时锁定 web 水平滚动
     */
    public static void lockWebHorizonScrollTemporary(boolean lock) {
        // Only assigns the process-wide flag, so the lock stays in place until this is called
        // again with false.
        sLockWebHorizonScrollTemporary = lock;
    }

    /**
     * 截取适合指定宽度的字符串
     *
     * @return
     */
    public static String getSuitableString(int textSize, String text, int suitableWidth) {
        if (paint == null) {
            paint = new Paint();
        }

        if (paint == null || text == null || text.trim().length() == 0 || suitableWidth <= 0) {
            return "";
        }

        paint.setTextSize(textSize);
        // breakText, measuring forwards, returns how many leading characters fit in suitableWidth.
        // Example: if 4 characters of "abcdefg" fit, this returns "abcd".
        int precision = paint.breakText(text, 0, text.length(), true, suitableWidth, null);
        String suitText = text;
        // When no character fits (0), the whole text is returned, not an empty string.
        if (precision <= 0 || precision > text.length()) {
            // 保留完整字符串
        } else {
            suitText = text.substring(0, precision);
        }
        return suitText;
    }

    public static boolean setEdgeEffectDrawable(ScrollView view, Drawable any, Drawable glow) {
        boolean result = true;

        // &= does not short-circuit, so the second edge is still attempted when the first fails,
        // and the result is true only if both succeed.
        result &= setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_TOP, any, glow);
        result &= setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_BOTTOM, any, glow);
        return result;
    }

    public static boolean setEdgeEffectDrawable(HorizontalScrollView view, Drawable any, Drawable glow) {
        boolean result = true;

        result &= setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_LEFT, any, glow);
        result &= setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_RIGHT, any, glow);
        return result;
    }

    public static boolean setEdgeEffectDrawable(AbsListView view, Drawable any, Drawable glow) {
        boolean result = true;

        result &= setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_TOP, any, glow);
        result &= setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_BOTTOM, any, glow);
        return result;
    }

    private static boolean setEdgeEffectDrawable(View view, Class<?> clazz, String fieldName, Drawable any, Drawable glow) {
        try {
            Field field = null;
            // getDeclaredField does not search superclasses, so clazz must be the class that
            // declares the glow field, not the view's runtime class.
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // If the edge-effect object is null, o.getClass() throws; this is caught below and
            // gives false.
            Object o = field.get(view);
            Class<?> outerClass = o.getClass();

            // mEdge and mGlow are looked up on the edge-effect object's runtime class and
            // overwritten directly. If mEdge is set but mGlow is missing, false is returned while
            // the edge has already been changed.
            Field mEdge = outerClass.getDeclaredField("mEdge");
            mEdge.setAccessible(true);
            mEdge.set(o, any);

            Field mGlow = outerClass.getDeclaredField("mGlow");
            mGlow.setAccessible(true);
            mGlow.set(o, glow);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


}
