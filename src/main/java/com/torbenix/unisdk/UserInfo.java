/*
 * Login result handed to AuthListener on success or account switch.
 */
package com.torbenix.unisdk;

public class UserInfo
{
	public String channel;
	public String channelProductCode;
	public String userId;
	public String token;
}
