/*
 * Static helpers that open file streams, read a whole stream into a byte array, write a byte array
 * and close streams quietly. The read and write helpers catch exceptions, print them, and report
 * failure as null or false instead of throwing. The AndClose variants close the stream whatever
 * the outcome.
 */
package cn.dallevan.base.stream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流处理
 */
public class StreamUtil {

	public static InputStream createInputStream(String file) throws Exception {
		return new FileInputStream(file);
	}

	public static OutputStream createOutputStream(String file, boolean append) throws Exception {
		return new FileOutputStream(file, append);
	}

	public static byte[] read(InputStream is) {
		if (is == null) {
			return null;
		}

		byte[] result = null;
		int length = 0;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int readLen;
			// Copies the stream in 4096-byte chunks until read returns -1, gathering all of it in
			// memory.
			while ((readLen = is.read(buffer)) != -1) {
				bos.write(buffer, 0, readLen);
			}
			length = bos.size();
			result = bos.toByteArray();
			// Empty input gives null rather than a zero-length array.
			if (length <= 0) {
				result = null;
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] readAndClose(InputStream is) {
		byte[] content = read(is);
		close(is);

		return content;
	}

	public static boolean write(byte[] data, OutputStream os) {
		// Null or empty data counts as a failure and nothing is written.
		if (data == null || data.length == 0) {
			return false;
		}

		try {
			os.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean writeAndClose(byte[] data, OutputStream os) {
		boolean result = write(data, os);
		// The stream is closed even when the write failed. An error from close is printed and
		// ignored, so the result reflects only the write.
		close(os);

		return result;
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
