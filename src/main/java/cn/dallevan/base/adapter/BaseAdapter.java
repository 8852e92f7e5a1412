/*
 * Base for adapters that report outcomes as integer-coded events, passing each event unchanged to
 * the publisher given at construction.
 */
package cn.dallevan.base.adapter;

import cn.dallevan.base.event.IEventPublisher;

public abstract class BaseAdapter {
    protected IEventPublisher mEventPublisher;

    public BaseAdapter(IEventPublisher eventPublisher) {
        this.mEventPublisher = eventPublisher;
    }

    protected void publish(int eventType, Object... objs) {
        this.mEventPublisher.publish(eventType, objs);
    }
}
