/*
 * Builds per-tab page events for mall and mail pages and commits them through XDataManager. A
 * static map holds one parameter map per tab. setInterfaceState adds to it, and onPageOpen or
 * onPageError commits it as the "<tab>.open" event and records the open time. onPageClose commits
 * a separate "<tab>.close" event with the seconds spent on the page, then drops the tab's map so
 * the next opening starts empty.
 */
package cn.dallevan.ftimpl.operation;

import android.text.TextUtils;

import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.xdata.XDataManager;

import java.util.HashMap;
import java.util.Map;

public class XDataPageStat {
    private static final String TAG = "stat#" + XDataPageStat.class.getSimpleName();

    private static final int STATE_OPEN = 1;
    private static final int STATE_CLOSE = 2;

    private static final String KEY_INTERFACE_STATE = "interfaceState";
    private static final String KEY_RE_CODE = "reCode";

    private static final String KEY_PAGE_OPEN_TIME = "page_open_time";
    private static final String KEY_DURATION = "duration";

    /**
     * The map is not synchronized. A tab's entry lives from its first call until onPageClose
     * removes it.
     */
    private static Map<String, Map<String, Object>> pageStatMap = new HashMap<>();

    public static void setInterfaceState(String tab, boolean value) {
        Map<String, Object> statMap = getOrCreateStatMap(tab);
        // Stored as 1 or 0 and sent with the next open or error event for the tab.
        statMap.put(KEY_INTERFACE_STATE, value ? 1 : 0);
    }

    public static void onPageOpen(String tab) {
        Map<String, Object> statMap = getOrCreateStatMap(tab);
        statMap.put(KEY_RE_CODE, 200);
        attachRoleInfo(statMap);

        XDataManager.getInstance().commitEventWithParams(buildEventName(tab, STATE_OPEN), statMap);

        // The open time is stored after the open event is committed, and onPageClose reads it
        // back.
        statMap.put(KEY_PAGE_OPEN_TIME, System.currentTimeMillis());
    }

    public static void onPageError(String tab, int errCode) {
        Map<String, Object> statMap = getOrCreateStatMap(tab);
        statMap.put(KEY_RE_CODE, errCode);

        // On the error path the time is stamped before committing, so a later close measures from
        // the error.
        statMap.put(KEY_PAGE_OPEN_TIME, System.currentTimeMillis());
        attachRoleInfo(statMap);

        XDataManager.getInstance().commitEventWithParams(buildEventName(tab, STATE_OPEN), statMap);
    }

    public static void onPageClose(String tab) {
        Map<String, Object> statMap = getOrCreateStatMap(tab);

        long openRecordTime = 0;
        Object openTimeObj = statMap.get(KEY_PAGE_OPEN_TIME);
        // A missing or non-Long open time leaves the duration at 0.
        if (openTimeObj != null && openTimeObj instanceof Long) {
            openRecordTime = (Long) statMap.get(KEY_PAGE_OPEN_TIME);
        }

        long stayTime = 0;
        if (openRecordTime > 0) {
            stayTime = System.currentTimeMillis() - openRecordTime;
        }

        Map<String, Object> map = new HashMap<>();
        // Integer division gives whole seconds: 125400 ms becomes 125.
        map.put(KEY_DURATION, stayTime / 1000);
        attachRoleInfo(map);

        XDataManager.getInstance().commitEventWithParams(buildEventName(tab, STATE_CLOSE), map);

        // Removing the entry means a new opening does not reuse the old reCode, open time or
        // interface state.
        removeStatMap(tab);
    }

    private static Map<String, Object> getOrCreateStatMap(String tab) {
        Map<String, Object> statMap = pageStatMap.get(tab);
        if (statMap == null) {
            statMap = new HashMap<>();
            pageStatMap.put(tab, statMap);
        }
        return statMap;
    }

    private static void removeStatMap(String tab) {
        pageStatMap.remove(tab);
    }

    /**
     * Only "mall", "mail" and "activity" get a prefix; for example ("activity", 1) gives
     * "sdk.activity.open". Any other tab yields null, and an unknown state returns the bare
     * prefix.
     */
    private static String buildEventName(String tab, int state) {
        String prefix = null;
        if ("mall".equals(tab)) {
            prefix = "mall";
        } else if ("mail".equals(tab)) {
            prefix = "mail";
        } else if ("activity".equals(tab)) {
            prefix = "sdk.activity";
        }

        String eventName = prefix;
        if (!TextUtils.isEmpty(eventName)) {
            switch (state) {
                case STATE_OPEN:
                    eventName += ".open";
                    break;

                case STATE_CLOSE:
                    eventName += ".close";
                    break;

                default:
                    break;
            }
        }
        return eventName;
    }

    private static void attachRoleInfo(Map<String, Object> statParams) {
        // Role fields are added only when role data is stored; otherwise the event is sent without
        // them.
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        if (roleInfo != null) {
            statParams.put("serverId", roleInfo.getZoneId());
            statParams.put("serverName", roleInfo.getZoneName());
            statParams.put("roleId", roleInfo.getRoleId());
            statParams.put("roleName", roleInfo.getRoleName());
            statParams.put("roleLevel", roleInfo.getRoleLevel());
        }
    }
}
