/*
 * Callbacks an adapter makes when an exit is confirmed or cancelled.
 */
package com.torbenix.unisdk;

public interface ExitListener
{
	void onExit(String channel);

	void onCancel(String channel);
}
