/*
 * Keeps one shared instance that fetches the activity-window configuration from the server, caches
 * it, and hands out copies pruned of windows and rules outside their time range. checkConfig
 * stores the response in cachedInfo and broadcasts the pruned copy through MsgFacade.
 * getActWindowInfo prunes again on each call and broadcasts only when that pruning removed
 * something. fetchAct and claimAward send one-off requests for an activity's details and for
 * claiming an award, and post their results to the UI thread. All three requests carry the saved
 * token and the zone and role ids read from PersistStore.
 */
package cn.dallevan.ftimpl.actwindow.model;

import android.util.Pair;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AsyncCallback;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.actwindow.bean.ActWindow;
import cn.dallevan.ftimpl.actwindow.bean.ActWindowConfig;
import cn.dallevan.ftimpl.actwindow.bean.ActiveInfo;
import cn.dallevan.ftimpl.actwindow.bean.AwardResult;
import cn.dallevan.ftimpl.actwindow.protocol.ActWindowConfigResponse;
import cn.dallevan.ftimpl.actwindow.protocol.ActiveInfoResponse;
import cn.dallevan.ftimpl.actwindow.protocol.AwardResponse;
import cn.dallevan.ftimpl.message.MsgFacade;

import java.util.List;

public class ActModel {

    private static final String TAG = "ActModel";
    /**
     * The last configuration received from the server, left unpruned. Pruning works on the result
     * of copy(), so entries outside their range stay here until the next response, refresh or
     * clearCache.
     */
    private ActWindowConfig cachedInfo;

    private ActModel() {

    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static ActModel instance = new ActModel();

    public static ActModel getInstance() {
        return instance;
    }

    /**
     * Returns the cached config minus anything outside its time range at the current server time,
     * or null when nothing is cached. Each call compares against the unpruned cache, so listeners
     * are notified on every call that finds something to remove.
     */
    public ActWindowConfig getActWindowInfo() {
        Pair<ActWindowConfig, Boolean> pair = filterExpired(cachedInfo);
        if (pair.second) {
            LogHelper.d(TAG, "getActWindowInfo filter result changes");
            MsgFacade.getInstance().notifyActWindowChanged(pair.first);
        }
        return pair.first;
    }

    /**
     * Clears the cache first, so getActWindowInfo returns null until the new response arrives. No
     * callback is passed.
     */
    public void refresh() {
        clearCache();
        checkConfig(null);
    }

    /**
     * On success with a non-null response, the cache is replaced and listeners receive the pruned
     * copy before the caller's callback runs. Unlike fetchAct and claimAward, the callback here is
     * not posted to the UI thread, so it runs on whichever thread RemoteTask calls back on. A null
     * callback is allowed.
     */
    public void checkConfig(final Task.Callback<ActWindowConfigResponse> callback) {
        RemoteTask<ActWindowConfigResponse> task = new RemoteTask<ActWindowConfigResponse>("windows.config.check", ActWindowConfigResponse.class, new Task.Callback<ActWindowConfigResponse>() {

            @Override
            public void onSuccess(ActWindowConfigResponse actWindowConfigResponse) {
                handleSuccess(actWindowConfigResponse);
            }

            @Override
            public void onFailed(ActWindowConfigResponse actWindowConfigResponse) {
                handleFailure(actWindowConfigResponse);
            }

            public void handleSuccess(ActWindowConfigResponse actWindowConfigResponse) {
                // A null response keeps the previous cache and sends no notification, but the
                // caller is still told the request succeeded.
                if (actWindowConfigResponse != null) {
                    cachedInfo = actWindowConfigResponse.getConfig();
                    MsgFacade.getInstance().notifyActWindowChanged(filterExpired(cachedInfo).first);
                }
                if (callback != null) {
                    callback.onSuccess(actWindowConfigResponse);
                }
            }

            public void handleFailure(ActWindowConfigResponse actWindowConfigResponse) {
                if (callback != null) {
                    callback.onFailed(actWindowConfigResponse);
                }
            }
        });

        // Without saved role data, serverId and roleId are put as null. The request is still sent.
        String token = PersistStore.getOr("ft_token", null);
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        String zoneId = null;
        String roleId = null;
        if (roleInfo != null) {
            zoneId = roleInfo.getZoneId();
            roleId = roleInfo.getRoleId();
        }
        SDKParams params = new SDKParams();
        // configCheckTime is taken from the same MsgFacade server clock that filterExpired
        // compares against.
        params.put("configCheckTime", MsgFacade.getInstance().getServerTime());
        params.put("token", token);
        params.put("serverId", zoneId);
        params.put("roleId", roleId);
        task.setParams(params);
        task.run();
    }

    // Returns a copy without expired windows and rules; second is true if anything was removed.
    private Pair<ActWindowConfig, Boolean> filterExpired(ActWindowConfig config) {
        // With no cache, the result is (null, false), so callers see no change and no notification
        // is sent.
        if (config == null) {
            return new Pair<ActWindowConfig, Boolean>(null, false);
        } else {
            // Removals below act on the result of copy() rather than on cachedInfo.
            config = config.copy();
        }
        boolean modified = false;
        long now = MsgFacade.getInstance().getServerTime();
        List<ActWindow> actWindows = config.actWindows;
        if (actWindows == null) {
            return new Pair<ActWindowConfig, Boolean>(config, false);
        }
        for (int i = 0; i < actWindows.size(); i++) {
            ActWindow actWindow = actWindows.get(i);
            // A start or end time of 0 or less leaves that side unbounded. For example, with
            // startTime 0 and endTime 1000, a now of 1500 removes the window, while a now of 500
            // keeps it.
            if ((actWindow.startTime > 0 && now < actWindow.startTime) || (actWindow.endTime > 0 && now > actWindow.endTime)) {
                actWindows.remove(actWindow);
                // After the removal, the next element slides into slot i. Decrementing i makes the
                // loop examine that element next instead of skipping it.
                i--;
                modified = true;
                continue;
            }
            // A window that arrives with no rules is dropped. This check runs before rule pruning,
            // so a window whose rules are all pruned below is kept with an empty list.
            if (actWindow.items == null || actWindow.items.size() == 0) {
                actWindows.remove(actWindow);
                i--;
                modified = true;
                continue;
            }
            List<ActRule> activeRules = actWindow.items;
            for (int j = 0; j < activeRules.size(); j++) {
                ActRule activeRule = activeRules.get(j);
                // Rules use the same bounds as windows, with 0 or less meaning open-ended. The j--
                // serves the same purpose as i-- above.
                if ((activeRule.startTime > 0 && now < activeRule.startTime) || (activeRule.endTime > 0 && now > activeRule.endTime)
                        ) {
                    activeRules.remove(activeRule);
                    j--;
                    modified = true;
                }
            }
        }
        return new Pair<ActWindowConfig, Boolean>(config, modified);
    }

    /**
     * Only clears the cache. No notification is sent, so listeners keep the last config they were
     * given.
     */
    public void clearCache() {
        cachedInfo = null;
    }

    /**
     * Fetches one activity's details. Both outcomes are posted to the UI thread. callback is used
     * without a null check, so it must not be null.
     */
    public void fetchAct(int activeId, final AsyncCallback<ActiveInfo> callback) {
        RemoteTask<ActiveInfoResponse> task = new RemoteTask<ActiveInfoResponse>("windows.act.fetch", ActiveInfoResponse.class, new Task.Callback<ActiveInfoResponse>() {

            @Override
            public void onSuccess(ActiveInfoResponse activeInfoResponse) {
                handleSuccess(activeInfoResponse);
            }

            @Override
            public void onFailed(ActiveInfoResponse activeInfoResponse) {
                handleFailure(activeInfoResponse);
            }

            public void handleSuccess(final ActiveInfoResponse activeInfoResponse) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(activeInfoResponse.getActiveInfo());
                    }
                });
            }

            public void handleFailure(final ActiveInfoResponse activeInfoResponse) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport or state failure passes the response's stateCode and
                        // message. Success passes only the embedded ActiveInfo.
                        callback.onFail(activeInfoResponse.stateCode(), activeInfoResponse.message());
                    }
                });
            }
        });

        String token = PersistStore.getOr("ft_token", null);
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        String zoneId = null;
        String roleId = null;
        if (roleInfo != null) {
            zoneId = roleInfo.getZoneId();
            roleId = roleInfo.getRoleId();
        }
        SDKParams params = new SDKParams();
        params.put("token", token);
        params.put("serverId", zoneId);
        params.put("roleId", roleId);
        params.put("activeId", activeId);
        task.setParams(params);
        task.run();
    }

    /**
     * Claims one award for the given activity and rule. As in fetchAct, both outcomes are posted
     * to the UI thread, and callback must not be null.
     */
    public void claimAward(int activeId, int ruleId, long awardId, final AsyncCallback<AwardResult> callback) {
        RemoteTask<AwardResponse> task = new RemoteTask<AwardResponse>("windows.act.award", AwardResponse.class, new Task.Callback<AwardResponse>() {
            @Override
            public void onSuccess(AwardResponse awardResponse) {
                handleSuccess(awardResponse);
            }

            @Override
            public void onFailed(AwardResponse awardResponse) {
                handleFailure(awardResponse);
            }

            public void handleSuccess(final AwardResponse awardResponse) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A response that reaches onSuccess can still carry a refusal. Only
                        // SUCCESS_CODE delivers the AwardResult, and any other result code goes to
                        // onFail with the result code and message.
                        if (awardResponse.getResultCode() == AwardResponse.SUCCESS_CODE) {
                            callback.onSuccess(awardResponse.getResult());
                        } else {
                            callback.onFail(awardResponse.getResultCode(), awardResponse.getResultMessage());
                        }
                    }
                });
            }

            public void handleFailure(final AwardResponse awardResponse) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(awardResponse.stateCode(), awardResponse.message());
                    }
                });
            }
        });
        // Sends the same identity parameters as the other requests, plus the activity, rule and
        // award ids that name what is being claimed.
        String token = PersistStore.getOr("ft_token", null);
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        String zoneId = null;
        String roleId = null;
        if (roleInfo != null) {
            zoneId = roleInfo.getZoneId();
            roleId = roleInfo.getRoleId();
        }
        SDKParams params = new SDKParams();
        params.put("token", token);
        params.put("serverId", zoneId);
        params.put("roleId", roleId);
        params.put("activeId", activeId);
        params.put("activeRuleId", ruleId);
        params.put("awardId", awardId);
        task.setParams(params);
        task.run();
    }
}
