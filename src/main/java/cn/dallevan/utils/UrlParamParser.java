/*
 * Parses one query parameter of a URL whose value packs key:value pairs separated by | and returns
 * them as a map.
 */
package cn.dallevan.utils;

import android.net.Uri;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UrlParamParser {
    public static final String orientationCodeO = "O";

    public static final String orientationLandscape = "landscape";
    public static final String orientationPortrait = "portrait";
    public static final String orientationAll = "all";

    public static Map<String, String> parseQueryParams(String urlStr, String paramName) {
        Map<String, String> map = null;
        try {
            Uri uri = Uri.parse(urlStr);
            String paramStr = uri.getQueryParameter(paramName);
            if (StringUtil.isEmpty(paramStr)) {
                return null; // Query参数取出为空
            }
            LogHelper.d("Decode:\n" + paramStr);
            // Example: "w:10|h:20|x|a:b:c" gives {w=10, h=20}; entries that don't split on ':'
            // into exactly two parts are dropped, and a repeated key keeps its last value. Null is
            // returned when the parameter is absent or empty, no pair survives, or parsing throws.
            String[] kvStrings = paramStr.split("\\|");
            map = new HashMap<String, String>();
            for (int i = 0; i < kvStrings.length; i++) {
                LogHelper.d(kvStrings[i]);
                String[] kvPair = kvStrings[i].split(":");
                if (kvPair.length == 2) {
                    map.put(kvPair[0], kvPair[1]);
                }
            }
            if(map.size() == 0){ //参数数量为0的时候直接返回null
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }
}
