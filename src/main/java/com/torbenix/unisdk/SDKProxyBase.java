/*
 * Gives empty bodies to the login, logout, exit, pay and player-info hooks, so a subclass needs to
 * implement only vendorInit and the hooks its vendor actually uses.
 */
package com.torbenix.unisdk;

import android.app.Activity;

import org.json.JSONObject;

public abstract class SDKProxyBase extends AccountSDKProxyBase
{
	public SDKProxyBase()
	{

	}

	@Override
	protected void vendorLogin(Activity a, JSONObject params)
	{

	}

	@Override
	protected void vendorLogout(Activity a, JSONObject params)
	{

	}

	@Override
	protected void vendorExit(Activity a)
	{

	}

	@Override
	protected void vendorPay(Activity a, String payInfo, JSONObject roleInfo)
	{

	}

	@Override
	protected void vendorSetPlayerInfo(Activity a, String infoType, JSONObject roleInfo)
	{

	}
}
