package com.torbenix.unisdk.jf.statemachine;

/**
 * A state of {@link StateMachine}: Android's com.android.internal.util.State.
 */
public class State extends com.android.internal.util.State {
}
