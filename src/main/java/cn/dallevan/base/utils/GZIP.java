/*
 * Converts strings or byte arrays to gzip bytes and back, using java.util.zip streams over
 * in-memory buffers. String compression turns text into bytes and delegates to
 * compressToByte(byte[]); decompression reads the gzip stream in a loop until read returns -1.
 * String variants swallow IOException and return null or partial text, while byte-array variants
 * throw it.
 */
package cn.dallevan.base.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩
 * 
 */
public class GZIP {

	private static final boolean DEBUG = false;

	/**
	 * Static, so setEncode on any instance changes the value every instance sees.
	 */
	private static String encode = "utf-8";

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		GZIP.encode = encode;
	}

	/**
	 * @param str
	 * 待压缩的字符串
	 * @return 压缩后的数组
	 */
	public static byte[] compressToByte(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
		    // getBytes() without a charset uses the platform default, not the encode field.
		    return compressToByte(str.getBytes());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
	}

	/**
	 * @param str
	 * 待压缩的字符串
	 * @param encode
	 * 编码格式
	 * @return 压缩后的数组
	 */
	public static byte[] compressToByte(String str, String encode) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
		    return compressToByte(str.getBytes(encode));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * @param byteData
	 * 待压缩的字符数组
	 * @return 压缩后的数组
	 */
	public static byte[] compressToByte(byte[] byteData) 
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(out);
			gzip.write(byteData);
			// Closing the gzip stream before toByteArray writes the remaining compressed data and
			// the gzip trailer; reading out earlier would give incomplete output.
			gzip.close();
			out.close();
			
			return out.toByteArray();
		} finally {
			if (gzip != null) {
				gzip.close();
			}
			if (out != null) {
				out.close();
			}
			
		}
	}

	/**
	 * @param byteData
	 * @return 解压缩后的字符串
	 */
	public static String uncompressToStr(byte[] byteData){

		if (byteData == null || byteData.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(byteData);
		try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
			byte[] buffer = new byte[256];
			int n = 0;
			// read returns -1 at end of stream; bytes decompressed before an IOException are kept,
			// and toString decodes them with the platform default charset.
			while ((n = ungzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// 出错时返回已解压的部分
		}

		return out.toString();
	}
	
	/**
	 * @param byteData
	 * @return 解压缩后的字符串
	 */
	public static String uncompressToStr(byte[] byteData, String codeType){

		if (byteData == null || byteData.length == 0) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(byteData);
		try (GZIPInputStream ungzip = new GZIPInputStream(in)) {
			byte[] buffer = new byte[256];
			int n = 0;
			while ((n = ungzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			// Unlike the one-argument version, any IOException, including an unsupported codeType,
			// yields null rather than partial text.
			return out.toString(codeType);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @param byteData
	 * @return 解压缩后的数据
	 * @throws IOException
	 */
	public static byte[] uncompressToByte(byte[] byteData) 
			throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(byteData);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		GZIPInputStream gis = null;
		int length = 0;
		try {
			gis = new GZIPInputStream(bis);
			do {
				length = gis.read(buffer);
				if (length > 0) {
					bos.write(buffer, 0, length);
				}
			} while (length >= 0) ;
			
			return bos.toByteArray();
		} finally {
			if (gis != null) {
				gis.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
	}

}
