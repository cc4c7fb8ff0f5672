/*
 * Byte helpers; readShort needs offset + 1 to be inside the array, or it throws
 * ArrayIndexOutOfBoundsException.
 */
package com.common.core.util;

public final class ByteUtil {

	/**
	 * The unsigned big-endian 16-bit value at offset, as in a status word 90 00 = 0x9000.
	 */
	public static int readShort(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}
}
