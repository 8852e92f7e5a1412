/*
 * Reports whether an adapter's init succeeded, with a message on failure.
 */
package com.torbenix.unisdk;

public interface InitListener
{
	void onInitSuccess(String channel);

	void onInitFailure(String channel, String msg);
}
