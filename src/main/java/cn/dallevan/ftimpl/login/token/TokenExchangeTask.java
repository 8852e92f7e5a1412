/*
 * Parses a token exchange response into a LoginResult for the refresh timer's success handler.
 */
package cn.dallevan.ftimpl.login.token;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginResult;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class TokenExchangeTask extends BaseResponse {

	private LoginResult loginInfo;

	@Override
	protected boolean parseJson(JsonObject body) {
		// Returns true whatever Gson produced; getLoginInfo hands back that result.
		loginInfo = GsonUtil.gson().fromJson(body, LoginResult.class);
		return true;
	}

	public LoginResult getLoginInfo() {
		return loginInfo;
	}

}
