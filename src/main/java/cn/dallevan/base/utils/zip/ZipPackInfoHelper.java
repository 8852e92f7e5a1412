/*
 * Resolves the app's sub-channel ID and reads key/value properties stored in the APK's ZIP
 * comment. readProperty gets the comment bytes from ZipCommentReader and parses them with
 * ZipPackInfoOut: a two-byte marker, a two-byte little-endian length, a Properties block of that
 * length, then optional trailing bytes. resolveSubChannel tries the PersistStore cache, then an
 * encrypted value in Prefs, then the package itself through the gpms Client or the ZIP comment,
 * and finally CHANNEL_MAP. Results are written back to the stores so later calls can stop at an
 * earlier step.
 */
package cn.dallevan.base.utils.zip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AESUtil;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.base.utils.zip.ZipCommentReader.ZipShort;
import cn.dallevan.gpms.sdk.Client;
import cn.dallevan.gpms.sdk.Result;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ZipPackInfoHelper {
	private static final String TAG = "ZipPackInfoHelper";

	private static final String CHANNEL_KEY = "c";
	private static final String ENCRYPT_TYPE_KEY = "encryptType";

	/**
	 * The marker is compared, in little-endian byte order, with the first two bytes of the ZIP
	 * comment.
	 */
	private static final ZipShort MAGIC = new ZipShort(0X4D98);
	
	/** 游戏包本身一级渠道号 -> 读取不到二级渠道号时的默认值 */
	static final Map<String, String> CHANNEL_MAP = new HashMap<String, String>();

	static {
		// Keys are matched against the primary channel string that resolveSubChannel derives from
		// manifest meta-data; only listed primary channels go on to read a sub-channel.
		CHANNEL_MAP.put("511314", "JY_2");
		CHANNEL_MAP.put("998164", "DG_2");
		CHANNEL_MAP.put("998233", "DG_2");
	}

	public static String readProperty(String apkFile, String key)
			throws IOException {
		// A package without a comment gives null for every key.
		byte[] data = ZipCommentReader.readComment(apkFile);
		if (data == null) {
			return null;
		}
		ZipPackInfoOut out = new ZipPackInfoOut(data);
		// Every parsed property is logged before the requested key is looked up.
		for (Object k : out.properties.keySet()) {
			LogHelper.d(TAG, "key:" + k);
			LogHelper.d(TAG, "value:" + out.properties.getProperty(k.toString()));

		}
		return out.properties.getProperty(key);
	}

	public static String readChannelId(String apkFile) throws IOException {
		return readProperty(apkFile, CHANNEL_KEY);
	}

	public static String readEncryptType(String apkFile) throws IOException {
		return readProperty(apkFile, ENCRYPT_TYPE_KEY);
	}

	public static String resolveSubChannel(Context cxt) {
		String subChannelId = "";
		String channelPrefs = "smkldospdosldaaa";
		String developer_key = "qws871bz73msl9x8";
		try {
			// A cache hit holds an already-decrypted ID and returns immediately.
			subChannelId = (String) PersistStore.get("ft_sub_channel_id");
			if (!StringUtil.isEmpty(subChannelId)) {
				LogHelper.d(TAG, "读取缓存二级渠道号：" + subChannelId);
				return subChannelId;
			}
			// Prefs holds the Base64 ciphertext, which is decrypted before it is cached in
			// PersistStore.
			subChannelId = Prefs.get(channelPrefs, "");
			if (!StringUtil.isEmpty(subChannelId)) {
				subChannelId = decryptSubChannel(subChannelId, channelPrefs,
						developer_key);
				PersistStore.put("ft_sub_channel_id", subChannelId);
				LogHelper.d(TAG, "读取存储二级渠道号：" + subChannelId);
				return subChannelId;
			}
			LogHelper.StatBuilder statEvent;
			// The meta-data value is hex text. It is turned into bytes, passed through
			// ByteUtil.reverseBit, and then built back into a string. A missing meta-data value
			// fails here and is caught by the outer catch.
			String first3StrSubChannelId = new String(
					ByteUtil.reverseBit(StringUtil.fromHexString(readMetaData(
							AppContextHelper.appContext(), "cn.dallevan.channelId"))));
			LogHelper.d(TAG, "读取游戏包本身一级渠道号："
					+ first3StrSubChannelId);
			if (!CHANNEL_MAP.containsKey(first3StrSubChannelId)) {
				// An unlisted primary channel returns the empty value left from the Prefs lookup;
				// nothing is cached, so later calls repeat every step.
				return subChannelId;
			}
			statEvent = LogHelper.stat(BizStat.READ_SUBCHANNEL_ID);
			// The gpms Client is tried first; the ZIP comment key is the fallback, and its
			// IOException is only printed.
			subChannelId = readChannelFromPackage();
			if (StringUtil.isEmpty(subChannelId)) {
				try {
					subChannelId = readChannelId(cxt.getPackageResourcePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 存储的是加密前的原始值，读取时再解密
			String encryptedSubChannelId = subChannelId;
			// With no package value, the map default is cached in PersistStore only, not in Prefs,
			// and the stat is reported as a failure.
			if (StringUtil.isEmpty(subChannelId)) {
				subChannelId = CHANNEL_MAP.get(first3StrSubChannelId);
				LogHelper.d(TAG, "读取不到游戏包本身二级渠道号 设置默认值："
						+ subChannelId);
				PersistStore.put("ft_sub_channel_id", subChannelId);
				statEvent.markFail().reportStat();
				return subChannelId;
			} else {
				subChannelId = decryptSubChannel(subChannelId, channelPrefs,
						developer_key);
			}
			// Prefs receives the undecrypted value only when decryption produced text, matching
			// the decrypt-on-read step above.
			if (!StringUtil.isEmpty(subChannelId))
				Prefs.put(channelPrefs, encryptedSubChannelId);
			LogHelper.d(TAG, "读取游戏包本身二级渠道号：" + subChannelId);
			PersistStore.put("ft_sub_channel_id", subChannelId);
			statEvent.markSuccess().reportStat();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return subChannelId;
	}

	public static String readChannelFromPath(String path) {
		// A failed read, or a missing value map, gives ""; a map without the key gives null.
		Result rsl = Client.read(path);
		String value = "";
		if (rsl.isSuccess()) {
			Map<String, String> values = rsl.getResult().getVal();
			if (values != null) {
				value = values.get(CHANNEL_KEY);
			}
		}
		return value;
	}

	public static String readChannelFromPackage() {
		return readChannelFromPath(AppContextHelper.appContext().getPackageResourcePath());
	}

	private static String readMetaData(Context cxt, String key) {
		String value = "";
		try {
			// Reads the app's manifest meta-data; a missing package gives "", and a missing key
			// gives null from the Bundle.
			ApplicationInfo appInfo = cxt.getPackageManager()
					.getApplicationInfo(cxt.getPackageName(),
							PackageManager.GET_META_DATA);
			if ((appInfo != null) && (appInfo.metaData != null)) {
				value = appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String decryptSubChannel(String str, String prefsKey,
			String skey) {
		// Decodes with default Base64 flags outside the try, so malformed input propagates to the
		// caller instead of returning "".
		byte[] baseSourceBytes = Base64.decode(str.getBytes(), 0);
		try {
			// Both keys are passed to AESUtil as raw bytes; an empty result or any exception
			// yields "".
			String subChannelId = new String(AESUtil.getAESDecodeIV(prefsKey.getBytes(),
					skey.getBytes(), baseSourceBytes));
			if (StringUtil.isEmpty(subChannelId)) {
				LogHelper.d(TAG,
						"the subChannelId decode error");
				return "";
			}
			LogHelper.d(TAG,
					"the subChanneId is " + subChannelId);
			return subChannelId;
		} catch (Exception e) {
			LogHelper.d(TAG, "the subChannelId decode error:" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	private static class ZipPackInfoOut {
		Properties properties = new Properties();
		byte[] extendData;

		/**
		 * Reads in order: a two-byte marker, a two-byte little-endian length, that many bytes of
		 * Properties text, and any remaining bytes as extendData.
		 */
		ZipPackInfoOut(byte[] data) throws IOException {
			if (data == null)
				throw new IOException("data is null");
			ByteBuffer bb = ByteBuffer.wrap(data);
			byte[] magic = new byte[MAGIC.getBytes().length];
			bb.get(magic);
			if (!MAGIC.equals(new ZipShort(magic))) {
				throw new ProtocolException("unknow protocl [" + Arrays.toString(data) + "]");
			}
			// At least one byte must follow the marker and the length field, so the data must be
			// longer than 4 bytes.
			if (data.length - magic.length <= 2) {
				throw new IOException("data.length is less than 2");
			}
			byte[] sl = new byte[2];
			bb.get(sl);
			ZipShort zs = new ZipShort(sl);
			int psl = zs.getValue();
			// The declared length must fit in what remains; for example, 10 bytes of data allow a
			// length of up to 6.
			if (data.length - magic.length - 2 < psl)
				throw new IOException("data.length is not right");
			byte[] subBuf = new byte[psl];
			bb.get(subBuf);
			properties.load(new ByteArrayInputStream(subBuf));
			// For example, 10 bytes with a declared length of 4 leave 10 - 2 - 4 - 2 = 2 bytes for
			// extendData; with none left, extendData stays null.
			int dlen = data.length - magic.length - subBuf.length - 2;
			if (dlen > 0) {
				extendData = new byte[dlen];
				bb.get(extendData);
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ZipPackInfoOut [properties=");
			builder.append(properties);
			builder.append(", extendData=");
			builder.append(Arrays.toString(extendData));
			builder.append("]");
			return builder.toString();
		}

	}

	/**
	 * Holds the same key string as CHANNEL_KEY.
	 */
	private static class ChannelKeys {
		final static String KEY = "c";
	}
}
