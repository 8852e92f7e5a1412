package cn.dallevan.base.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event receiver. Each instance registers itself when constructed, so a receiver held in a
 * field gets events without further setup; it is held weakly and stops receiving when collected
 * or after detach(). Its @Subscribe methods are found on its first event.
 */
public class BaseReceiver
{
    private static final List<WeakReference<BaseReceiver>> sReceivers = new CopyOnWriteArrayList<WeakReference<BaseReceiver>>();

    private final Map<Integer, List<IEventDispatcher>> mDispatchers = new HashMap<Integer, List<IEventDispatcher>>();
    private volatile boolean mScaned;

    public BaseReceiver()
    {
        sReceivers.add(new WeakReference<BaseReceiver>(this));
    }

    public interface Visitor<T>
    {
        void visit(T receiver, int evt, Object... params);
    }

    /**
     * Visits every live receiver in registration order. Entries of collected receivers are
     * dropped on the way.
     */
    public static void visit(Visitor<BaseReceiver> visitor, int evt, Object... params)
    {
        for (WeakReference<BaseReceiver> ref : sReceivers)
        {
            BaseReceiver receiver = ref.get();
            if (receiver == null)
            {
                sReceivers.remove(ref);
            }
            else
            {
                visitor.visit(receiver, evt, params);
            }
        }
    }

    public void detach()
    {
        for (WeakReference<BaseReceiver> ref : sReceivers)
        {
            if (ref.get() == this)
            {
                sReceivers.remove(ref);
            }
        }
    }

    public boolean hasScaned()
    {
        return mScaned;
    }

    /**
     * Binds each @Subscribe method declared by target's class and its superclasses (up to
     * BaseReceiver) to the events it lists.
     */
    public synchronized void scanSubscriber(Object target)
    {
        if (mScaned)
        {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != BaseReceiver.class; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                Subscribe subscribe = m.getAnnotation(Subscribe.class);
                if (subscribe == null)
                {
                    continue;
                }
                for (int evt : subscribe.event())
                {
                    List<IEventDispatcher> list = mDispatchers.get(evt);
                    if (list == null)
                    {
                        list = new ArrayList<IEventDispatcher>();
                        mDispatchers.put(evt, list);
                    }
                    list.add(new EventDispatcher(target, m));
                }
            }
        }
        mScaned = true;
    }

    /**
     * Runs the handlers bound to evt; true when at least one ran.
     */
    protected boolean handle(int evt, Object... params)
    {
        List<IEventDispatcher> list;
        synchronized (this)
        {
            list = mDispatchers.get(evt);
        }
        boolean handled = false;
        if (list != null)
        {
            for (IEventDispatcher dispatcher : list)
            {
                handled |= dispatcher.dispatch(params);
            }
        }
        return handled;
    }
}
