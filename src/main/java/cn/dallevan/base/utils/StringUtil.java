/*
 * Null-tolerant string helpers: equality tests that treat two nulls as equal, emptiness checks,
 * conversion between bytes and lowercase hex text, case-insensitive collection membership, date
 * formatting, and comparison of dotted numeric versions. Each method is static and stands alone,
 * except visible, which builds on isEmpty.
 */
package cn.dallevan.base.utils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;

public class StringUtil {

	public static boolean equals(String str1, String str2) {
		// A null and a non-null string are unequal; two nulls count as equal.
		if ((str1 != null && str1.equals(str2)) || (str1 == null && str2 == null))
			return true;
		return false;
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		if ((str1 != null && str1.equalsIgnoreCase(str2)) || (str1 == null && str2 == null))
			return true;
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean visible(String str) {
		// Rejects whitespace-only text, so "  " gives false while " a " gives true.
		return !isEmpty(str) && !isEmpty(str.trim());
	}

	public static String toHexString(byte[] bs) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
				'e', 'f' };
		int length = bs.length;
		char[] cs = new char[length * 2];
		int k = 0;
		for (int i = 0; i < length; i++) {
			byte tb = bs[i];
			// The byte is sign-extended to int before the shift, and the mask keeps only the high
			// nibble; for example, byte 0xA5 becomes "a" then "5".
			cs[k++] = hexDigits[tb >>> 4 & 0x0f];
			cs[k++] = hexDigits[tb & 0x0f];
		}
		return new String(cs);
	}

	public static byte[] fromHexString(String str) {
		int length = str.length();
		// Each pair of hex characters makes one byte, so the input is expected to have an even
		// number of hex digits.
		byte[] result = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			result[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(
					str.charAt(i + 1), 16));
		}
		return result;
	}

	public static boolean contains(Collection<String> list, String element) {
		if (list == null) {
			return false;
		}
		for (String tmp : list) {
			// Null entries are skipped, and matching ignores case; a null element never matches.
			if (tmp != null && tmp.equalsIgnoreCase(element))
				return true;
		}
		return false;
	}

	public static String formatDate(long time, String format) {
		// A new formatter is built on every call, with Simplified Chinese locale data used for
		// localized names in the pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		formatter.applyPattern(format);
		return formatter.format(time);
	}

	/**
	 * version格式形如：1.2.3.bbbb.cccc，只支持数字间由.分隔
	 * 
	 * @return 0-版本一样；1-版本1高于版本2；-1-版本1小于版本2
	 */
	public static int versionCompare(String version1, String version2) {
		String[] vs1 = version1.split("\\.");
		String[] vs2 = version2.split("\\.");
		// Only the shared leading segments are compared numerically, and then the longer version
		// wins: "1.10" vs "1.9" gives 1, and "1.2" vs "1.2.0" gives -1. A non-numeric segment
		// throws NumberFormatException.
		int len = vs1.length <= vs2.length ? vs1.length : vs2.length;
		for (int i = 0; i < len; i++) {
			if (Integer.valueOf(vs1[i]) > Integer.valueOf(vs2[i]))
				return 1;
			else if (Integer.valueOf(vs1[i]) < Integer.valueOf(vs2[i]))
				return -1;
		}
		if (vs1.length > vs2.length)
			return 1;
		else if (vs1.length < vs2.length)
			return -1;
		return 0;
	}
}
