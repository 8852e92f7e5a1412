/*
 * Contract for handing any number of arguments to a dispatcher, which answers with a boolean.
 */
package cn.dallevan.base.event;

public interface IEventDispatcher
{
    boolean dispatch(Object... args);
}
