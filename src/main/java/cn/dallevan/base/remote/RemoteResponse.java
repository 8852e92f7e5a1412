/*
 * Response contract: RemoteObject creates an instance reflectively and calls parseBody, passing a
 * null body when the request failed.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.security.EncryptSpec;

public interface RemoteResponse {
    void parseBody(byte[] body, EncryptSpec encryptSpec, String url);
    int stateCode();
    int subCode();
    String desc();
    String message();
    String composeMsg();
    boolean success();
}
