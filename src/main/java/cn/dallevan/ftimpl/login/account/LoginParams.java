package cn.dallevan.ftimpl.login.account;

import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "account.login". The caller's params set no field of it: the server knows the
 * player by the request's client block.
 */
public class LoginParams extends BaseParams {
}
