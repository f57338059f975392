/*
 * Static helpers for IPv4 text checks and conversion, char-to-byte narrowing, a 16-bit
 * two's-complement checksum with a matching verifier, big-endian int decoding and array
 * concatenation. verifyChecksum repeats the checksum arithmetic over all but a frame's last four
 * bytes, and the volatile running flag gates ProtocolFrameParser's parsing loop.
 */
package com.ralvivan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtil {
	/**
	 * 正则验证IP是否合理
	 */

	public static boolean isValidIp(String strIP) {
		boolean bRet = false;
		String reg = "(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}";
		if (strIP != null) {
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(strIP);

			if (m.matches()) {
				bRet = true;
			} else
				bRet = false;
		} else
			bRet = false;

		return bRet;
	}

	/**
	 * 判断一个字符串是否是数字
	 * 
	 * @param str
	 *            字符串的内容为数字
	 * @return 如果参数所表示的字符为数字，返回true，否则返回false
	 */
	public static boolean isNumeric(String str) {
		boolean bRet = false;
		// The star also matches zero digits, so an empty string returns true.
		Pattern pattern = Pattern.compile("[0-9]*"); // 正则表达式
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			bRet = true;
		}

		return bRet;
	}

	public static byte[] ipToBytes(String ip) {
		byte[] bytes = new byte[4];
		String[] iptemp = ip.split("\\.");
		bytes[0] = (byte) Integer.parseInt(iptemp[0]);
		bytes[1] = (byte) Integer.parseInt(iptemp[1]);
		bytes[2] = (byte) Integer.parseInt(iptemp[2]);
		bytes[3] = (byte) Integer.parseInt(iptemp[3]);
		return bytes;
	}

	public static byte[] stringToBytes(String param) {
		byte[] b = null;
		if (param == null) {
			b = null;
			return b;
		} else {
			b = new byte[param.length()];
			char[] chars = param.toCharArray();
			for (int i = 0; i < chars.length; i++) {

				b[i] = (byte) chars[i];

			}
		}
		return b;
	}

	public static byte[] checksum(int[] data) {
		int check = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < 0) {
				// Negative entries are masked to 0..255 and written back into the caller's array.
				data[i] = data[i] & 0xFF;
			}
			check += data[i];
		}
		// Sum modulo 0x10000, XOR 0xFFFF, plus one negates the sum in 16 bits: data {1, 2} sums to
		// 3 and yields 0xFFFD, returned high byte first as FF FD.
		check = check % 0x10000;
		check = check ^ 0xFFFF;
		check += 1;
		byte[] byCh = new byte[2];

		byCh[0] = (byte) (check >> 8);
		byCh[1] = (byte) (check);
		return byCh;
	}

	public static byte[] checksum(byte[] data) {
		int check = 0;
		for (int i = 0; i < data.length; i++) {
			check += toUnsigned(data[i]);
		}
		check = check % 0x10000;
		check = check ^ 0xFFFF;
		check += 1;
		byte[] byCh = new byte[2];

		byCh[0] = (byte) (check >> 8);
		byCh[1] = (byte) (check);

		return byCh;
	}

	// 校验和位于帧的倒数第4、3字节
	public static boolean verifyChecksum(byte[] data) {
		boolean result = false;
		if (data != null) {
			int check = 0;

			// The last four bytes are left out of the sum, and the checksum must sit at length-4
			// and length-3, so data needs at least four bytes.
			for (int i = 0; i < data.length-4; i++) {
				
				int temp = data[i];
				if (temp < 0) {
					temp = temp & 0xFF;
				}
				check += temp;
			}
			
			check = check % 0x10000;
			check = check ^ 0xFFFF;
			check += 1;
			
			byte[] byCh = new byte[2];
			byCh[0] = (byte) (check >> 8);
			byCh[1] = (byte) (check);

			if (byCh[0] == data[data.length - 4] && byCh[1] == data[data.length - 3]) {
				result = true;
			} 
		} 
		return result;
	}

	/**
	 * 将4字节byte[]数组转换为int（高字节在前）
	 */
	public static int bytesToInt(byte[] bytes) {
		int intValue = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Big-endian: {0, 0, 1, 2} gives 258.
			int needsMoveBit = (4 - 1 - i) * 8;
			intValue += (bytes[i] & 0xFF) << needsMoveBit;
		}
		return intValue;
	}

	public static int toUnsigned(byte b) {
		int result;
		if (b < 0) {
			result = b & 0xff;
		} else {
			result = b;
		}
		return result;
	}
	
	public static byte[] concatBytes(byte[] header, byte[]... content) {
		if (header == null) {
			header = new byte[0];
		}
		int totalLength = header.length;
		for (byte[] array : content) {
			totalLength += array.length;
		}

		// copyOf keeps the header and pads to totalLength, so only the content arrays are copied
		// after it; a null header counts as empty.
		byte[] result = Arrays.copyOf(header, totalLength);
		int offset = header.length;
		for (byte[] array : content) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
	
	/**
	 * ProtocolFrameParser's thread loops only while this is true.
	 */
	public static volatile boolean running = false;
}
