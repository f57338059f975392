/*
 * Builds the ping frames: a JSON request under command 0xD1 and a payload-free query under 0xD2.
 * The framing matches CommandBuilder, and buildFrame here repeats the private helper of the same
 * name there, so a change to the frame layout must be made in both. NetTestProtocol parses the
 * 0xD1 reply.
 */
package com.ralvivan;

public class PingCommandBuilder {

	public static byte[] buildPingCommand(String orderString) {
		// Backslashes are stripped from the JSON before framing. The reply to this command carries
		// pingStatus and pingData.
		return buildFrame((byte) 0xD1, orderString);
	}

	public static byte[] buildPingQueryCommand() {
		// 12-byte command-only frame with length 0x0C at byte 6 and the checksum over bytes 0 to
		// 7.
		byte[] order_byte = new byte[12];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0C;
		order_byte[7] = (byte) 0xD2;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7] };
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	/**
	 * Total length is payload bytes plus 12: 8 header bytes, 2 checksum and 2 tail. For example,
	 * 50 payload bytes give 62, written as 0x00 0x3E.
	 */
	private static byte[] buildFrame(byte OrderZi, String JsonString) {
		String sendString = JsonString.replaceAll("\\\\", "");
		int orderlen = sendString.getBytes().length + 8;
		byte[] order_byte = new byte[orderlen];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		int len = orderlen + 4;
		order_byte[5] = (byte) ((len >> 8) & 0xff);
		order_byte[6] = (byte) (len & 0xff);
		order_byte[7] = OrderZi;

		if (!sendString.equals("")) {
			byte[] order_temp = sendString.trim().getBytes();
			System.arraycopy(order_temp, 0, order_byte, 8, order_temp.length);
		}

		// Checksums header and payload together before the checksum and tail are appended.
		byte[] check = ByteUtil.checksum(order_byte);
		byte[] order_with_tail = new byte[orderlen + 4];

		System.arraycopy(order_byte, 0, order_with_tail, 0, orderlen);
		order_with_tail[orderlen] = check[0];
		order_with_tail[orderlen + 1] = check[1];
		order_with_tail[orderlen + 2] = ((byte) 0xEE);
		order_with_tail[orderlen + 3] = ((byte) 0xFF);
		return order_with_tail;
	}

}
