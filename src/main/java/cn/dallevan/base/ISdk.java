package cn.dallevan.base;

import android.app.Activity;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

/**
 * SDK统一调用接口。
 */

public interface ISdk {
    /**
     * 初始化方法.
     */
    void init(Activity activity, SDKParams cp);
    /**
     * 登陆方法.
     */
    void login(Activity activity, SDKParams cp);
    /**
     * 注销方法.
     */
    void logout(Activity activity, SDKParams cp);
    /**
     * 支付方法.
     */
    void pay(Activity activity, SDKParams cp);
    /**
     * 退出方法.
     */
    void exit(Activity activity, SDKParams cp);

    /**
     * 通用调用
     */
    void call(String method, Activity activity, SDKParams cp);

    /**
     * 设置角色数据.
     */
    void setRoleData(Activity activity, SDKParams cp);

    /**
     * 绑定到Activity生命周期上
     */
    IActivityLifeCycle lifeCycle();

    /**
     * 校验相关协议类是否存在，用于提前预防打包忘记加载jar等问题。
     * @throws IllegalArgumentException
     */
    void checkProtocol() throws IllegalArgumentException;
}
