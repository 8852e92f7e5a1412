package cn.dallevan.base.utils.statemachine;

import android.os.Message;

/**
 * One state of a StateMachine: entered and left on transitions, and given each message while
 * current.
 */
public class State {

    public void enter() {
    }

    public void exit() {
    }

    /**
     * @return true when the message was handled; false leaves it unhandled (it is dropped)
     */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
