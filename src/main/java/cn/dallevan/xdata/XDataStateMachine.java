/*
 * A state machine that handles SDK report events and lifecycle calls in order. It starts in
 * NotInitState, passes through InitingState on MSG_INIT, and reaches InittedState, which alone
 * handles resume, pause and event commits. MSG_DESTROY moves it to DestroyingState, which clears
 * the record of only-once events and sends MSG_RESET to return to NotInitState. Messages that come
 * before initialisation finishes are deferred so they can be handled once the machine reaches
 * InittedState.
 */
package cn.dallevan.xdata;

import android.os.Bundle;
import android.os.Message;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.statemachine.State;
import cn.dallevan.base.utils.statemachine.StateMachine;
import cn.dallevan.utils.BundleUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在stateMachine中收集各种事件上报
 */
public class XDataStateMachine extends StateMachine {

    /**
     * Public codes are posted by XDataManager.
     */
    public static final int MSG_INIT = 1;
    public static final int MSG_RESUME = 2;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_DESTROY = 4;
    public static final int MSG_IDLE = 5;
    public static final int MSG_COMMIT_EVENT = 6;

    /**
     * Internal codes that are only sent by the states themselves.
     */
    private static final int MSG_INITTING = 101;
    private static final int MSG_INIT_DONE = 102;
    private static final int MSG_RESET = 103;

    //key for handler msg
    public static final String EVENT_KEY = "event";
    public static final String ONLY_ONCE_KEY = "isOnlyOnce";
    public static final String PARAM_KEY = "param";

    private static final String TAG = "xdata#XDataStateMachine";

    /**
     * Keys of only-once events already committed; it lives only until handleDestroy clears it.
     */
    private Set<String> onlyOnceEvents = new HashSet<String>();

    // definition statues
    private NotInitState notInitState = new NotInitState();

    private InitingState initingState = new InitingState();

    private InittedState initredState = new InittedState();

    private DestroyingState destroyingState = new DestroyingState();

    protected XDataStateMachine(String name) {
        super(name);
        addState(notInitState);
        addState(initingState);
        addState(initredState);
        addState(destroyingState);
        // Every state is registered before the initial state is chosen, and all are top-level
        // states with no parent.
        setInitialState(notInitState);
    }

    public class NotInitState extends State {

        @Override
        public void enter() {
            LogHelper.d(TAG + "NotInitState enter >>");
        }

        @Override
        public void exit() {
            LogHelper.d(TAG + "NotInitState exit >>");
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                case MSG_INIT:
                    // The MSG_INIT is deferred as well as acted on, so InitingState receives it
                    // again and consumes it.
                    deferMessage(message);
                    transitionTo(initingState);
                    return true;
                default:
                    // Events posted before initialisation are deferred so they can be handled once
                    // the machine is initialised.
                    deferMessage(message);
                    return false;
            }
        }
    }

    public class InitingState extends State {

        @Override
        public void enter() {
            LogHelper.d(TAG + "InitingState enter >>");
            // Posts a message to itself, so the move to InittedState happens on a later handling
            // pass, not inside enter.
            sendMessage(MSG_INITTING);
        }

        @Override
        public void exit() {
            LogHelper.d(TAG + "InitingState exit >>");
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                case MSG_INITTING:
                    transitionTo(initredState);
                    return true;
                case MSG_INIT_DONE:
                    transitionTo(notInitState);
                    return true;
                // Absorbs the deferred MSG_INIT, and any duplicate, so the machine does not start
                // initialising twice.
                case MSG_INIT:
                    return true;
                default:
                    // Commits and lifecycle messages that arrive while initialising are deferred
                    // too.
                    deferMessage(message);
                    return false;
            }
        }
    }

    public class InittedState extends State {

        @Override
        public void enter() {
            LogHelper.d(TAG + "InittedState enter >>");
        }

        @Override
        public void exit() {
            LogHelper.d(TAG + "InittedState exit >>");
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                case MSG_RESUME:
                    handleResume();
                    return true;
                case MSG_PAUSE:
                    handlePause();
                    return true;
                case MSG_DESTROY:
                    // Deferred so that DestroyingState receives MSG_DESTROY and runs handleDestroy
                    // after the transition.
                    deferMessage(message);
                    transitionTo(destroyingState);
                    return true;
                case MSG_IDLE:
                    return true;
                case MSG_COMMIT_EVENT:
                    // Reads back the keys written by XDataManager.buildBundle; a missing only-once
                    // flag reads as false.
                    Bundle bundle = message.getData();
                    String event;
                    boolean isOnlyOnce;
                    event = bundle.getString(EVENT_KEY);
                    isOnlyOnce = bundle.getBoolean(ONLY_ONCE_KEY);
                    Bundle paramBundle = bundle.getBundle(PARAM_KEY);
                    commitEvent(event, BundleUtils.toMap(paramBundle),
                            isOnlyOnce);
                    return true;
                default:
                    // Messages not listed here are left unhandled.
                    return false;
            }
        }
    }

    public class DestroyingState extends State {
        @Override
        public void enter() {
            LogHelper.d(TAG + " DestroyingState enter >>");
        }

        @Override
        public void exit() {
            LogHelper.d(TAG + "DestroyingState exit >>");
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                case MSG_DESTROY:
                    // handleDestroy posts MSG_RESET, which moves the machine back to NotInitState.
                    handleDestroy();
                    return true;
                case MSG_RESET:
                    transitionTo(notInitState);
                    return true;
                case MSG_INIT:
                    // Kept until MSG_RESET returns the machine to NotInitState.
                    deferMessage(message);
                    return true;
                default:
                    // Messages other than MSG_DESTROY, MSG_RESET and MSG_INIT are not deferred
                    // while destroying.
                    return false;
            }
        }
    }

    /**
     * todo: 执行参数上报
     */
    private void commitEvent(String event, Map<String, String> params, boolean isOnlyOnce) {
        // The first only-once commit of a key is recorded and logged; later ones are dropped until
        // destroy clears the set.
        if (isOnlyOnce && onlyOnceEvents.contains(event)) {
            LogHelper.w(TAG + " >> commitEvent ignored, is only once msg : " + event);
            return;
        }
        if (isOnlyOnce) {
            onlyOnceEvents.add(event);
        }
        StringBuilder builder = new StringBuilder();
        // Params are logged as "key=value," pairs, e.g. {roleId=7} gives "roleId=7,"; null params
        // give an empty list.
        if(params != null){
            for(String key : params.keySet()){
                builder.append(key).append("=").append(params.get(key)).append(",");
            }
        }
        LogHelper.d(TAG + " >> commitEvent: " + event+", params: "+builder.toString());
    }

    private void handleResume() {
        LogHelper.d(TAG + " >> onResume finish");
    }

    private void handlePause() {
        LogHelper.d(TAG + " >> onPause finish");
    }

    private void handleDestroy() {
        //todo:执行销毁操作
        onlyOnceEvents.clear();
        sendMessage(obtainMessage(MSG_RESET));
        LogHelper.d(TAG + " >> onDestroy finish");
    }

}
