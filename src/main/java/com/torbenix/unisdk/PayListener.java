package com.torbenix.unisdk;

import org.json.JSONObject;

public interface PayListener
{
	/**
	 * FenveVio reports a pay failure as code ordinal.
	 */
	enum PAY_ERROR
	{
		PAY_FAIL
	}

	void onSuccess(String channel, String order_id, JSONObject extparams);

	void onFailure(String channel, String order_id, PAY_ERROR err, String errMsg, JSONObject extparams);
}
