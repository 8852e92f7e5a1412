/*
 * Builds a 64-bit average hash of a bitmap as 16 lowercase hex digits and compares hashes by
 * character-wise Hamming distance. computeHash shrinks the image to 8x8, converts each pixel to
 * grayscale and thresholds it against the mean, then packs four bits per hex digit through
 * valueSet.
 */
package app.imagehash;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;

import app.common.StringDecoder;

public class ImageHash {

	public static final String decodedText = StringDecoder.decode("");

	/**
	 * Counts the positions where characters differ, so for hex hashes it counts differing digits,
	 * not bits. bhash must be at least as long as ahash. Example: a1f against a2f gives 1.
	 */
	public static int hammingDistance(String ahash, String bhash) {
		int diff = 0;
		int i = 0;
		int len = ahash.length();
		for (i = 0; i < len; i++) {
			if (ahash.charAt(i) != bhash.charAt(i)) {
				diff++;
			}
		}
		return diff;
	}

	public static HashResult computeHash(Bitmap bitmap, String path, long addTime, String albumName) {
		int size = 8, len = size * size, avagrval = 0;
		int[] vals = new int[len];

		HashResult result = new HashResult(null, path, addTime, albumName);

		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size, size);

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				int pixel = thumbnail.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				// RGB (200,100,50) gives 60+59+5.5=124.5, which is stored as 124.
				double grayscale = red * 0.3 + green * 0.59 + blue * 0.11;
				vals[i * 8 + j] = (int) grayscale;
			}
		}

		int total = 0;
		for (int i = 0; i < vals.length; i++) {
			total += vals[i];
		}
		// Integer division truncates the mean.
		total /= vals.length;
		avagrval = (int) total;
		String binaryStr = StringDecoder.decode("") + String.valueOf(avagrval);

		for (int i = 0; i < vals.length; i++) {
			if (vals[i] >= total) {
				vals[i] = 1;
			} else {
				vals[i] = 0;
			}
		}

		// every 4 bits form one hex digit
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < vals.length; i += 4) {
			// Bits 1,0,1,1 give 8+0+2+1=11, which valueSet maps to b.
			int val = vals[i] * (int) Math.pow(2, 3) + vals[i + 1] * (int) Math.pow(2, 2) + vals[i + 2] * (int) Math.pow(2, 1) + vals[i + 3];
			buffer.append(valueSet(val));
		}

		if (null != thumbnail && !thumbnail.isRecycled()) {
			thumbnail.recycle();
		}
		// The caller's bitmap is recycled as well, so it must not be drawn or reused after this
		// call.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		result.hash = buffer.toString();
		result.average = avagrval;
		return result;
	}

	/**
	 * Values from the packing loop are always 0 to 15; anything else becomes a space.
	 */
	private static char valueSet(int hash) {
		switch (hash) {
			case 0:
				return '0';
			case 1:
				return '1';
			case 2:
				return '2';
			case 3:
				return '3';
			case 4:
				return '4';
			case 5:
				return '5';
			case 6:
				return '6';
			case 7:
				return '7';
			case 8:
				return '8';
			case 9:
				return '9';
			case 10:
				return 'a';
			case 11:
				return 'b';
			case 12:
				return 'c';
			case 13:
				return 'd';
			case 14:
				return 'e';
			case 15:
				return 'f';
			default:
				return ' ';
		}
	}

}
