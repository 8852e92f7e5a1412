package cn.dallevan.base.utils.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dallevan.base.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat state machine run on its own thread. Messages go to the current state; a state may call
 * transitionTo, which takes effect after its processMessage returns (exit, then enter), and then the
 * messages it deferred are handled again, first and in their order.
 */
public class StateMachine {
    private static final Object START = new Object();

    private final String name;
    private final Handler handler;
    private final List<State> states = new ArrayList<State>();
    private final List<Message> deferred = new ArrayList<Message>();
    private State initialState;
    private State currentState;
    private State destState;

    protected StateMachine(String name) {
        this.name = name;
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    public void addState(State state) {
        states.add(state);
    }

    public void setInitialState(State state) {
        initialState = state;
    }

    /**
     * Enters the initial state on the machine's thread, before any message sent after this call.
     */
    public void start() {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(0, START));
    }

    public Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public void sendMessage(int what) {
        handler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(Message msg) {
        msg.setTarget(handler);
        handler.sendMessage(msg);
    }

    /**
     * Keeps a copy of msg to be handled again after the next transition.
     */
    protected void deferMessage(Message msg) {
        deferred.add(Message.obtain(msg));
    }

    protected void transitionTo(State state) {
        destState = state;
    }

    private void dispatch(Message msg) {
        if (msg.obj == START) {
            currentState = initialState;
            currentState.enter();
            return;
        }
        if (currentState == null || !states.contains(currentState)) {
            LogHelper.w(name, "not started, message dropped: " + msg.what);
            return;
        }
        if (!currentState.processMessage(msg)) {
            LogHelper.d(name, currentState.getName() + " did not handle message " + msg.what);
        }
        if (destState != null) {
            State dest = destState;
            destState = null;
            currentState.exit();
            currentState = dest;
            currentState.enter();
            for (int i = deferred.size() - 1; i >= 0; i--) {
                Message m = deferred.get(i);
                m.setTarget(handler);
                handler.sendMessageAtFrontOfQueue(m);
            }
            deferred.clear();
        }
    }
}
