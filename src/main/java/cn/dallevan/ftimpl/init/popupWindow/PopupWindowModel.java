/*
 * Process-wide holder of the popup entry parsed from configuration JSON, plus a per-entry show
 * counter kept in Prefs. loadConfig stores the entry; until it has, canShowPopup returns false and
 * recordShowTimes does nothing. canShowPopup gates display against the counter, buildConfigUrl
 * yields the page address with the entry's values appended, and recordShowTimes increments the
 * counter.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PopupWindowModel {
    private static final String TAG = "PopupWindowModel";

    private static final String KEY_POPUP_CONFIG_LIST= "popupConfigList";
    /**
     * The counter key is this prefix plus configId, so each distinct configId keeps its own count,
     * e.g. id a1 gives popup_win_show_times_a1.
     */
    private static final String SHOW_TIMES_KEY_PREFIX = "popup_win_show_times_";

    /**
     * 弹窗配置信息
     */
    private PopupConfig config;

    public static PopupWindowModel getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private PopupWindowModel(){

    }

    /**
     * False when no entry is loaded or its id or URL is empty; otherwise true while the stored
     * count is below displayTimes, e.g. displayTimes 3 with stored 2 gives true, with stored 3
     * gives false.
     */
    public boolean canShowPopup(){
        if(null == config){
            return false;
        }
        String configId = config.getConfigId();
        String configUrl = config.getConfigUrl();
        if(StringUtil.isEmpty(configId) || StringUtil.isEmpty(configUrl)){
            return false;
        }
        String spKey = SHOW_TIMES_KEY_PREFIX+configId;
        int showTimes = Prefs.get(spKey,0);
        LogHelper.d(TAG,String.format(" 是否需要弹窗 , spKey = %s , 需要showTimes = %d, 已经showTimes = %d "
                ,spKey,config.getDisplayTimes(),showTimes));
        return showTimes < config.getDisplayTimes();
    }

    /**
     * Skips the same empty-entry cases as canShowPopup, so only entries that could have been
     * allowed are counted; a missing key starts from 0, so the first show stores 1.
     */
    public void recordShowTimes(){
        if(null == config){
            return ;
        }
        String configId = config.getConfigId();
        String configUrl = config.getConfigUrl();
        if(StringUtil.isEmpty(configId) || StringUtil.isEmpty(configUrl)){
            return ;
        }
        String spKey = SHOW_TIMES_KEY_PREFIX+configId;
        int showTimes = Prefs.get(spKey,0) + 1;
        Prefs.put(spKey,showTimes);
        LogHelper.d(TAG,String.format(" 保存弹窗显示次数 , spKey = %s , showTimes = %d "
                ,spKey,showTimes));
    }

    /**
     * Joins the entry's values as a query string and attaches it: a URL without ? gets ?a=1; a URL
     * with ? and some = gets &a=1; a URL with ? but no = gets the pairs directly after it. An id
     * or URL that is empty gives null.
     */
    public String buildConfigUrl(){
        PopupConfig config = this.config;
        String configId = config.getConfigId();
        String  configUrl = config.getConfigUrl();
        if(StringUtil.isEmpty(configId) || StringUtil.isEmpty(configUrl)){
            return null;
        }
        Map<String,String> configValues = config.getConfigValue();
        if(null == configValues || configValues.size() == 0){
            return configUrl;
        }
        StringBuffer urlBuffer = new StringBuffer();
        boolean first = true;
        // Pair order follows the map's iteration order.
        for(String key : configValues.keySet()){
            if(first){
                first = false;
            }else{
                urlBuffer.append("&");
            }
            try {
                urlBuffer.append(URLEncoder.encode(key, "UTF-8"));
                urlBuffer.append("=");
                urlBuffer.append(URLEncoder.encode(configValues.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String urlPara = urlBuffer.toString();
        if(StringUtil.isEmpty(urlPara)){
            return configUrl;
        }
        StringBuilder url = new StringBuilder();
        url.append(configUrl);
        if(configUrl.indexOf("?") == -1){
            url.append("?");
        }else if(configUrl.contains("=")){
            url.append("&");
        }
        url.append(urlPara);
        return url.toString();
    }

    public void loadConfig(JsonObject jsonObject){
        if(null == jsonObject){
            return ;
        }
        // getAsJsonArray returns null when the key is missing, which parseConfigArray treats as
        // nothing to load.
        JsonArray configs = jsonObject.getAsJsonArray(KEY_POPUP_CONFIG_LIST);
        parseConfigArray(configs);

    }

    /**
     * Only the first element is used and later entries are ignored; an empty array or a parse
     * failure leaves any previously loaded config in place.
     */
    private void parseConfigArray(JsonArray arrays){
        if(null == arrays || arrays.size() == 0 ||  arrays.get(0) == null){
            return ;
        }
        try {
            this.config = new Gson().fromJson(arrays.get(0),PopupConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with class
     * initialization making it thread-safe.
     */
    private static class InstanceHolder{
        private static PopupWindowModel INSTANCE = new PopupWindowModel();
    }
}
