/*
 * Decodes a server reply into a code and message and hands its data section to subclasses. The
 * reply is JSON with status c and base64 ciphertext d. When c equals 1, d is decrypted with the
 * request's CipherSpec, gunzipped when that spec says GZ_RA, and read as an object. Its state
 * replaces the defaults, and its data goes to parseData on success or to parseExtra otherwise.
 */
package cn.melbenex.sdk.remote;

import android.util.Base64;

import cn.melbenex.library.util.GZIP;
import cn.melbenex.sdk.crypto.CipherSpec;
import cn.melbenex.sdk.crypto.Codec;
import cn.melbenex.sdk.crypto.Encoding;
import cn.melbenex.sdk.utils.GsonProvider;

import cn.dallevan.aclog.log.NGLog;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

public abstract class RemoteResponseBase implements RemoteResult {

	private static final NGLog LOG = NGLog.createNGLog(RemoteResponseBase.class.getName());
	private static final Codec codec = new Codec();
	private static final String ERROR_MESSAGE = "网络请求发生异常";

	/**
	 * Starts at code 2 with a generic error message and stays that way whenever decoding stops
	 * early, so isSuccess is false.
	 */
	protected ResponseState state = new ResponseState();

	private class ResponseState {
		@Expose
		@SerializedName(value = "code")
		private int code = 2;

		@Expose
		@SerializedName(value = "msg")
		private String msg = ERROR_MESSAGE;
	}

	private class ResponseEnvelope {
		@Expose
		@SerializedName(value = "c")
		private int status = -1;

		@Expose
		@SerializedName(value = "d")
		private String message = "";

		public boolean isOk() {
			return this.status == 1;
		}
	}

	@Override
	public void onResponse(byte[] data, CipherSpec encryptSpec) {
		// Missing or empty data sets code -1. RemoteObject passes null on any failed request, so
		// failures report code -1.
		if (data == null ||
				data.length == 0) {
			state.code = -1;
			state.msg = "网络连接发生错误";

			return;
		}

		if (encryptSpec == null) {
			LOG.w("encryptSpec is null");
			return;
		}

		String content = new String(data);

		// Malformed JSON throws here, outside the try below; RemoteObject.decodeObject catches it
		// and returns this instance in its default state.
		ResponseEnvelope envelope = GsonProvider.getGson().fromJson(content, ResponseEnvelope.class);

		if (!envelope.isOk()) {
			LOG.w("request body encrypted with wrong key.");
			return;
		}

		byte[] raw;
		try {
			raw = Base64.decode(envelope.message, Base64.DEFAULT);
		} catch (Exception ex) {
			LOG.w(ex);
			return;
		}

		byte[] body = codec.decrypt(raw, encryptSpec);
		if (body == null ||
				body.length == 0) {
			LOG.w("decrypt body failed.");

			return;
		}

		if(encryptSpec.getEncoding() ==  Encoding.GZ_RA) {
			try {
				body = GZIP.uncompressToByte(body);
			} catch (IOException e) {
				LOG.w(e);
				// A failed gunzip sets code 1, unlike the other early exits.
				state.code = 1;
				return;
			}
		}

		JsonObject objBody = GsonProvider.toJsonObject(body);
		if (objBody == null) {
			LOG.w("Invalid Response body.");

			return;
		}

		try {
			JsonObject objState = objBody.getAsJsonObject("state");
			// A missing state key gives null from getAsJsonObject, and Gson returns null for it,
			// so parsing ends with the defaults kept.
			ResponseState s = GsonProvider.getGson().fromJson(objState, ResponseState.class);
			if (s == null) {
				LOG.w("Response body without state tag.");

				return;
			}

			// Taken before data is checked, so a reply without data still reports the server's
			// code and message.
			state = s;

			JsonObject objData = objBody.getAsJsonObject("data");
			if (objData == null) {
				return;
			}

			if (isSuccess()) {
				if (!parseData(objData)) {
					return;
				}
			} else {
				if (!parseExtra(objData)) {
					return;
				}
			}

		} catch (Exception ex) {
			LOG.w(ex);
			return;
		}

		return;
	}

	@Override
	public boolean isSuccess() {
		// Only code 2000000 counts as success.
		return state.code == 2000000;
	}

	@Override
	public int getCode() {
		return state.code;
	}

	@Override
	public String getMessage() {
		return state.msg;
	}

	@Override
	public String describeStatus() {
		return "(" + state.code + ")" + state.msg;
	}

	protected abstract boolean parseData(JsonObject objData);

	/**
	 * 解析非成功响应的 错误点
	 * @param objData 返回数据
	 * @return boolean
	 */
	protected boolean parseExtra(JsonObject objData) {
		return true;
	}
}
