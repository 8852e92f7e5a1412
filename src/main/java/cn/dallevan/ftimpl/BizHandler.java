/*
 * Base for a handler that runs with an Activity and SDKParams, can publish events, and reports its
 * outcome through a Listener success or failure callback.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;

public abstract class BizHandler
{
	protected IEventPublisher publisher;
	protected Listener listener;

	public BizHandler(IEventPublisher publisher, Listener listener)
	{
		this.publisher = publisher;
		this.listener = listener;
		// Both collaborators are required, so a null for either aborts construction and no
		// half-built handler exists.
		if( this.publisher == null || this.listener == null) {
			throw new IllegalArgumentException("IEventPublisher & Listener cannot be null.");
		}
	}

	protected abstract void start(Activity context, SDKParams params);

	public interface Listener
	{
		void onSuccess(SDKParams params);
		void onFailed(SDKParams params);
	}
}
