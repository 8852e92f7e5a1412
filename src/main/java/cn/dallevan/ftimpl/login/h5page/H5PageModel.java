/*
 * Keeps the current list of H5 pages that may still be shown, and stores a display count for each
 * page per account in Prefs. updatePages keeps only items that have an id and a URL and whose
 * stored count is below displayTimes, sorts them by matchLevel with the highest first, and caches
 * the result. getPages hands out copies of that cache. recordPageShown adds one to a page's stored
 * count. Filtering and recording both build their key with buildPrefKey, so counts are separate
 * for each account id read from Prefs.OF_VER. updatePages and getPages are synchronized;
 * recordPageShown is not.
 */
package cn.dallevan.ftimpl.login.h5page;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class H5PageModel {
    private static final String SHOW_COUNT_KEY_PREFIX = "op_page_st_";

    private static final String TAG = "h5pageModel";

    private H5PageModel() {
    }

    public static H5PageModel getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * This holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the one instance exactly once.
     */
    private static class InstanceHolder {
        private static H5PageModel INSTANCE = new H5PageModel();
    }


    /**
     * The field is null when there is nothing to show; the code never stores an empty list in it.
     */
    private List<H5PageConfigItem> pages;


    /**
     * 更新配置数据
     *
     * @param pages
     */
    public synchronized void updatePages(List<H5PageConfigItem> pages) {
        // Callers only ever received copies from getPages, so clearing the old list does not empty
        // their lists.
        if (this.pages != null && this.pages.size() > 0) {
            this.pages.clear();
        }

        // The field is reset before the early returns, so null input, empty input or input that
        // filters down to nothing all leave no pages.
        this.pages = null;

        if (pages == null || pages.size() == 0) {
            return;
        }

        List<H5PageConfigItem> filtered = filterShowable(pages);

        if (filtered.size() == 0) {
            return;
        }

        sortByPriority(filtered);
        this.pages = filtered;
    }

    /**
     * 过滤出可展示的页面
     *
     * @param configs 页面配置列表
     */
    private List<H5PageConfigItem> filterShowable(List<H5PageConfigItem> configs) {
        List<H5PageConfigItem> filtered = new ArrayList<>();

        for (H5PageConfigItem item : configs) {

            if (StringUtil.isEmpty(item.getConfigId()) || StringUtil.isEmpty(item.getConfigUrl())) {
                continue;
            }


            String key = buildPrefKey(item.getConfigId());
            // A page that has never been recorded reads as 0 shows.
            int hasST = Prefs.get(key, 0);

            LogHelper.d(TAG, String.format(" 获取页面显示次数，key = %s, needST = %d , hasST = %d , id = %s",
                    key, item.getDisplayTimes(), hasST, item.getConfigId()));

            // For example, displayTimes 2 with 2 recorded shows gives 2 >= 2, so the page is
            // dropped. A displayTimes of 0 or less always drops the page.
            if (hasST >= item.getDisplayTimes()) {
                continue;
            }
            filtered.add(item);
        }
        return filtered;
    }


    /**
     * The key joins the prefix, the hashCode of the account id and the hashCode of the page id.
     * The same page therefore keeps a separate count for each account, and filtering and recording
     * match only while the account id is unchanged.
     */
    private String buildPrefKey(String id) {
        String acountID = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
        return SHOW_COUNT_KEY_PREFIX + acountID.hashCode() + "_" + id.hashCode();
    }

    private void sortByPriority(List<H5PageConfigItem> configs) {

        // Collections.sort is stable, so items with equal matchLevel keep their input order. For
        // example, levels 10, 112 and 100 sort to 112, 100, 10.
        Collections.sort(configs, new Comparator<H5PageConfigItem>() {
            @Override
            public int compare(H5PageConfigItem lhs, H5PageConfigItem rhs) {
                if (lhs.getMatchLevel() > rhs.getMatchLevel()) {
                    return -1;
                } else if (lhs.getMatchLevel() < rhs.getMatchLevel()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }


    public synchronized List<H5PageConfigItem> getPages() {
        LogHelper.d(TAG, String.format(" config = %s :  ",this.pages == null ? "null" : this.pages.toString()));
        // A copy is returned so callers can iterate it outside the lock.
        return pages == null ? null : new ArrayList<H5PageConfigItem>(pages);
    }


    /**
     * This reads the stored count, with 0 as default, and writes back count + 1. The cached pages
     * list is not refreshed, so a page that reaches its limit leaves getPages only at the next
     * updatePages.
     */
    public void recordPageShown(String id) {

        if (StringUtil.isEmpty(id)) {
            return;
        }

        String key = buildPrefKey(id);

        int newSt = Prefs.get(key, 0) + 1;

        Prefs.put(key, newSt);

        LogHelper.d(TAG, String.format(" 更新页面显示次数，key = %s, newST = %d , id = %s", key, newSt, id));
    }


    /**
     * Builds three fixed sample items. Passed to updatePages with no counts stored, they sort to
     * 1122 (level 112), 1123 (level 100) and 1111 (level 10). Only 1123, with flag 1, is
     * cancelable.
     */
    public List<H5PageConfigItem> buildMockPages() {
        List<H5PageConfigItem> result = new ArrayList<>();
        H5PageConfigItem item = null;

        item = new H5PageConfigItem();
        item.setConfigId("1111");
        item.setConfigUrl("https://render.example/p/q/jlgfivo5/index.html");
        item.setDisplayTimes(2);
        item.setMatchLevel(10);
        item.setPageCloseFlag(2);
        result.add(item);


        item = new H5PageConfigItem();
        item.setConfigId("1122");
        item.setConfigUrl("http://mock.example:8024/client/system.config.check");
        item.setDisplayTimes(12);
        item.setMatchLevel(112);
        item.setPageCloseFlag(2);
        result.add(item);


        item = new H5PageConfigItem();
        item.setConfigId("1123");
        item.setConfigUrl("http://www.baidu.com");
        item.setDisplayTimes(2);
        item.setMatchLevel(100);
        item.setPageCloseFlag(1);
        result.add(item);

        return result;
    }


}
