package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommandBuilder {

	public static String tag = "CommandGenerator";

	// 连接属性数据布包，在长度后面加一个字节的ON/OFF
	public static byte[] buildControlCommand(int control) {
		byte[] order_byte = new byte[14];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0E;
		order_byte[7] = (byte) 0xA1;
		order_byte[8] = (byte) 0x01;
		order_byte[9] = (byte) control;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7], order_byte[8], order_byte[9] };
		byte[] check = ByteUtil2.checksum(Ori_data);
		order_byte[10] = check[0];
		order_byte[11] = check[1];
		order_byte[12] = (byte) 0xEE;
		order_byte[13] = (byte) 0xFF;
		return order_byte;
	}

	// 连接属性查询指令
	public static byte[] buildQueryCommand() {
		byte[] order_byte = new byte[12];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0C;
		order_byte[7] = (byte) 0x2E;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7] };
		byte[] check = ByteUtil2.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// 设备信息指令
	public static byte[] buildDeviceCommand() {
		byte[] order_byte = new byte[12];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0C;
		order_byte[7] = (byte) 0xA9;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7] };
		byte[] check = ByteUtil2.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// 时间同步指令
	public static byte[] buildTimeCommand() {
		byte[] order_byte = new byte[24];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x18;
		order_byte[7] = (byte) 0xC1;

		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(date);
		LogUtil.verbose(tag, "当前时间" + time);
		System.arraycopy(time.getBytes(), 0, order_byte, 8, 14);

		order_byte[22] = (byte) 0xEE;
		order_byte[23] = (byte) 0xFF;
		return order_byte;
	}

	// 用户信息指令
	public static byte[] buildInfoCommand() {
		byte[] order_byte = new byte[12];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		order_byte[5] = (byte) 0x00;
		order_byte[6] = (byte) 0x0C;
		order_byte[7] = (byte) 0xA8;
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7] };
		byte[] check = ByteUtil2.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// Json协议数据 开始测速和停止测速
	public static byte[] buildJsonCommand(String orderString) {
		return buildFrame((byte) 0xA6, orderString);
	}

	// Json协议命令 确认测速状态和上报结果
	public static byte[] buildJsonCommandAlt(String orderString) {
		return buildFrame((byte) 0x0C, orderString);
	}

	private static byte[] buildFrame(byte OrderZi, String JsonString) {
		String sendString = JsonString.replaceAll("\\\\", "");
		int orderlen = sendString.length() + 8;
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

		byte[] check = ByteUtil2.checksum(order_byte);
		byte[] order_with_tail = new byte[orderlen + 4];

		System.arraycopy(order_byte, 0, order_with_tail, 0, orderlen);
		order_with_tail[orderlen] = check[0];
		order_with_tail[orderlen + 1] = check[1];
		order_with_tail[orderlen + 2] = ((byte) 0xEE);
		order_with_tail[orderlen + 3] = ((byte) 0xFF);
		return order_with_tail;
	}

	public static int typeOne = 1;
	public static int typeTwo = 2;
	public static int typeThree = 3;

}
