package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteLog;
import cn.dallevan.base.remote.RemoteRequest;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.ftimpl.crypto.RequestCipher;
import cn.dallevan.ftimpl.protocol.host.DefaultHostProvider;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * A request to the platform server. Its Expose fields are the request's data; subclasses fill
 * them in init. The body is a ProtocolRequest, encrypted with a fresh key kept for the reply.
 */
public class BaseParams implements RemoteRequest {
    private EncryptSpec encryptSpec;

    @Override
    public void init(SDKParams params) {
    }

    /**
     * The route's host with the request name as the last path segment; null without a route.
     */
    @Override
    public String getURL(String requestKey) {
        String host = new DefaultHostProvider().getHost(requestKey);
        HttpUrl url = host == null ? null : HttpUrl.parse(host);
        if (url == null) {
            RemoteLog.warn("no host for " + requestKey + ": " + host);
            return null;
        }
        return url.newBuilder().addPathSegment(requestKey).build().toString();
    }

    @Override
    public RequestBody getBody() {
        ProtocolRequest request = new ProtocolRequest().setData(getData());
        RequestBody body = request.toRequestBody(new RequestCipher());
        encryptSpec = request.getCipher();
        return body;
    }

    @Override
    public EncryptSpec getEncryptSpec() {
        return encryptSpec;
    }

    /**
     * What is sent as "data": this object's Expose fields, unless a subclass sends something else.
     */
    protected Object getData() {
        return this;
    }
}
