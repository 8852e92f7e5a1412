package cn.dallevan.export;

import android.app.Activity;
import android.content.Context;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.FTGameSdkImpl;

import java.util.Map;

/**
 * Static facade for the game side. Every method only forwards to the FTGameSdkImpl singleton, so
 * results, exceptions and threading all come from that implementation.
 */
public class FTGameSdk {
    private final static String SDK_NAME = "dssdk";

    /**
     * 获取接口版本号
     */
    public static String getVersion() {
        // Interface version string. It is hard-coded and separate from the SDK name returned by
        // getSdkName.
        return "4.0.3";
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    /**
     * 初始化渠道SDK
     *
     * @param activity 主Activity
     * @param params   初始化参数
     */
    public static void init(Activity activity, SDKParams params) throws Exception {
        // Declared to throw any Exception, so callers must handle whatever the implementation
        // raises while initializing.
        FTGameSdkImpl.getInstance().init(activity, params);
    }

    /**
     * 渠道登录
     *
     * @param activity 主Activity
     */
    public static void login(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().login(activity, params);
    }

    /**
     * 渠道注销登录
     *
     * @param activity 主Activity
     */
    public static void logout(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().logout(activity, params);
    }

    /**
     * 渠道SDK扩展调用入口
     *
     * @param activity 主Activity
     */
    public static void call(String action, Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().call(action, activity, params);
    }

    /**
     * 渠道SDK充值
     */
    public static void pay(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().pay(activity, params);
    }

    /**
     * 角色信息上报
     *
     * @param activity 主Activity
     */
    public static void setRoleData(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().setRoleData(activity, params);
    }

    /**
     * 渠道SDK退出
     *
     * @param activity 主Activity
     */
    public static void exit(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().exit(activity, params);
    }

    /**
     * Activity生命周期回调
     */
    public static IActivityLifeCycle lifeCycle() {
        // The returned listener should receive the host Activity's lifecycle callbacks.
        return FTGameSdkImpl.getInstance().lifeCycle();
    }

    /**
     * 展示客服中心
     *
     * @param activity 主Activity
     */
    public static void showCustomerService(Activity activity, SDKParams params) {
        FTGameSdkImpl.getInstance().showCustomerService(activity, params);
    }

    /**
     * 展示用户调研
     *
     * @param activity 主Activity
     */
    public static void showUserSurvey(Activity activity, SDKParams params) {
        FTGameSdkImpl.getInstance().showUserSurvey(activity, params);
    }

    /**
     * 展示手机号页面
     *
     * @param activity 主Activity
     */
    public static void showPhonePage(Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
        FTGameSdkImpl.getInstance().showPhonePage(activity, params);
    }

    /**
     * 获取渠道ID
     *
     * @param context 调用Activity
     * @return 渠道id
     */
    public static String getChannelId(Context context) {
        return FTGameSdkImpl.getInstance().getChannelId(context);
    }

    /**
     * 获取渠道包体类型
     *
     * @param context 调用Activity
     * @return 渠道包体类型
     */
    public static String getChannelBrand(Context context) {
        return FTGameSdkImpl.getInstance().getChannelBrand(context);
    }

    /**
     * 获取子渠道ID
     *
     * @param context 调用Activity
     * @return 子渠道id
     */
    public static String getSubChannelId(Context context) {
        return FTGameSdkImpl.getInstance().getSubChannelId(context);
    }

    /**
     * 申请Android动态权限
     *
     * @param permissions        权限列表
     * @param permissionCheckResult 权限申请结果回调
     */
    public static void requestPermissions(PermissionCheckResult permissionCheckResult, String... permissions) {
        // The callback comes first because permissions is a varargs parameter, and Java allows
        // varargs only in the last position.
        FTGameSdkImpl.getInstance().requestPermissions(permissionCheckResult, permissions);
    }

    /**
     * 提交事件
     *
     * @param key 事件名
     * @param map 事件数据
     */
    public static void commitEvent(String key, Map<String, Object> map) {
        FTGameSdkImpl.getInstance().commitEvent(key, map);
    }

    /**
     * 写入游戏自定义日志
     *
     * @param filename 文件名
     * @param content  log内容
     * @return 是否成功
     */
    public static boolean createCustomLogFile(String filename, String content) {
        // The result reports whether the write succeeded. Callers should check it rather than
        // assume the log file exists.
        return FTGameSdkImpl.getInstance().createCustomLogFile(filename, content);
    }

    /**
     * 是否显示手机号入口
     *
     * @return true：显示；false：不显示
     */
    public static boolean isShowPhone() {
        return FTGameSdkImpl.getInstance().isShowPhone();
    }

    /**
     * 获取实名认证信息
     *
     * @param context 调用Activity
     * @return 实名认证信息
     */
    public static RealNameInfo getRealNameInfo(Context context) {
        // Delegates with the given context. What comes back is decided by the implementation.
        return FTGameSdkImpl.getInstance().getRealNameInfo(context);
    }
}
