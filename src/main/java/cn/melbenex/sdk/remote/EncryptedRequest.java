/*
 * Turns a payload into an encrypted POST body. The whole object is serialized to JSON, including a
 * random request id, a format tag and client info collected at construction. Bodies larger than 4
 * KiB are gzipped, then the Codec encrypts the result and packs it with key, IV and cipher
 * registry version into an Envelope. The CipherSpec from encryption is stored, so getSpec stays
 * null until toRequestBody has run, and the reply must be decrypted with that spec.
 */
package cn.melbenex.sdk.remote;

import android.util.Base64;
import android.util.Pair;

import cn.melbenex.library.util.GZIP;
import cn.melbenex.sdk.device.info.ClientInfo;
import cn.melbenex.sdk.crypto.CipherRegistry;
import cn.melbenex.sdk.crypto.CipherSpec;
import cn.melbenex.sdk.crypto.Codec;
import cn.melbenex.sdk.crypto.Encoding;
import cn.melbenex.sdk.utils.GsonProvider;

import cn.dallevan.aclog.log.NGLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.UUID;

public class EncryptedRequest {
	private static NGLog LOG = NGLog.createNGLog(EncryptedRequest.class.getName());

	public static class Envelope {
		@Expose
		@SerializedName(value = "k")
		private String key;

		@Expose
		@SerializedName(value = "i")
		private String iv;

		@Expose
		@SerializedName(value = "v")
		private int version;

		@Expose
		@SerializedName(value = "d")
		private String data;
	}

	/**
	 * Fresh per instance: a UUID with dashes removed, 32 hex characters.
	 */
	@Expose
	@SerializedName(value = "id")
	private String requestId = UUID.randomUUID().toString()
			.replace("-", "");

	@Expose
	@SerializedName(value = "df")
	private String dataFormat = "ra";

	@Expose
	@SerializedName(value = "client")
	private Object clientInfo = ClientInfo.collect();

	@Expose
	@SerializedName(value = "data")
	private Object payload;

	private CipherSpec spec;

	/**
	 * Threshold in bytes, 4096. A 5000-byte body is gzipped and tagged GZ_RA; exactly 4096 bytes
	 * stays plain because the test is strictly greater.
	 */
	private static long MAX_PLAIN_SIZE = 4 * 1024;


	/**
	 * A null payload becomes an empty Object, so the data field is never null.
	 */
	public EncryptedRequest setData(Object data) {
		this.payload = data;
		if (this.payload == null) {
			this.payload = new Object();
		}
		return this;
	}

	/**
	 * On a null result this returns an empty string and leaves spec as it was. On a first call,
	 * buildEnvelope then throws reading the null spec and toRequestBody returns null.
	 */
	protected String encryptBody(final Codec codec, final byte[] body, Encoding encoding) {
		Pair<CipherSpec, byte[]> result = codec.encrypt(body);
		if (result == null) {
			return "";
		}

		spec = result.first;
		// The encoding rides on the spec so RemoteResponseBase knows to gunzip the reply.
		spec.setEncoding(encoding);

		byte[] data = result.second;

		return new String(Base64.encode(data, Base64.DEFAULT));
	}

	protected Envelope buildEnvelope(final Codec codec) throws IOException {
		byte[] rawBody = GsonProvider.getGson().toJson(this).getBytes();

		Encoding encoding = Encoding.RA;
		if (rawBody.length > MAX_PLAIN_SIZE) {
			rawBody = GZIP.compressToByte(rawBody);
			encoding = Encoding.GZ_RA;
		}

		String data = encryptBody(codec, rawBody, encoding);

		Envelope e = new Envelope();
		e.version = CipherRegistry.getInstance().getVersion();
		e.iv = spec.getIv();
		e.key = spec.getKey();
		e.data = data;

		return e;
	}

	/**
	 * The JSON is sent with a form media type. Any failure is logged and null is returned, which
	 * RemoteObject treats as no request.
	 */
	public RequestBody toRequestBody(final Codec codec) {
		try {
			Envelope envelope = buildEnvelope(codec);
			String body = GsonProvider.getGson().toJson(envelope);

			MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

			return RequestBody.create(mediaType, body.getBytes());

		} catch (Throwable t) {
			LOG.w(t);
		}

		return null;
	}

	public CipherSpec getSpec() {
		return spec;
	}

}
