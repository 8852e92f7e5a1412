/*
 * Receiver whose final handle passes each event key and its parameters to BaseReceiver.handle
 * unchanged.
 */
package cn.dallevan.export;

import cn.dallevan.base.event.BaseReceiver;

public class SDKEventReceiver extends BaseReceiver {
    protected final boolean handle(int eventKey, Object... params) {
        return super.handle(eventKey, params);
    }
}
