/*
 * Callback with one method for signalling that a module finished initializing.
 */
package cn.dallevan.ftimpl.message.modules;

public interface ModuleInitCallback {

    /**
     * 模块初始化完成时调用
     */
    void onInitComplete();
}
