/*
 * Static, stateless helpers for the TLV code: tag-byte bit tests, big-endian length decoding, hex
 * conversion both ways, byte padding and a recursive tag search over TlvNode trees.
 */
package com.brivofen.nfc.pboc.tlv;

import com.common.core.error.TlvException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class TlvUtils {
	
	/**
	 * Wraps the stream on each call; DataInputStream.readByte throws EOFException at end of
	 * stream.
	 */
	public static byte readByte(InputStream input) throws IOException {
		DataInputStream dataInput = new DataInputStream(input);
		return dataInput.readByte();
	}
	
	public static void writeByte(OutputStream output, byte val) throws IOException {
		DataOutputStream os = new DataOutputStream(output);
		os.writeByte(val);
	}
	
	/**
	 * The char escapes are octal: '\200' is 0x80, '\040' is 0x20 and '\037' is 0x1F.
	 */
	public static boolean hasHighBit(byte input) {
		return maskMatches(input, (byte) '\200');
	}
	
	public static boolean hasConstructedBit(byte input) {
		return maskMatches(input, (byte) '\040');
	}
	
	/**
	 * True only when all five low bits are set, as in 0x9F or 0x5F, not 0x5A.
	 */
	public static boolean hasLowTagBits(byte input) {
		return maskMatches(input, (byte) '\037');
	}
	
	private static boolean maskMatches(byte input, byte mask) {
		if ((input & mask) == mask) {
			return true;
		}
		return false;
	}
	
	/**
	 * 按大端模式解析长度字节：最后一个字节为最低位，最多8个字节
	 */
	public static long readTlvLength(byte[] input) throws TlvException {
		// Example: {0x01, 0x02} gives 0x0102 = 258, and an empty array gives 0. Eight bytes with
		// the top bit set overflow to a negative long and are rejected.
		long result = 0L;
		int k = input.length - 1;
		if (input.length > 8) {
			throw new TlvException("TLV Length is overflow");
		}
		// 大端模式
		for (int i = 0; i < input.length; i++) {
			
			result += ((long) (input[k - i] & 0xFF) << (8 * i));
		}
		if (result < 0L) {
			throw new TlvException("TLV Length is overflow");
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(byteToHex(bytes[i]));
		}
		return sb.toString();
	}

	public static String byteToHex(byte b) {
		// The shift sign-extends negative bytes, so the mask keeps only the high nibble: 0xA5
		// gives "A5" in uppercase.
		char hex = (char) ((b >> 4) & 0x0F);
		char lowhex = (char) (b & 0x0F);

		if (hex >= 10) {
			hex = (char) ((hex - 10) + 'A');
		} else {
			hex = (char) (hex + '0');
		}

		if (lowhex >= 10) {
			lowhex = (char) ((lowhex - 10) + 'A');
		} else {
			lowhex = (char) (lowhex + '0');
		}

		StringBuffer sb = new StringBuffer();
		sb.append(hex);
		sb.append(lowhex);
		return sb.toString();
	}

	/**
	 * 将16进制的字符串转换为字节数组
	 * 
	 * @param strHex
	 *            十六进制的字符串形式，字母大写或小写均可
	 * @return byte[] 十六进制转换形式的字节数组
	 */
	public static byte[] hexToBytes(String strHex) {
		if (strHex == null || "".equals(strHex)) {
			throw new IllegalArgumentException("value is null");
		}
		// An odd-length string is padded on the left with a zero byte, which matches neither digit
		// range and becomes a 0 high nibble: "ABC" gives 0x0A, 0xBC.
		strHex = strHex.toUpperCase();
		int l = strHex.length();
		if (l % 2 == 1) {
			l = strHex.length() + 1;
		} else {
			l = strHex.length();
		}
		byte[] temp = padBytes(strHex.getBytes(), l, 2, (byte) 0x00);
		byte[] result = new byte[l / 2];
		for (int i = 0; i < result.length; i++) {
			byte a = temp[2 * i];
			byte b = temp[2 * i + 1];
			if (a >= 65 && a <= 70) {// 如果a为A～F
				a = (byte) ((a - 55) & 0xf);
			} else if (a >= 48 && a <= 57) {// 如果a为0～9
				a = (byte) ((a - 48) & 0xf);
			}
			if (b >= 65 && b <= 70) {// 如果b为A～F
				b = (byte) ((b - 55) & 0xf);
			} else if (b >= 48 && b <= 57) {// 如果b为0～9
				b = (byte) ((b - 48) & 0xf);
			}
			result[i] = (byte) (((a << 4)) | (b));
		}
		return result;
	}

	/**
	 * Returns the input itself when null or already long enough. Offset 1 pads on the right, any
	 * other offset on the left: {1,2} to length 4 with 0 gives {1,2,0,0} or {0,0,1,2}.
	 */
	public static byte[] padBytes(byte[] input, int desiredLength, int offset,
			byte value) {
		if (input == null) {
			return null;
		}
		// 如果长度达到所要的长度，原样返回
		if (input.length >= desiredLength) {
			return input;
		}

		int offsetCount = desiredLength - input.length;
		byte[] result = new byte[input.length + offsetCount];
		for (int i = 0; i < offsetCount; i++) {
			result[i] = value;
		}

		switch (offset) {
		case 1:
			System.arraycopy(input, 0, result, 0, input.length);
			Arrays.fill(result, input.length, result.length, value);
			break;
		case 2:
		default:
			System.arraycopy(input, 0, result, offsetCount, input.length);
		}
		return result;
	}
	/**
	 * Checks the node's own tag first, then each child depth-first; null list entries are skipped
	 * and an empty list returns false.
	 */
	public static boolean containsTag(TlvNode node, ArrayList list) {
		
		int len = list.size();
		
		for (int i = 0; i < len; i++) {
			String ts = (String) list.get(i);
			
			if (null != ts) {
				if (ts.equals(node.getTag())) {
					return true;
				}
			}
		}
		
		if ((null == node.getChildren()) || (node.getChildren().isEmpty())) {
			return false;
		}
		
		int count = node.getChildren().size();
		for (int i = 0; i < count; i++) {
			TlvNode child = (TlvNode) node.getChildren().get(i);
			if (containsTag(child, list)) {
				return true;
			}
		}
		return false;
	}
}
