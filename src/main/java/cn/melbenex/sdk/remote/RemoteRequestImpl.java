/*
 * Default RequestSource that encrypts the object from getClient (itself, unless a subclass
 * overrides it) into the POST body. It builds the endpoint URL from the resolver, or from the
 * configured apiServer when the resolver gives nothing.
 */
package cn.melbenex.sdk.remote;

import android.text.TextUtils;

import cn.melbenex.sdk.core.XDataSdkImpl;
import cn.melbenex.sdk.crypto.CipherSpec;
import cn.melbenex.sdk.crypto.Codec;
import cn.melbenex.sdk.crypto.Encoding;
import cn.melbenex.sdk.remote.resolver.DefaultUrlResolver;
import cn.melbenex.sdk.remote.resolver.UrlResolver;

import cn.dallevan.aclog.log.NGLog;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class RemoteRequestImpl implements RequestSource {

	private static NGLog LOG = NGLog.createNGLog(RemoteRequestImpl.class.getName());
	/**
	 * Shared by all instances, as are the version string and the resolver.
	 */
	private static Codec codec = new Codec();
	private static String VERSION = "1.0";
	private static UrlResolver resolver = new DefaultUrlResolver();

	private RequestBody body;
	private CipherSpec spec;

	public RemoteRequestImpl() {

	}

	@Override
	public void init(RequestOptions options) {

	}

	@Override
	public final String buildUrl(final String resourceName) {
		// The body is built and cached here, so later buildBody calls return it instead of
		// encrypting again.
		body = buildBody();

		String serverEndPoint = resolveServer(resourceName);
		if (TextUtils.isEmpty(serverEndPoint)) {
			serverEndPoint = XDataSdkImpl.getInstance().getConfig().apiServer;
		}
		HttpUrl baseUrl = HttpUrl.parse(serverEndPoint);

		// An unparseable endpoint yields null, which makes RemoteObject skip the network call.
		if (baseUrl == null) {
			return null;
		}

		HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
		// Appends the resource name as a path segment, followed by the fixed query parameters ver,
		// df, cver and os.
		urlBuilder.addPathSegment(resourceName)
				.addQueryParameter("ver", VERSION)
				.addQueryParameter("df", Encoding.RA.toString())
				.addQueryParameter("cver", XDataSdkImpl.getVersion())
				.addQueryParameter("os", "android");
		HttpUrl url = urlBuilder.build();
		final String result = url.toString();
		LOG.d("Url:" + result);
		return result;
	}

	@Override
	public final RequestBody buildBody() {
		// Without a prior buildUrl, each call encrypts anew and nothing is cached.
		if (body == null) {
			EncryptedRequest enc = new EncryptedRequest().setData(getClient());

			spec = enc.getSpec();

			final RequestBody b = enc.toRequestBody(codec);
			// Read again after toRequestBody, since the spec only exists once encryption has run.
			spec = enc.getSpec();

			return b;
		}

		return body;
	}

	@Override
	public CipherSpec getSpec() {
		return spec;
	}



	protected String resolveServer(String resourceName) {

		return resolver.resolve(resourceName);
	}

	protected Object getClient() {
		return this;
	}

}
