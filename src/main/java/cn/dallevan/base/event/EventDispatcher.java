/*
 * Binds one reflected method, static or instance, to a weakly held target so that calling dispatch
 * can deliver an event to it. The constructor caches three facts: whether the method is static,
 * whether it takes no parameters, and accessibility. dispatch chooses how to invoke from those
 * flags. For a method with parameters, invokeMethodWithParameter first checks each argument
 * against its parameter type through isAssignableFrom. Any exception, from a type mismatch to one
 * thrown by the invoked method, ends as a printed stack trace, an error log and a false return.
 */
package cn.dallevan.base.event;

import android.util.Log;

import cn.dallevan.base.log.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class EventDispatcher implements IEventDispatcher
{
    private static final String TAG = "EventDispatcher";

    private Method mMethod;
    private boolean mIsStaticMethod;
    private boolean mEmptyArgs;
    /**
     * Held weakly so the dispatcher does not keep the target alive; once the target is collected,
     * an instance method is no longer called and dispatch returns false.
     */
    private WeakReference<Object> mTargetRef;

    EventDispatcher(Object target, Method m)
    {
        mTargetRef = new WeakReference<Object>(target);
        mMethod = m;
        // Lets reflection call handler methods that are not public.
        mMethod.setAccessible(true);
        mIsStaticMethod = Modifier.isStatic(mMethod.getModifiers());
        Class[] types = mMethod.getParameterTypes();
        // When true, dispatch skips argument checking entirely, so any arguments passed are
        // ignored.
        mEmptyArgs = (types == null || types.length == 0);
    }

    @Override
    public boolean dispatch(Object... args)
    {
        // Set true only after an invocation returns normally; any exception leaves it false.
        boolean dispatch4Static = false;
        try
        {
            // A static method needs no target, so it runs even after the weak reference has been
            // cleared.
            if (mIsStaticMethod)
            {
                if (mEmptyArgs)
                {
                    mMethod.invoke(null);
                }
                else
                {
                    invokeMethodWithParameter(null, args);
                }
                dispatch4Static = true;
            }
            else if (mTargetRef.get() != null)
            {
                if (mEmptyArgs)
                {
                    mMethod.invoke(mTargetRef.get());
                }
                else
                {
                    invokeMethodWithParameter(mTargetRef.get(), args);
                }
                dispatch4Static = true;
            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (!dispatch4Static)
        {
            Log.e(TAG, "dispatch method:" + mMethod.toString());
        }

        return dispatch4Static;
    }

    private void invokeMethodWithParameter(Object target, Object... args)
    {
        Class[] methodParamTypes = mMethod.getParameterTypes();
        int len1 = methodParamTypes != null ? methodParamTypes.length : 0;
        int len2 = args != null ? args.length : 0;

        // Extra arguments are allowed and dropped, but too few is a mismatch: a (String, int)
        // method given ("a", 3, x) is invoked with ("a", 3).
        if (len1 > len2)
        {
            LogHelper.w(TAG, "type mismatch, param len less than type len");
            throw new RuntimeException("type mismatch");
        }

        Object[] invokeParams = new Object[len1];
        for (int i = 0; i < len1; i++)
        {
            Class type = methodParamTypes[i];
            // getClass always yields a reference type, so for an int parameter the argument's
            // class is Integer, which the primitive table in isAssignableFrom accepts.
            Class param = args[i].getClass();
            if (!isAssignableFrom(type, param))
            {
                LogHelper.w(TAG, "type mismatch, method param type:"
                                + type + ", invoke param type:" + param);
                throw new RuntimeException("type mismatch");
            }
            invokeParams[i] = args[i];
        }

        try
        {
            mMethod.invoke(target, invokeParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * If either side is primitive, a fixed table decides, treating wrapper and primitive forms
     * alike. Long and double accept long, int, short, double and float. Int and float accept int,
     * short and float. Short, char and boolean accept only themselves, and byte appears in no row.
     * Otherwise Class.isAssignableFrom decides, so an Integer argument passes for a long parameter
     * but fails for a Long one.
     */
    private static boolean isAssignableFrom(Class type, Class param)
    {
        if (type.isPrimitive() || param.isPrimitive())
        {
            if ((type.equals(Long.class) || type.equals(long.class)
                            || type.equals(Double.class) || type.equals(double.class))
                            && (param.equals(Long.class) || param.equals(long.class)
                            || param.equals(Integer.class) || param.equals(int.class)
                            || param.equals(Short.class) || param.equals(short.class)
                            || param.equals(Double.class) || param.equals(double.class)
                            || param.equals(Float.class) || param.equals(float.class)))
            {
                return true;
            }
            else if ((type.equals(Integer.class) || type.equals(int.class)
                            || type.equals(Float.class) || type.equals(float.class))
                            && (param.equals(Integer.class) || param.equals(int.class)
                            || param.equals(Short.class) || param.equals(short.class)
                            || param.equals(Float.class) || param.equals(float.class)))
            {
                return true;
            }
            else if ((type.equals(Short.class) || type.equals(short.class))
                            && (param.equals(Short.class) || param.equals(short.class)))
            {
                return true;
            }
            else if ((type.equals(Character.class) || type.equals(char.class))
                            && (param.equals(Character.class) || param.equals(char.class)))
            {
                return true;
            }
            else if ((type.equals(Boolean.class) || type.equals(boolean.class))
                            && (param.equals(Boolean.class) || param.equals(boolean.class)))
            {
                return true;
            }
            return false;
        }
        else
        {
            return type.isAssignableFrom(param);
        }
    }
}
