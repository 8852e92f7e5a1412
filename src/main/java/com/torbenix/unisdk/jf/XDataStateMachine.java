/*
 * Routes X-Data SDK lifecycle calls through four states, so requests that arrive before init
 * finishes wait instead of reaching an uninitialized SDK. MSG_INIT moves NotInitState to
 * InitingState, where init calls XDataSdk.onCreate and posts MSG_INIT_SUCCESS or MSG_INIT_FAILED
 * to move on to InittedState or back to NotInitState. Only InittedState runs resume, pause,
 * parameter and config updates, event commits and service start. MSG_ON_DESTROY moves it to
 * DestroyingState, which destroys the SDK and posts MSG_DESTROY_COMPLETE to return to
 * NotInitState. Several states defer a message and then transition, so that the next state handles
 * it.
 */
package com.torbenix.unisdk.jf;

import android.os.Message;

import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataException;
import cn.melbenex.sdk.export.XDataSdk;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.jf.statemachine.State;
import com.torbenix.unisdk.jf.statemachine.StateMachine;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XDataStateMachine extends StateMachine
{
	//    //////////////////////////////////////////////////////////////////////////
//    / ////////////////////////////// outer api msg /////////////////////////////
//    //////////////////////////////////////////////////////////////////////////
	/** 初始化SDK */
	public static final int MSG_INIT = 1;
	/** SDK onResume */
	public static final int MSG_ON_RESUME = 2;
	/** SDK onPause */
	public static final int MSG_ON_PAUSE = 3;
	/** SDK onDestroy */
	public static final int MSG_ON_DESTROY = 4;
	/** SDK onUpdate */
	public static final int MSG_ON_UPDATE = 5;
	/** commit xdata msg */
	public static final int MSG_COMMIT_EVENT = 6;
	/**
	 * The obj is a Map read only for KEY_EVENT_INIT_CONFIG, and a null obj starts the service with
	 * a new AgaConfig; it is handled only in InittedState.
	 */
	public static final int MSG_START_SERVICE = 7;

	/**
	 * Unlike MSG_START_SERVICE, the obj here is the AgaConfig itself, not a Map.
	 */
	public static final int MSG_ON_UPDATE_CONFIG = 8;

//    //////////////////////////////////////////////////////////////////////////
//    /////////////////////////////// private msg //////////////////////////////
//    //////////////////////////////////////////////////////////////////////////
	/** init success */
	private static final int MSG_INIT_SUCCESS = 101;
	/** init failed */
	private static final int MSG_INIT_FAILED = 102;
	/** destroy complete */
	private static final int MSG_DESTROY_COMPLETE = 103;

	/**
	 * State enter and exit logs append the state name with no separator, giving e.g.
	 * "xdata#XDataStateMachineNotInitState enter >>".
	 */
	private static final String TAG = "xdata#XDataStateMachine";

	/**
	 * Keys of the Map carried as MSG_INIT's obj; a missing key yields a null InitParam or
	 * AgaConfig passed to init.
	 */
	public static final String KEY_EVENT_INIT_PARAM = "initParam";
	public static final String KEY_EVENT_INIT_CONFIG = "initConfig";
	//commit event msg's key
	public static final String KEY_UPLOAD_NOW = "isUploadNow";
	/**
	 * The isOnlyOnce and isUploadNow values must be Boolean and present, because InittedState
	 * unboxes them directly.
	 */
	public static final String KEY_ONLY_ONCE = "isOnlyOnce";
	/**
	 * The event value is turned into a String with String.valueOf, so a missing value becomes
	 * "null".
	 */
	public static final String KEY_EVENT_MSG = "event";
	public static final String KEY_EVENT_PARAM = "param";

	/** names of events already committed */
	private Set<String> mCommittedXDataMsgSet = new HashSet<String>();

	/**
	 * Single state instances, referenced by every transitionTo call below.
	 */
	private NotInitState mNotInitState = new NotInitState();
	private InitingState mInitingState = new InitingState();
	private InittedState mInitedState = new InittedState();
	private DestroyingState mDestroyingState = new DestroyingState();

	protected XDataStateMachine(String name)
	{
		super(name);

		addState(mNotInitState);
		addState(mInitingState);
		addState(mInitedState);
		addState(mDestroyingState);
		// Starting in NotInitState means nothing but MSG_INIT makes progress until init succeeds.
		setInitialState(mNotInitState);
	}

	/**
	 * SDK初始化
	 *
	 * @param xdataParams
	 *            初始化参数
	 */
	private void init(InitParam xdataParams, AgaConfig agaConfig)
	{
		// X-Data SDK初始化
		XDataSdk.getInstance().setDebugMode(false);
		LogUtil.i(TAG + " >> onCreate: " + initParam2String(xdataParams));
		try
		{
			// The outcome of onCreate decides which private message is queued, and InitingState
			// acts on it to leave the initing state.
			XDataSdk.getInstance().onCreate(xdataParams, agaConfig);
			sendMessage(obtainMessage(MSG_INIT_SUCCESS));
			LogUtil.i(TAG + " >> initServer finish");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception from onCreate sends the machine back to NotInitState, where a later
			// MSG_INIT can try again.
			sendMessage(obtainMessage(MSG_INIT_FAILED));
		}
	}

	private void onDestroy()
	{
		XDataSdk.getInstance().onDestroy();
		// Clearing the record lets once-only events be committed again after a later init.
		mCommittedXDataMsgSet.clear();
		// Completion is sent as a message so DestroyingState moves to NotInitState, which then
		// receives any MSG_INIT deferred during destruction.
		sendMessage(obtainMessage(MSG_DESTROY_COMPLETE));
		LogUtil.i(TAG + " >> onDestroy finish");
	}

	private void onResume()
	{
		XDataSdk.getInstance().onResume();
		LogUtil.i(TAG + " >> onResume finish");
	}

	private void onPause()
	{
		XDataSdk.getInstance().onPause();
		LogUtil.i(TAG + " >> onPause finish");
	}

	private void updateXDataParam(InitParam xdataParams)
	{
		LogUtil.i(TAG + " >> updateXDataParam: " + initParam2String(xdataParams));
		try
		{
			// A failed update is only logged; the machine stays in InittedState.
			XDataSdk.getInstance().onUpdate(xdataParams);
		}
		catch (XDataException e)
		{
			LogUtil.e(TAG, " >> updateXDataParam failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void commitEvent(String event, Map<String, ? extends Object> params, boolean isOnlyOnce,
							 boolean isUploadNow)
	{
		// Example: committing "login" with isOnlyOnce true twice sends it once, and the second
		// call is only logged.
		if (isOnlyOnce && mCommittedXDataMsgSet.contains(event))
		{
			LogUtil.i(TAG + " >> commitEvent ignored, is only once msg : " + event);
			return;
		}
		StringBuilder sb = new StringBuilder();

		// Null params are allowed and only leave the logged list empty; {level=3} logs as
		// "level=3,".
		if(params != null) {
			for(String key : params.keySet()) {
				Object value = params.get(key);

				String valueStr = String.valueOf(value);

				sb.append(key).append("=").append(valueStr).append(",");
			}
		}
		LogUtil.i(TAG + " >> commitEvent: " + event + ", params: "+sb.toString());
		try
		{
			// isUploadNow picks commitEventSync; otherwise commitEvent is used.
			if (isUploadNow)
			{
				XDataSdk.getInstance().commitEventSync(event, params);
			}

			else
			{
				XDataSdk.getInstance().commitEvent(event, params);
			}
			// The name is recorded only after the SDK call returns, so a failed commit can be
			// retried. Every successful commit is recorded, even one without isOnlyOnce, so a
			// later once-only request for that name is skipped.
			mCommittedXDataMsgSet.add(event);
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, " >> commitEvent failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private String initParam2String(InitParam params)
	{
		if (params == null)
		{
			// A null InitParam yields null, which the log calls print as "null".
			return null;
		}
		StringBuilder sb = new StringBuilder();

		sb.append("InitParam>").append(" appId:").append(params.appId)
				.append(", channelId:").append(params.channelId)
				.append(", subChannelId:").append(params.subChannelId)
				.append(", si:").append(params.si)
				.append(", sdkVer:").append(params.sdkVer)
				.append(", bizSrc:").append(params.bizSrc)
				.append(", accountId:").append(params.accountId)
				.append(", chUserType:").append(params.chUserType)
				.append(", chuid:").append(params.chuid)
				.append(", accountId:").append(params.accountId)
				.append(", gameId:").append(params.gameId)
				.append(", serverId:").append(params.serverId)
				.append(", serverName:").append(params.serverName)
				.append(", roleId:").append(params.roleId)
				.append(", roleName:").append(params.roleName)
				.append(", roleLevel:").append(params.roleLevel);

		return sb.toString();
	}

	public class NotInitState extends State
	{
		@Override
		public void enter()
		{
			LogUtil.i(TAG + "NotInitState enter >>");
		}

		@Override
		public void exit()
		{
			LogUtil.i(TAG + "NotInitState exit >>");
		}

		@Override
		public boolean processMessage(Message message)
		{
			switch (message.what)
			{
				case MSG_INIT:
					// Deferred before the transition so InitingState receives the same message and
					// runs init.
					deferMessage(message);
					transitionTo(mInitingState);
					return true;
				default:
					// Other requests, such as MSG_ON_RESUME, are deferred here and reported as not
					// handled.
					deferMessage(message);
					break;
			}
			return false;
		}
	}

	public class InitingState extends State
	{
		@Override
		public void enter()
		{
			LogUtil.i(TAG + "InitingState enter >>");
		}

		@Override
		public void exit()
		{
			LogUtil.i(TAG + "InitingState exit >>");
		}

		@Override
		public boolean processMessage(Message message)
		{
			switch (message.what)
			{
				case MSG_INIT_SUCCESS:
					transitionTo(mInitedState);
					break;
				case MSG_INIT_FAILED:
					transitionTo(mNotInitState);
					break;
				// The obj must be a Map keyed by KEY_EVENT_INIT_PARAM and KEY_EVENT_INIT_CONFIG.
				case MSG_INIT:
					InitParam xdataInitParam;
					AgaConfig agaConfig;
					if (message.obj != null)
					{
						Map<String, Object> paramMap = (Map<String, Object>) message.obj;

						xdataInitParam = (InitParam) paramMap.get(KEY_EVENT_INIT_PARAM);
						agaConfig = (AgaConfig) paramMap.get(KEY_EVENT_INIT_CONFIG);
					}
					else
					{
						// A null obj initializes with default-constructed InitParam and AgaConfig.
						xdataInitParam = new InitParam();
						agaConfig = new AgaConfig();
					}
					init(xdataInitParam, agaConfig);
					break;
				default:
					// Lifecycle and commit requests arriving mid-init are deferred so InittedState
					// can handle them after success.
					deferMessage(message);
					return false;
			}
			return true;
		}
	}

	public class InittedState extends State
	{
		@Override
		public void enter()
		{
			LogUtil.i(TAG + "InittedState enter >>");
		}

		@Override
		public void exit()
		{
			LogUtil.i(TAG + "InittedState exit >>");
		}

		@Override
		public boolean processMessage(Message message)
		{
			switch (message.what)
			{
				case MSG_ON_DESTROY:
					// Deferred so DestroyingState receives it and calls onDestroy after the
					// transition.
					deferMessage(message);
					transitionTo(mDestroyingState);
					break;
				case MSG_ON_RESUME:
					onResume();
					break;
				case MSG_ON_PAUSE:
					onPause();
					break;
				case MSG_ON_UPDATE:
					// update
					InitParam xdataInitParam = (message.obj != null) ? (InitParam) message.obj : new InitParam();
					updateXDataParam(xdataInitParam);
					break;
				case MSG_COMMIT_EVENT:
					// The obj must be a Map built with the KEY_* commit keys; KEY_EVENT_PARAM may
					// be absent, which commitEvent accepts as null params.
					final Map<String, Object> msgParams = (Map<String, Object>) message.obj;
					final String event = String.valueOf(msgParams.get(KEY_EVENT_MSG));
					final boolean isOnlyOnce = (boolean) msgParams.get(KEY_ONLY_ONCE);
					final boolean isUploadNow = (boolean) msgParams.get(KEY_UPLOAD_NOW);
					final Map<String, Object> params = (Map<String, Object>) msgParams.get(KEY_EVENT_PARAM);
					commitEvent(event, params, isOnlyOnce, isUploadNow);
					break;
				case MSG_START_SERVICE:
					AgaConfig agaConfig = message.obj != null ? (AgaConfig) ((Map<String, Object>) message.obj).get(KEY_EVENT_INIT_CONFIG) : new AgaConfig();
					XDataSdk.getInstance().startService(agaConfig);
					break;
				case MSG_ON_UPDATE_CONFIG:
					if (message.obj != null)
					{
						AgaConfig agaConfig1 = (AgaConfig) message.obj;
						try
						{
							XDataSdk.getInstance().updateConfig(agaConfig1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							LogUtil.e(TAG, "MSG_ON_UPDATE_CONFIG failed:" + e.getMessage());
						}
					}
					else
					{
						LogUtil.e(TAG, "MSG_ON_UPDATE_CONFIG failed, msg.obj is null");
					}
					break;
				default:
					// This includes a repeated MSG_INIT, which is not deferred here.
					return false;
			}
			return true;
		}
	}

	public class DestroyingState extends State
	{
		@Override
		public void enter()
		{
			LogUtil.i(TAG + " DestroyingState enter >>");
		}

		@Override
		public void exit()
		{
			LogUtil.i(TAG + "DestroyingState exit >>");
		}

		@Override
		public boolean processMessage(Message message)
		{
			switch (message.what)
			{
				case MSG_DESTROY_COMPLETE:
					// Entering NotInitState lets it receive any MSG_INIT kept while destroying.
					transitionTo(mNotInitState);
					break;
				case MSG_ON_DESTROY:
					// Reached through the deferral in InittedState.
					onDestroy();
					break;
				case MSG_INIT:
					// Kept until MSG_DESTROY_COMPLETE returns the machine to NotInitState.
					deferMessage(message);
					break;
				default:
					// Only destroy messages are handled here, and other messages than MSG_INIT are
					// not deferred.
					return false;
			}
			return true;
		}
	}
}
