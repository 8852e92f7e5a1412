/*
 * Turns SDK calls into messages for a single XDataStateMachine. Event calls build a Bundle holding
 * the event key, an only-once flag and the converted parameters, then post it as MSG_COMMIT_EVENT.
 * Lifecycle calls post bare messages. The manager keeps no event state itself. Deduplication of
 * only-once events and all handling run inside the state machine after it has initialised.
 */
package cn.dallevan.xdata;

import android.os.Bundle;
import android.os.Message;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.utils.BundleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * xdata代理
 */
public class XDataManager {

    private static final String TAG = "xdata";

    /**
     * Created eagerly when the class loads, so the state machine starts and gets MSG_INIT before
     * the first getInstance call returns.
     */
    private static final XDataManager INSTANCE = new XDataManager();

    private XDataStateMachine stateMachine;

    //constructor
    private XDataManager() {
        this.stateMachine = new XDataStateMachine(TAG);
        // The machine is started before the first message is sent, and MSG_INIT is queued ahead of
        // any event the caller posts later.
        stateMachine.start();
        stateMachine.sendMessage(XDataStateMachine.MSG_INIT);
    }

    /**
     * get the instance of XDataManager
     */
    public static XDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 提交事件
     */
    private void commitEvent(String eventKey) {
        sendEvent(eventKey, null, false);
    }

    /**
     * Builds the Bundle on the caller's thread, so a null key throws there rather than inside the
     * state machine.
     */
    private void sendEvent(String eventKey, Map<String,Object> params, boolean isOnlyOnce) {
        Bundle bundle = buildBundle(eventKey, params, isOnlyOnce);
        Message msg = stateMachine.obtainMessage(XDataStateMachine.MSG_COMMIT_EVENT);
        msg.setData(bundle);
        stateMachine.sendMessage(msg);
    }

    private Bundle buildBundle(String eventKey, Map<String, Object> params, boolean isOnlyOnce) {
        if (eventKey == null) {
            throw new RuntimeException("event key should not be null!");
        }
        Bundle bundle = new Bundle();
        bundle.putString(XDataStateMachine.EVENT_KEY, eventKey);
        bundle.putBoolean(XDataStateMachine.ONLY_ONCE_KEY, isOnlyOnce);
        // Parameters are stored as a nested Bundle under PARAM_KEY; the state machine turns it
        // back into a map with BundleUtils.toMap.
        bundle.putBundle(XDataStateMachine.PARAM_KEY, BundleUtils.toBundle(params));
        return bundle;
    }

    /**
     * 提交仅一次的xdata事件
     */
    private void commitOnceEvent(String eventKey) {
        // The only-once flag only marks the message; whether a repeat is dropped is decided by the
        // state machine's set of seen events.
        sendEvent(eventKey, null, true);
    }

    private static String stripWhitespace(String roleName) {
        String roleNameStr = "";
        if (roleName != null) {
            // The pattern matches any run of whitespace, including empty runs, so replaceAll
            // removes every whitespace character: "Li Lei\n" becomes "LiLei".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(roleName);
            roleNameStr = m.replaceAll("");
        }
        return roleNameStr;
    }

    /**
     * 上报账号信息的自动上报事件
     *
     * @param params 角色信息参数
     */
    public void commitRoleEvent(SDKParams params) {

        String opportunityType = params.get("opportunityType", "");//关键业务节点

        String zoneId = params.get("zoneId", "");
        String zoneName = params.get("zoneName", "");
        String roleId = params.get("roleId", "");
        String roleNameStr = stripWhitespace(params.get("roleName", ""));
        // Level falls back to "1" when absent, while every other field falls back to an empty
        // string.
        String roleLevel = params.get("roleLevel", "1");

        Map<String, Object> roleInfos = new HashMap<String, Object>();
        roleInfos.put("roleId", roleId);
        roleInfos.put("roleName", roleNameStr);
        // The zone fields are reported under the names serverId and serverName.
        roleInfos.put("serverId", zoneId);
        roleInfos.put("serverName", zoneName);
        roleInfos.put("roleLevel", roleLevel);

        String eventCode;
        // Maps the business node to an event code; any other value, including the default empty
        // string, returns without sending anything.
        if ("createRole".equals(opportunityType)) {
            eventCode = "sdk.role.create";
        } else if ("enterGame".equals(opportunityType)) {
            eventCode = "sdk.role.online";
        } else if ("updates".equals(opportunityType)) {
            eventCode = "sdk.role.level.up";
        } else {
            return;
        }
        commitEventWithParams(eventCode, roleInfos);
    }

    /**
     * 提交自动事件
     */
    public void commitEventWithParams(String eventCode, Map<String, Object> params) {
        sendEvent(eventCode,params, false);
    }


    /**
     * 客户端SDK的启动事件
     */
    public void onStartup() {
        // Sent only once per state-machine lifetime; repeats are dropped until a destroy clears
        // the record.
        commitOnceEvent("sdk.startup");
    }

    /**
     * 客户端SDK的启动成功事件
     */
    public void onStartupSuccess() {
        commitOnceEvent("sdk.startup.success");
    }

    /**
     * Activity 的onResume 回调
     */
    public void onResume() {
        LogHelper.d("xdata >> onResume call begin");
        stateMachine.sendMessage(XDataStateMachine.MSG_RESUME);
    }

    /**
     * Activity 的onPause 回调
     */
    public void onPause() {
        LogHelper.d("xdata >> onPause call begin");
        stateMachine.sendMessage(XDataStateMachine.MSG_PAUSE);
    }

    /**
     * Activity 的onDestroy时回调
     */
    public void onDestroy() {
        LogHelper.d("xdata >> onDestroy call begin");
        stateMachine.sendMessage(XDataStateMachine.MSG_DESTROY);
    }
}
