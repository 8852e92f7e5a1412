/*
 * Serves skin colors, sizes and images from the app's assets. skin/skin.json holds "colors" and
 * "sizes" arrays of objects keyed by name, and images live under skin/img/. The JSON is parsed
 * once into static skinJson, either ahead of time by preload on an IO task or synchronously by the
 * first getColor or getSize that finds it null. Looked-up colors and sizes go into static maps,
 * and decoded bitmaps into a map of weak references. The getColorStateList and getStateDrawable
 * overloads build state lists from those lookups, checking selected first and the empty default
 * state last.
 */
package cn.dallevan.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.scan.qrcode.core.util.DimensionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinResources {
    private static final String SKIN_JSON_PATH = "skin/skin.json";
    private static final String SKIN_IMG_DIR = "skin/img/";

    private static final String COLORS_KEY = "colors";
    private static final String SIZES_KEY = "sizes";
    private static final String PNG_SUFFIX = ".png";



    /**
     * Stays null until a load succeeds; a failed read leaves it null, so the next lookup tries
     * loading again.
     */
    private static JSONObject skinJson;
    /**
     * Hits only are stored: colorCache holds parsed color ints and sizeCache holds converted pixel
     * sizes, so a missing name rescans the JSON on every call.
     */
    private static HashMap<String, Integer> colorCache = new HashMap<>();
    private static HashMap<String, Integer> sizeCache = new HashMap<>();

    /**
     * Starts a background load only when nothing is parsed yet and no load is running.
     */
    public static void preload(final Context context) {
        if (skinJson == null && !loading) {
            preloadAsync(context);
        }
    }

    /**
     * True only while loadSkin is reading; preload checks it to avoid starting a second load.
     */
    private static boolean loading;

    /**
     * Runs on the caller's thread; getColor and getSize call it directly when skinJson is still
     * null.
     */
    private static void loadSkin(Context context) {
        loading = true;
        skinJson = readSkinJson(context, SKIN_JSON_PATH);
        loading = false;
    }

    /**
     * Does no checks itself, so calling it directly can read the file again.
     */
    public static void preloadAsync(final Context context) {
        TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.IO) {
            @Override
            public void run() {
                loadSkin(context);
            }
        });
    }

    /**
     * Lines are joined without their line breaks, which JSON treats as whitespace. Closing the
     * readers also closes the asset stream. Any read or parse error returns null.
     */
    private static JSONObject readSkinJson(Context context, String jsonPath) {
        try {
            InputStream is = context.getAssets().open(jsonPath);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            br.close();
            isr.close();

            return new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: {"colors":[{"title":"#FF3300"}]} makes getColor(ctx, "title") return 0xFFFF3300 and
     * cache it. It returns 0 (fully transparent) when skinJson is still null, the array is
     * missing, no item has the name, or Color.parseColor rejects the value.
     */
    public static int getColor(Context context, String colorName) {
        if (colorCache.containsKey(colorName)) {
            return colorCache.get(colorName);
        }
        if (skinJson == null) {
            loadSkin(context);
        }
        try {
            JSONArray colorArray = skinJson.optJSONArray(COLORS_KEY);
            for (int i = 0; i < colorArray.length(); i++) {
                JSONObject jsonItem = colorArray.getJSONObject(i);
                if (jsonItem.has(colorName)) {
                    int result = Color.parseColor(jsonItem.optString(colorName));
                    colorCache.put(colorName, result);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Although these are instance methods, they clear the static caches shared by every caller.
     */
    public void clearColorCache() {
        colorCache.clear();
    }

    public void clearSizeCache() {
        sizeCache.clear();
    }

    /**
     * Works like getColor, but on the "sizes" array.
     */
    public static int getSize(Context context, String sizeName) {
        if (sizeCache.containsKey(sizeName)) {
            return sizeCache.get(sizeName);
        }
        if (skinJson == null) {
            loadSkin(context);
        }
        try {
            JSONArray sizeArray = skinJson.optJSONArray(SIZES_KEY);
            for (int i = 0; i < sizeArray.length(); i++) {
                JSONObject jsonItem = sizeArray.getJSONObject(i);
                if (jsonItem.has(sizeName)) {
                    // The stored integer is halved before conversion: 88 gives 44.0f, and 45 gives
                    // 22.5f. A value that is not an integer is read by optInt, so a missing or
                    // non-numeric value becomes 0 and a decimal is truncated.
                    float sizeDp = jsonItem.optInt(sizeName) * 1.0f / 2;
                    // The pixel value returned by DimensionUtils.toPixels is what gets cached, so
                    // cleared caches are needed if the display metrics change.
                    int result = DimensionUtils.toPixels(context, sizeDp);
                    sizeCache.put(sizeName, result);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 加载一个ColorStateList，设置STATE_SELECTED与默认两个State
     */
    public static ColorStateList getColorStateList(Context context, String enabled, String selected) {
        // An unknown name resolves to 0, which becomes a transparent entry in the list.
        int enabledColor = getColor(context, enabled);
        int selectedColor = getColor(context, selected);
        return createColorStateList(context, enabledColor, selectedColor);
    }

    /**
     * 加载一个ColorStateList，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED三个State，默认取enabled的颜色
     */
    public static ColorStateList getColorStateList(Context context, String enabled, String selected, String pressed) {

        int enabledColor = getColor(context, enabled);
        int selectedColor = getColor(context, selected);
        int pressedColor = getColor(context, pressed);
        return createColorStateList(context, enabledColor, selectedColor, pressedColor);
    }

    /**
     * 加载一个ColorStateList，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED与默认四个State
     */
    public static ColorStateList getColorStateList(Context context, String enabled, String selected, String pressed,
            String defaultColor) {
        int enabledColor = getColor(context, enabled);
        int selectedColor = getColor(context, selected);
        int pressedColor = getColor(context, pressed);
        int defaultColorInt = getColor(context, defaultColor);
        return createColorStateList(context, enabledColor, selectedColor, pressedColor, defaultColorInt);
    }


    /**
     * 加载一个ColorStateList，设置STATE_SELECTED与默认两个State
     */
    public static ColorStateList createColorStateList(Context context, int enabledColor, int selectedColor) {
        // ColorStateList uses the first matching spec. The empty spec matches everything, so it
        // must come last or the selected color would never show.
        int[][] selectedState = new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{}};
        int[] integers = new int[]{selectedColor, enabledColor};
        return new ColorStateList(selectedState, integers);
    }

    /**
     * 加载一个ColorStateList，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED三个State，默认取enabledColor
     */
    public static ColorStateList createColorStateList(Context context, int enabledColor, int selectedColor, int pressedColor) {
        // A view that is disabled, unselected and unpressed also falls back to enabledColor.
        return createColorStateList(context, enabledColor, selectedColor, pressedColor, enabledColor);
    }

    /**
     * 加载一个ColorStateList，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED与默认四个State
     */
    public static ColorStateList createColorStateList(Context context, int enabledColor, int selectedColor, int pressedColor, int defaultColor) {
        // Priority is selected, pressed, enabled, then default. A view that is both selected and
        // pressed shows selectedColor; a disabled, unselected view shows defaultColor.
        int[][] selectedState = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}};
        int[] integers = new int[]{selectedColor, pressedColor, enabledColor, defaultColor};
        return new ColorStateList(selectedState, integers);
    }

    /**
     * Weak references let unused bitmaps be collected; stale entries stay in the map and are
     * replaced on the next decode.
     */
    private static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Names without a dot get ".png" appended: "btn_back" opens skin/img/btn_back.png and "bg.jpg"
     * opens skin/img/bg.jpg. The cache key is the name as given, so "a" and "a.png" are cached
     * separately. A null or empty name returns null.
     */
    public static Drawable loadDrawable(Context context, String imgName) {
        if (TextUtils.isEmpty(imgName)) {
            return null;
        }
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(SKIN_IMG_DIR + (imgName.contains(".") ? imgName : imgName + PNG_SUFFIX));
            Bitmap bitmap;
            // A cached bitmap is reused only while its reference still holds a bitmap that is not
            // recycled; otherwise the stream is decoded again.
            if (bitmapCache.containsKey(imgName) && bitmapCache.get(imgName).get() != null && !bitmapCache.get(imgName).get().isRecycled()) {
                bitmap = bitmapCache.get(imgName).get();
            } else {
                bitmap = BitmapFactory.decodeStream(is);
                bitmapCache.put(imgName, new WeakReference<Bitmap>(bitmap));
            }
            // Each call wraps the shared bitmap in a new drawable, so drawables loaded under the
            // same name share one bitmap.
            return new BitmapDrawable(bitmap);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * 加载一个StateDrawable，设置STATE_SELECTED与STATE_ENABLED两个State
     */
    public static Drawable getStateDrawable(Context context, String enabledImgName, String selectedImgName) {
        // With null for pressed and default, those states are skipped, so a disabled, unselected
        // view matches no entry.
        return getStateDrawable(context, enabledImgName, selectedImgName, null);
    }

    /**
     * 加载一个StateDrawable，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED三个State，默认取enabled的图片
     */
    public static Drawable getStateDrawable(Context context, String enabledImgName, String selectedImgName, String pressedImgName) {
        // The enabled image doubles as the default, and the second load usually comes from
        // bitmapCache.
        return getStateDrawable(context, enabledImgName, selectedImgName, pressedImgName, enabledImgName);
    }

    public static Drawable getStateDrawable2(Context context, String enabledImgName, String pressedImgName) {
        // No selected state is added because the null name loads nothing.
        return getStateDrawable(context, enabledImgName, null, pressedImgName);
    }

    /**
     * 加载一个StateDrawable，设置STATE_SELECTED、STATE_PRESSED、STATE_ENABLED与默认四个State
     */
    public static Drawable getStateDrawable(Context context, String enabledImgName, String selectedImgName, String pressedImgName, String defaultImgName) {
        // Null or empty names give null drawables, and their states are left out below.
        Drawable enableDrawable = loadDrawable(context, enabledImgName);
        Drawable selectDrawable = loadDrawable(context, selectedImgName);
        Drawable pressedDrawable = loadDrawable(context, pressedImgName);
        Drawable defaultDrawable = loadDrawable(context, defaultImgName);
        // StateListDrawable picks the first matching entry, so the order below sets priority and
        // keeps the catch-all empty state last.
        StateListDrawable drawable = new StateListDrawable();
        if (selectDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
        }
        if (pressedDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        }
        if (enableDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
        }
        if (defaultDrawable != null) {
            drawable.addState(new int[]{}, defaultDrawable);
        }
        return drawable;
    }

}
