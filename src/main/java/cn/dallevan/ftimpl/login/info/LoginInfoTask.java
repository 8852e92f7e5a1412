/*
 * Parses a response body into a LoginResult with the shared Gson, and reports success only when
 * the result is non-null.
 */
package cn.dallevan.ftimpl.login.info;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginResult;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class LoginInfoTask extends BaseResponse {

	private LoginResult loginInfo;

	/**
	 * Gson gives null for a JSON null body, which makes this return false.
	 */
	protected boolean parseLoginInfo(JsonObject body) {
		loginInfo = GsonUtil.gson().fromJson(body, LoginResult.class);
		return null != loginInfo;
	}

	@Override
	protected boolean parseJson(JsonObject body) {
		return parseLoginInfo(body);
	}

	/**
	 * @return null if not available
	 */
	public LoginResult getLoginInfo() {
		return loginInfo;
	}

}
