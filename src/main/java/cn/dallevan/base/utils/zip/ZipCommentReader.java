package cn.dallevan.base.utils.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * 读取ZIP文件末尾目录记录中的注释数据。
 */
public class ZipCommentReader {

	/**
	 * This is the fixed part of the end of central directory record, which is the record's size
	 * when it has no comment.
	 */
	private static final long EOCD_MIN_SIZE = 22;

	/**
	 * The comment length is a two-byte little-endian field at offset 20 in the record. The comment
	 * bytes follow right after it.
	 */
	private static final long COMMENT_LENGTH_OFFSET = 20;

	/**
	 * End of central directory record signature
	 */
	protected static final ZipLong EOCD_SIGNATURE = new ZipLong(0x06054b50L);

	public static byte[] readComment(String file) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			return locateComment(raf);
		} finally {
			if (raf != null)
				raf.close();
		}
	}

	private static byte[] locateComment(RandomAccessFile raf)
			throws IOException {
		// The scan starts at the last position where a record without a comment fits, then moves
		// back one byte at a time.
		long cursorPosition = raf.length() - EOCD_MIN_SIZE;
		raf.seek(cursorPosition);
		boolean found = false;
		byte[] eocdSignature = EOCD_SIGNATURE.getBytes();
		int nextEntryByte = raf.read();
		// 从文件末尾向前逐字节查找目录结束记录的签名
		while (nextEntryByte != -1) {
			// read() returns 0..255 but the array holds signed bytes. The comparison works only
			// because all four signature bytes are below 0x80. A partial match moves the file
			// pointer, but the next seek resets it.
			if (nextEntryByte == eocdSignature[0] && raf.read() == eocdSignature[1]
					&& raf.read() == eocdSignature[2] && raf.read() == eocdSignature[3]) {
				found = true;
				break;
			}
			cursorPosition--;
			raf.seek(cursorPosition);
			nextEntryByte = raf.read();
		}
		if (!found) {
			throw new ZipException("archive is not a ZIP archive");
		}
		// cursorPosition still points at the first byte of the signature.
		raf.seek(cursorPosition + COMMENT_LENGTH_OFFSET);
		byte[] commentLengthBytes = new byte[2];
		raf.readFully(commentLengthBytes);
		int commentLength = new ZipShort(commentLengthBytes).getValue();

		// When the comment is empty this returns null instead of an empty array.
		if (commentLength == 0) {
			return null;
		}

		byte[] commentBytes = new byte[commentLength];
		raf.read(commentBytes);

		return commentBytes;
	}

	/**
	 * Utility class that represents a two byte integer with conversion rules
	 * for the little endian byte order of ZIP files.
	 */
	public static final class ZipShort implements Cloneable {

		private int value;

		public ZipShort(byte[] buffer) {
			this(buffer, 0);
		}

		/**
		 * Create instance from bytes.
		 * @param buffer the buffer to read data from
		 * @param offset offset into buffer to read data
		 */
		public ZipShort(byte[] buffer, int offset) {
			// The low byte comes first. The masks remove sign extension, so the value is always in
			// 0..65535.
			value = ((buffer[offset + 1] << 8) & 0xFF00);
			value += (buffer[offset] & 0xFF);
		}

		/**
		 * Create instance from native integer.
		 * @param value the integer value to hold
		 */
		public ZipShort(int value) {
			this.value = value;
		}

		/**
		 * Get value as bytes in least significant byte first order.
		 * @return this value as a a two byte array.
		 */
		public byte[] getBytes() {
			byte[] result = new byte[2];
			result[0] = (byte) (value & 0xFF);
			result[1] = (byte) ((value & 0xFF00) >> 8);
			return result;
		}

		/**
		 * Get value as Java int.
		 * @return value as a Java int.
		 */
		public int getValue() {
			return value;
		}

		/**
		 * Override to make two instances with same value equal.
		 * @param o an object to compare
		 * @return true if the objects are equal
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof ZipShort)) {
				return false;
			}
			return value == ((ZipShort) o).getValue();
		}

		/**
		 * Override to make two instances with same value equal.
		 * @return the value stored in the ZipShort
		 */
		@Override
		public int hashCode() {
			return value;
		}

	}

	/**
	 * Utility class that represents a four byte integer with conversion rules
	 * for the little endian byte order of ZIP files.
	 */
	public static final class ZipLong implements Cloneable {

		private long value;

		public ZipLong(byte[] buffer) {
			this(buffer, 0);
		}

		/**
		 * Create instance from bytes.
		 * @param buffer the buffer to read data from
		 * @param offset offset into buffer to read data
		 */
		public ZipLong(byte[] buffer, int offset) {
			// The mask is a long, so the top byte fills bits 24-31 without making the value
			// negative. The range is 0..4294967295.
			value = ((buffer[offset + 3] << 24) & 0xFF000000l);
			value += ((buffer[offset + 2] << 16) & 0xFF0000);
			value += ((buffer[offset + 1] << 8) & 0xFF00);
			value += (buffer[offset] & 0xFF);
		}

		/**
		 * Create instance from a number.
		 * @param value the long to store as a ZipLong
		 */
		public ZipLong(long value) {
			this.value = value;
		}

		/**
		 * Get value as byte array in least significant byte first order.
		 * @return the value as a a four byte array.
		 */
		public byte[] getBytes() {
			byte[] result = new byte[4];
			result[0] = (byte) ((value & 0xFF));
			result[1] = (byte) ((value & 0xFF00) >> 8);
			result[2] = (byte) ((value & 0xFF0000) >> 16);
			result[3] = (byte) ((value & 0xFF000000L) >> 24);
			return result;
		}

		/**
		 * Get value as a long.
		 * @return value as a long.
		 */
		public long getValue() {
			return value;
		}

		/**
		 * Override to make two instances with same value equal.
		 * @param o an object to compare
		 * @return true if the objects are equal
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof ZipLong)) {
				return false;
			}
			return value == ((ZipLong) o).getValue();
		}

		/**
		 * Override to make two instances with same value equal.
		 * @return the value stored in the ZipLong
		 */
		@Override
		public int hashCode() {
			// The value is cut to int, but equal values still give equal hashes.
			return (int) value;
		}
	}

}
