package com.torbenix.unisdk;

/**
 * How an adapter hands async results and events back (FenveVio implements it).
 */
public interface SDKDelegate
{
	void onAsyncCallResult(String channel, int idx, String data, byte[] buf);

	void onEvent(String channel, String type, String data, byte[] buf);
}
