/*
 * Callbacks an adapter uses to report login, logout and account switch results. Success and switch
 * carry a UserInfo, and failure carries an AUTH_ERROR and a message.
 */
package com.torbenix.unisdk;

import org.json.JSONObject;

public interface AuthListener
{
	/**
	 * FenveVio reports a login failure as code -ordinal.
	 */
	enum AUTH_ERROR
	{
		AUTH_FAIL
	}

	void onLoginSuccess(UserInfo info, JSONObject extparams);

	void onLoginFailure(String channel, AUTH_ERROR err, String errMsg, JSONObject extparams);

	void onLogout(String channel, JSONObject extparams);

	void onSwitch(UserInfo info, JSONObject extparams);
}
