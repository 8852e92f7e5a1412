/*
 * A Callable that carries a name, which NGCallableWrapper uses when reporting a slow call.
 */
package cn.dallevan.base.thread.task;

import java.util.concurrent.Callable;

public abstract class NGCallable<V> implements Callable<V>
{
    private String name;

    public NGCallable(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
