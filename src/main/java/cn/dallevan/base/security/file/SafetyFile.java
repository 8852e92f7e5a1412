/*
 * Stores a file's content encrypted and keeps the MD5 of the stored bytes apart, in a keeper under
 * a name. write encrypts the content, writes and closes the stream, and then records the MD5 of
 * the encrypted bytes. read reloads the bytes, compares their MD5 with the kept one ignoring case,
 * and decrypts them only when the two match. On a mismatch, read deletes the file and the kept MD5
 * and returns null. The default encrypter uses CryptoManager and the default keeper stores digests
 * in Prefs.OF_VER, and each can be replaced through its setter.
 */
package cn.dallevan.base.security.file;

import cn.dallevan.base.file.FileHandle;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.security.Md5Util;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一般文件内容存储前，都需要做一些处理，如加密,数据校验。<br/>
 * 除，校验码单独存储是合理的。所以此类提供一个加密存储的文件<br/>
 * 注：校验码单独存放可有效的防止文件内容篡改等情况。
 */
public class SafetyFile {

	private FileMD5Keeper md5Keeper;
	private FileEncrypter encrypter;
	private FileHandle storage;
	private String md5Name;

	public SafetyFile(FileHandle file, String keeperName) {
		encrypter = DEFAULT_ENCRYPTER;
		md5Keeper = DEFAULT_MD5_KEEPER;
		storage = file;
		md5Name = keeperName;

		Check.d(storage != null && !StringUtil.isEmpty(md5Name));
	}

	public void setMd5Keeper(FileMD5Keeper keeper) {
		// A null argument is rejected and the previous keeper stays in place.
		if (keeper == null) {
			Check.d(false, "Parameter of keeper cannot be null.");
			return;
		}

		md5Keeper = keeper;
	}

	public void setEncrypter(FileEncrypter encrypter) {
		if (encrypter == null) {
			Check.d(false, "Parameter of encrypter cannot be null.");
			return;
		}

		this.encrypter = encrypter;
	}

	public boolean exists() {
		return storage.exists();
	}

	public byte[] read() throws Exception {
		byte[] result = null;
		InputStream is = storage.toInputStream();
		// If the storage gives no stream, read returns null and leaves the kept MD5 untouched.
		if (is == null) {
			return null;
		}

		byte[] storageContent = StreamUtil.readAndClose(is);
		String md5 = Md5Util.computeMd5(storageContent);
		// The digest is taken over the encrypted bytes as stored, which is the same form that
		// write records.
		if (StringUtil.equalsIgnoreCase(md5, md5Keeper.getMD5(md5Name))) {
			result = encrypter.decrypt(storageContent);
		} else {
			// Content that fails the check is discarded together with its recorded digest, so this
			// call returns null.
			storage.delete();
			md5Keeper.remove(md5Name);
		}

		return result;
	}

	public boolean write(byte[] content) throws Exception {
		OutputStream os = storage.toOutputStream();
		byte[] data = encrypter.encrypt(content);
		// The digest is updated only when writeAndClose succeeds. writeAndClose also returns false
		// when the encrypted data is null or empty, and then the old digest stays.
		if (StreamUtil.writeAndClose(data, os)) {
			String md5 = Md5Util.computeMd5(data);
			md5Keeper.update(md5Name, md5);
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		String desc = "{File:" + storage.toString() + "\n";
		desc += "MD5Name:" + md5Name + "\n";
		desc += "Encrypter:";
		// The default instances are compared by identity, so they print as DEFAULT and not with
		// their anonymous class names.
		if (encrypter == DEFAULT_ENCRYPTER) {
			desc += "DEFAULT\n";
		} else {
			desc += encrypter.toString() + "\n";
		}

		desc += "MD5Keeper:";
		if (md5Keeper == DEFAULT_MD5_KEEPER) {
			desc += "DEFAULT\n";
		} else {
			desc += md5Keeper.toString() + "\n";
		}

		desc += "}";

		return desc;
	}

	private static final FileMD5Keeper DEFAULT_MD5_KEEPER = new FileMD5Keeper() {
		@Override
		public void update(String name, String newMd5) {
			Prefs.OF_VER.put(name, newMd5);
		}

		@Override
		public String getMD5(String name) {
			return Prefs.OF_VER.get(name, "");
		}

		@Override
		public void remove(String name) {
			Prefs.OF_VER.remove(name);
		}
	};
	private static final FileEncrypter DEFAULT_ENCRYPTER = new FileEncrypter() {

		@Override
		public byte[] encrypt(byte[] content) {
			return CryptoManager.getInstance().encrypt(content);
		}

		@Override
		public byte[] decrypt(byte[] content) {
			return CryptoManager.getInstance().decrypt(content);
		}
	};

	/**
	 * Leaves content unchanged, so data is stored in plain form but is still guarded by the
	 * separate MD5 check.
	 */
	public final static class PassThroughEncrypter implements FileEncrypter {

		@Override
		public byte[] encrypt(byte[] content) {
			return content;
		}

		@Override
		public byte[] decrypt(byte[] content) {
			return content;
		}
	}

	/**
	 * 文件加密
	 */
	public interface FileEncrypter {
		/**
		 * 加密文件内容
		 * @param content	待加密的数据
		 * @return			加密后的结果
		 * @see #decrypt(byte[])
		 */
		byte[] encrypt(byte[] content);

		/**
		 * 解密文件内容
		 * @param content	待解密的数据
		 * @return			解密后的结果
		 * @see #encrypt(byte[])
		 */
		byte[] decrypt(byte[] content);
	}

	/**
	 * 保存md5
	 */
	public interface FileMD5Keeper {
		void update(String name, String newMd5);

		String getMD5(String name);

		void remove(String name);
	}

}
