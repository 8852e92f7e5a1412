/*
 * Contract for publishing an int event id with any number of parameters.
 */
package cn.dallevan.base.event;

public interface IEventPublisher
{
    void publish(int evt, Object... params);
}
