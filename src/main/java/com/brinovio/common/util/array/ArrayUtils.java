/*
 * Byte-array helpers that build new arrays instead of changing their inputs: one appends a single
 * element, one concatenates two arrays, and one clones while tolerating null.
 */
package com.brinovio.common.util.array;

import java.lang.reflect.Array;

public class ArrayUtils {
	/**
	 * Returns a copy one slot longer with the last slot left at its default value; a null array
	 * yields a new one-element array of cls.
	 */
	private static Object copyArrayGrow1(Object array, Class cls) {
		if (array != null) {
			int n = Array.getLength(array);
			Object newArray = Array.newInstance(array.getClass().getComponentType(), n + 1);
			System.arraycopy(array, 0, newArray, 0, n);
			return newArray;
		} else {
			return Array.newInstance(cls, 1);
		}
	}

	public static byte[] add(byte[] array, byte element) {
		byte[] newArray = (byte[]) copyArrayGrow1(array, Byte.TYPE);
		newArray[newArray.length - 1] = element;
		return newArray;
	}

	/**
	 * A null array1 returns a clone of array2 and a null array2 returns a clone of array1, so both
	 * null gives null; otherwise [1,2] plus [3] gives [1,2,3].
	 */
	public static byte[] addAll(byte[] array1, byte... array2) {
		if (array1 == null) {
			return clone(array2);
		} else if (array2 == null) {
			return clone(array1);
		}
		byte[] joinedArray = new byte[array1.length + array2.length];
		System.arraycopy(array1, 0, joinedArray, 0, array1.length);
		System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
		return joinedArray;
	}

	public static byte[] clone(byte[] array) {
		return (array != null) ? array.clone() : null;
	}
}
