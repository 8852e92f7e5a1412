package cn.dallevan.base.remote;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.EncryptSpec;

import okhttp3.RequestBody;

/**
 * A request registered for a key (RemoteRequestKey). RemoteObject builds one per call, passes it
 * the caller's params, then POSTs its body to its URL and parses the reply with its spec.
 */
public interface RemoteRequest {
    void init(SDKParams params);

    String getURL(String requestKey);

    RequestBody getBody();

    EncryptSpec getEncryptSpec();
}
