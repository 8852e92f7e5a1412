/*
 * Plain carrier of initialization values: app, channel, server, account and role identifiers plus
 * an Android Context. All are public mutable fields with no validation or defaults beyond the
 * EMPTY constant.
 */
package cn.melbenex.sdk.export;

import android.content.Context;

public class InitParam {

	public static final String EMPTY = "empty";

	public String si;

	public String appId;

	public String bizSrc;

	public String channelId;

	public String subChannelId;

	public String apiToken;

	public String serverId;

	public String serverName;

	public String accountId;

	public String roleId;

	public String roleName;

	public String roleLevel;

	public Context context;

	public String ucId;

	public String chUserType;

	public String personId;

	public String chuid;

	public String gameId ;

	public String sdkVer;

}
