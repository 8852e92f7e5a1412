/*
 * Holds one cutout result: a type code, the cutout rectangles, and four safe insets ordered left,
 * top, right, bottom. Strategies build it, and getNoCutoutInfo gives the empty case. toString
 * renders the data for logs and toJson renders it as a JSON object. The JSON form leaves out the
 * region array when there are no regions.
 */
package com.torbenix.fenvevio.cutout;

import android.app.Activity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutoutInfo {

    public static final int CUTOUT_TYPE_UNKNOWN = 0;

    public static final int CUTOUT_TYPE_EXIST = 1;

    public static final int CUTOUT_TYPE_NOT_EXIST = 2;

    private int cutoutType;

    private List<Region> cutoutRegions;

    /**
     * Four ints in the order left, top, right, bottom, which is how toString and toJson index
     * them. toString tolerates a null array here.
     */
    private int[] safeInsetArea;

    public CutoutInfo(int cutoutType, List<Region> cutoutRegions, int[] safeInsetArea) {
        this.cutoutType = cutoutType;
        this.cutoutRegions = cutoutRegions;
        this.safeInsetArea = safeInsetArea;
    }

    public int getCutoutType() {
        return cutoutType;
    }

    public List<Region> getCutoutRegions() {
        return cutoutRegions;
    }

    public int[] getSafeInsetArea() {
        return safeInsetArea;
    }

    /**
     * The activity argument is not read. The result has type NOT_EXIST, null regions and all four
     * insets set to zero.
     */
    public static CutoutInfo getNoCutoutInfo(Activity activity) {
        int[] edgeInsets = new int[4];
        return new CutoutInfo(CUTOUT_TYPE_NOT_EXIST, null, edgeInsets);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("region: \n");
        // A null region list is printed as size 0 with no region lines.
        int size = 0;
        if (cutoutRegions != null) {
            size = cutoutRegions.size();
        }
        stringBuilder.append("size:" + size);
        stringBuilder.append("\n");
        if (size > 0) {
            int index = 0;
            for (Region region : cutoutRegions) {
                stringBuilder.append("index:").append(index++);
                stringBuilder.append(", x:").append(region.x);
                stringBuilder.append(", y:").append(region.y);
                stringBuilder.append(", width:").append(region.width);
                stringBuilder.append(", height:").append(region.height);
                stringBuilder.append("\n");
            }
        }
        stringBuilder.append("safe area: ");
        if (safeInsetArea != null) {
            stringBuilder.append("left:").append(safeInsetArea[0]);
            stringBuilder.append(", top:").append(safeInsetArea[1]);
            stringBuilder.append(", right:").append(safeInsetArea[2]);
            stringBuilder.append(", bottom:").append(safeInsetArea[3]);
        } else {
            stringBuilder.append("null");
        }

        return stringBuilder.toString();
    }

    /**
     * A null argument yields an empty object. Example: one region at x 10, y 0, width 80, height
     * 30 with a top inset of 30 gives
     * {"cutout_rects":[{"x":10,"y":0,"width":80,"height":30}],"safe_inset":{"left":0,"top":30,"right":0,"bottom":0}}.
     */
    public static JSONObject toJson(CutoutInfo cutoutInfo) {
        if (cutoutInfo == null) {
            return new JSONObject();
        }
        JSONObject result = new JSONObject();
        // With null or empty regions the cutout_rects key is omitted entirely rather than written
        // as an empty array.
        int size = cutoutInfo.cutoutRegions != null ? cutoutInfo.cutoutRegions.size() : 0;
        if (size > 0) {
            JSONArray cutoutRects = new JSONArray();
            for (CutoutInfo.Region region : cutoutInfo.cutoutRegions) {
                JSONObject rect = new JSONObject();
                putQuietly(rect, "x", region.x);
                putQuietly(rect, "y", region.y);
                putQuietly(rect, "width", region.width);
                putQuietly(rect, "height", region.height);
                cutoutRects.put(rect);
            }
            putQuietly(result, "cutout_rects", cutoutRects);
        }
        JSONObject safeInsets = new JSONObject();
        putQuietly(safeInsets, "left", cutoutInfo.safeInsetArea[0]);
        putQuietly(safeInsets, "top", cutoutInfo.safeInsetArea[1]);
        putQuietly(safeInsets, "right", cutoutInfo.safeInsetArea[2]);
        putQuietly(safeInsets, "bottom", cutoutInfo.safeInsetArea[3]);
        putQuietly(result, "safe_inset", safeInsets);
        return result;
    }

    /**
     * Wraps JSONObject.put so that a JSONException is printed and that key is skipped instead of
     * the exception propagating.
     */
    private static void putQuietly(JSONObject jsonObject, String name, Object value) {
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cutout rectangle stored as an origin plus a size. GoogleStrategy fills it from a Rect with
     * width = right - left and height = bottom - top.
     */
    public static class Region {

        public int x;

        public int y;

        public int width;

        public int height;
    }
}
