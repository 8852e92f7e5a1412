/*
 * Callback with no arguments for reporting that a message was consumed.
 */
package cn.dallevan.ftimpl.message.modules;

public interface ConsumeMsgListener {

    void onMsgConsumed();

}
