package com.torbenix.unisdk.jf.statemachine;

/**
 * Android's hierarchical state machine (com.android.internal.util.StateMachine): messages are
 * handled on the machine's own thread, by the current state first.
 */
public class StateMachine extends com.android.internal.util.StateMachine {

    protected StateMachine(String name) {
        super(name);
    }
}
