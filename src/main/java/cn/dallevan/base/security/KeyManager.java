/*
 * Holds one process-wide key pair and encrypts or decrypts with it through CipherUtil. The first
 * key given to setKey becomes the default key for good, and each later call replaces the current
 * key, which encrypt prefers over the default. The WithDefaultKey methods use only the first key
 * and return null on failure, while the other encrypt methods throw.
 */
package cn.dallevan.base.security;

import android.util.Base64;

import cn.dallevan.base.utils.Check;

/**
 * GOSDK秘钥保存和管理器<br/>
 *
 */
public class KeyManager {
	private static KeyManager INSTANCE = new KeyManager();

	/**
	 * Stays -1 until setKey is first called.
	 */
	private int keyVersion = -1;
	private byte[] defaultKey;
	private byte[] currentKey;

	private KeyManager() {

	}

	public static KeyManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 获取当前的秘钥<br/>
	 * 若之后又设置了秘钥，则以该秘钥为准；否则，使用首次设置的默认秘钥
	 * @return 当前可用的秘钥值
	 */
	private byte[] getActiveKey() {
		return currentKey != null ? currentKey : defaultKey;
	}

	public int getKeyVersion() {
		return keyVersion;
	}
	/**
	 * 加密
	 * @param data 要加密的数据
	 * @return 加密后的数据
	 * @throws Exception 
	 */
	public byte[] encrypt(byte[] data) throws Exception {
		return CipherUtil.encrypt(data, getActiveKey());
	}

	public String encryptToBase64(byte[] data) throws Exception {
		return new String(Base64.encode(encrypt(data), Base64.DEFAULT));
	}

	public String encryptString(String str) throws Exception {
		// The text is encoded as UTF-8 before encryption, and the ciphertext is then
		// Base64-encoded with the DEFAULT flags.
		return new String(Base64.encode(encrypt(str.getBytes("utf-8")),
				Base64.DEFAULT));
	}

	/**
	 * 使用默认秘钥加密
	 * @param data 要加密的数据
	 * @return 加密后的数据，失败时为null
	 */
	public byte[] encryptWithDefaultKey(byte[] data) {
		try {
			return CipherUtil.encrypt(data, defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * 使用默认秘钥解密
     * @param data 要解密的数据
     * @return 解密后的数据，失败时为null
     */
	public byte[] decryptWithDefaultKey(byte[] data) {
		try {
			return CipherUtil.decrypt(data, defaultKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存密钥
	 * @param version 密钥版本
	 * @param key 密钥值
	 */
	public void setKey(int version, byte[] key) {
		Check.d(version >= 0 && key != null && key.length > 0);

		if (defaultKey == null) {
			defaultKey = key;
		} else {
			currentKey = key;
		}
		// The version follows the latest call, even the call that only set the default key. For
		// example, setKey(1, a) then setKey(2, b) leaves a as the default key, b as the current
		// key and 2 as the version.
		keyVersion = version;
	}
}
