/*
 * Turns a request into an encrypted JSON envelope for the backend. Gson first writes the id,
 * client info and data, and the result is GZIP-compressed when it is longer than gzipThreshold.
 * RequestCipher then encrypts it, and the Base64 ciphertext is wrapped in an Envelope together
 * with the encrypted key, the encrypted IV and the key version. buildEnvelope stores the plaintext
 * JSON and the EncryptSpec on the instance, so getJson and getCipher return null until
 * toRequestBody or buildEnvelope has run.
 */
package cn.dallevan.ftimpl.protocol;

import android.util.Base64;
import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.security.KeyManager;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GZIP;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.crypto.RequestCipher;

import java.util.UUID;

public class ProtocolRequest {
    /**
     * Placeholder that data holds whenever no value is given, so the data field is never null.
     */
    private static final Object LOCK = new Object();

    /**
     * Static, so setGzipThreshold changes the limit for every request built afterwards, not just
     * one instance.
     */
    private static long gzipThreshold = 4096L;

    public static void setGzipThreshold(long threshold){
        gzipThreshold = threshold;
    }

    private String json;

    @Expose
    @SerializedName("id")
    private String requestId;
    @Expose
    @SerializedName("client")
    private Object client;

    @Expose
    @SerializedName("data")
    private Object data = LOCK;

    private EncryptSpec cipher;

    public ProtocolRequest() {
        // Gives 32 hex characters: a random UUID with its four hyphens removed.
        requestId = UUID.randomUUID().toString().replace("-", "");
        client = ClientInfo.get();
    }

    public ProtocolRequest setData(Object value) {
        // Passing null puts back the LOCK placeholder instead of storing null.
        this.data = value == null ? LOCK : value;
        return this;
    }

    /**
     * Keeps the EncryptSpec returned by RequestCipher in the cipher field, where buildEnvelope
     * later reads the encrypted IV and key from it. Android's Base64.DEFAULT puts line breaks into
     * the returned text.
     */
    protected String encrypt(RequestCipher requestCipher, byte[] rawEnv, EncryptMode type) throws Exception {
        Pair<EncryptSpec, byte[]> pair = requestCipher.encrypt(rawEnv);
        this.cipher = pair.first;
        this.cipher.setMode(type);
        byte[] payLOAD = pair.second;
        String payLoadString = new String(Base64.encode(payLOAD, Base64.DEFAULT));
        return payLoadString;
    }

    protected Envelope buildEnvelope(RequestCipher requestCipher) throws Exception {

        // The JSON is taken and stored for getJson before any compression, so getJson always
        // returns readable text.
        String abStr = GsonUtil.gson().toJson(this);

        this.json = abStr;
        byte[] rawEnv = abStr.getBytes();
        Check.isTrue(rawEnv != null);

        EncryptMode encryptMode = EncryptMode.RA;

        //数据超过阈值时进行gzip压缩
        if (rawEnv.length > gzipThreshold) {
            rawEnv = GZIP.compressToByte(rawEnv);
            encryptMode = EncryptMode.GZ_RA;
        }

        String payload = encrypt(requestCipher, rawEnv, encryptMode);
        Check.isTrue(!StringUtil.isEmpty(payload));

        Envelope envelope = new Envelope();
        envelope.version = KeyManager.getInstance().getKeyVersion();

        // Relies on encrypt having set cipher just above.
        envelope.id = cipher.getEncryptedIv();
        envelope.key = cipher.getEncryptedKey();
        envelope.payload = payload;

        return envelope;
    }

    public static class Envelope {
        @Expose
        @SerializedName("v")
        private int version;

        @Expose
        @SerializedName("k")
        private String key;

        @Expose
        @SerializedName("i")
        private String id;

        @Expose
        @SerializedName("d")
        private String payload;
    }

    public String getJson() { return json; }

    /**
     * Any Throwable thrown while building or serializing is printed and the method returns null,
     * so callers have to check the body for null.
     */
    public RequestBody toRequestBody(RequestCipher requestCipher) {
        try {
            Envelope envelope = buildEnvelope(requestCipher);
            return RequestBody.create(MediaType.parse("application/json"),
                    GsonUtil.gson().toJson(envelope).getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public EncryptSpec getCipher() { return cipher; }
}
