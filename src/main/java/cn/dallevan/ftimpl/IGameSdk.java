/*
 * Declares the game-facing SDK contract: account, payment, exit and role calls, named extra calls,
 * lifecycle forwarding, channel lookups, phone binding, events, real-name data, custom logs and
 * permissions. In FTGameSdkImpl, login, logout, pay, exit, setRoleData and call need init to have
 * finished first.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.Context;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.PermissionCheckResult;
import cn.dallevan.export.RealNameInfo;

import java.util.Map;

public interface IGameSdk {
    /**
     * In FTGameSdkImpl setup finishes asynchronously, so returning does not mean the SDK is ready.
     */
    void init(Activity activity, SDKParams params) throws Exception;
    void login(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    void logout(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    void pay(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    void exit(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    void setRoleData(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    /**
     * function selects the operation the implementation dispatches to.
     */
    void call(String function, Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;
    /**
     * The returned object receives the host's activity callbacks and can be used before init.
     */
    IActivityLifeCycle lifeCycle();

    /**
     * 显示客服页面
     */
    void showCustomerService(Activity activity, SDKParams sdkParams);

    /**
     * 显示用户调查页面
     */
    void showUserSurvey(Activity activity, SDKParams sdkParams);

    /**
     * 获取渠道ID
     */
    String getChannelId(Context context);

    /**
     * 获取分包信息
     */
    String getSubChannelId(Context context);

    /**
     * 是否展示手机号绑定按钮
     */
    boolean isShowPhone();

    void showPhonePage(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException;

    /**
     * 提交事件
     */
    void commitEvent(String eventId, Map<String, Object> eventParam);

    /**
     * 获取实名信息
     */
    RealNameInfo getRealNameInfo(Context context);

    /**
     * FTGameSdkImpl passes the first argument as tag and the second as content to the crash
     * manager.
     */
    boolean createCustomLogFile(String fileName, String error);

    /**
     * 请求权限
     *
     * @param permissions 权限列表，如：Manifest.permission.ACCESS_FINE_LOCATION
     */
    void requestPermissions(PermissionCheckResult listener, String... permissions);
}
