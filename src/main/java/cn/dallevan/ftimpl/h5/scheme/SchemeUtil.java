/*
 * Helpers for opening external apps by URI scheme. getWhiteList reads the allowed prefixes from
 * the schemeSettings config, isSchemeAllowed checks a scheme against them, and openScheme fires an
 * ACTION_VIEW intent for the scheme. openScheme does not consult the list itself.
 */
package cn.dallevan.ftimpl.h5.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;

import java.util.List;

/**
 * Scheme打开工具类
 */
public class SchemeUtil {

    /**
     * 检查scheme是否被允许打开
     * @param whiteList 白名单列表
     */
    public static boolean isSchemeAllowed(String scheme, List<String> whiteList) {
        // An empty scheme, or a missing or empty list, is denied.
        if (StringUtil.isEmpty(scheme) || whiteList == null || whiteList.size() == 0) {
            return false;
        }
        for (String white : whiteList) {
            if (scheme.startsWith(white)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 跳转外部app
     */
    public static void openScheme(String scheme, Context context) {
        if (StringUtil.isEmpty(scheme) || context == null) {
            return;
        }

        try {
            Uri uri = Uri.parse(scheme);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is set because the given context may not be an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            LogHelper.stat(BizStat.PULL_UP_OTHER_APP_BY_SCHEME).success().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取scheme前缀白名单列表
     */
    public static List<String> getWhiteList() {
        SchemeSettings settings = SystemConfig.config().getConfigObject(SchemeSettings.class);
        // Gives null when no config object is present, and isSchemeAllowed treats that as a
        // denial.
        return settings == null ? null : settings.prefixWhiteList;
    }

}
