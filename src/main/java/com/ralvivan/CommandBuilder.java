/*
 * Builds the byte frames the app sends to the test module. Each frame starts with 0xDD,
 * CONFIG_BYTE_4, 0x01, CONFIG_BYTE_5 and 0x00. Bytes 5 and 6 hold the total frame length and byte
 * 7 holds the command byte. An optional payload follows, then in most frames a two-byte ByteUtil
 * checksum, and always the tail 0xEE 0xFF. Fixed-size frames are written out byte by byte, while
 * JSON frames go through buildFrame, which sizes the array from the payload. The SpeedTestOrder
 * subclasses each put together the start-test JSON for one network mode and pass it to
 * buildJsonCommand.
 */
package com.ralvivan;

import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommandBuilder {

	/**
	 * Log tag used by buildTimeCommand when it logs the formatted time.
	 */
	public static String tag = "CommandGenerator";

	// 连接属性数据布包，在长度后面加一个字节的ON/OFF
	public static byte[] buildControlCommand(int control) {
		// Fixed 14-byte frame, so bytes 5 and 6 hold 0x000E. Byte 8 is 0x01 and byte 9 carries
		// control. The cast keeps only its low 8 bits, so 256 would be sent as 0.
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
		// The checksum covers the header through the control byte, not the tail. Widening each
		// byte to int sign-extends it, so 0xDD enters as -35.
		int[] Ori_data = new int[] { order_byte[0], order_byte[1],
				order_byte[2], order_byte[3], order_byte[4], order_byte[5],
				order_byte[6], order_byte[7], order_byte[8], order_byte[9] };
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[10] = check[0];
		order_byte[11] = check[1];
		order_byte[12] = (byte) 0xEE;
		order_byte[13] = (byte) 0xFF;
		return order_byte;
	}

	// 连接属性查询指令
	public static byte[] buildQueryCommand() {
		// Command-only frame with no payload. At 12 bytes it has 0x0C at byte 6 and command 0x2E.
		// SeedTestProtocol forwards byte 8 of the reply.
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
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// 设备信息指令
	public static byte[] buildDeviceCommand() {
		// Same 12-byte shape with command 0xA9. The reply carries GB2312 JSON with regionNo, ver
		// and mac.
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
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// 时间同步指令
	public static byte[] buildTimeCommand() {
		// A 24-byte (0x18) frame: header, command 0xC1, the 14 ASCII digits of local time in bytes
		// 8 to 21, and the tail at 22 and 23. No checksum bytes are placed in this frame.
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
		// The yyyyMMddHHmmss pattern gives 14 digits for four-digit years, so copying 14 bytes
		// fills bytes 8 through 21 exactly.
		System.arraycopy(time.getBytes(), 0, order_byte, 8, 14);

		order_byte[22] = (byte) 0xEE;
		order_byte[23] = (byte) 0xFF;
		return order_byte;
	}

	// 用户信息指令
	public static byte[] buildInfoCommand() {
		// Same 12-byte payload-free shape as buildQueryCommand, with command 0xA8.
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
		byte[] check = ByteUtil.checksum(Ori_data);
		order_byte[8] = check[0];
		order_byte[9] = check[1];
		order_byte[10] = (byte) 0xEE;
		order_byte[11] = (byte) 0xFF;
		return order_byte;
	}

	// Json协议数据 开始测速和停止测速
	public static byte[] buildJsonCommand(String orderString) {
		// Frames a JSON string under command 0xA6. SpeedTestOrder.toBytes sends its start-test
		// JSON this way.
		return buildFrame((byte) 0xA6, orderString);
	}

	// Json协议命令 确认测速状态和上报结果
	public static byte[] buildJsonCommandAlt(String orderString) {
		// Same framing under command 0xC. SeedTestProtocol parses the reply to this command for
		// teststate and result.
		return buildFrame((byte) 0x0C, orderString);
	}

	/**
	 * Writes header and payload into one array and checksums that whole array. It then copies the
	 * array into one four bytes longer to hold the checksum and tail. For example, a 20-byte
	 * payload gives orderlen 28 and len 32, written as 0x00 0x20. An empty payload gives a 12-byte
	 * frame shaped like the fixed query frames.
	 */
	private static byte[] buildFrame(byte OrderZi, String JsonString) {
		// Removes every backslash before the length is measured, so the payload sent is the JSON
		// text with its escape characters dropped.
		String sendString = JsonString.replaceAll("\\\\", "");
		int orderlen = sendString.getBytes().length + 8;
		byte[] order_byte = new byte[orderlen];
		order_byte[0] = (byte) 0xDD;
		order_byte[1] = Constants.CONFIG_BYTE_4;
		order_byte[2] = (byte) 0x01;
		order_byte[3] = Constants.CONFIG_BYTE_5;
		order_byte[4] = (byte) 0x00;
		// Total length including checksum and tail, split big-endian over bytes 5 and 6. Values
		// above 65535 lose their high bits.
		int len = orderlen + 4;
		order_byte[5] = (byte) ((len >> 8) & 0xff);
		order_byte[6] = (byte) (len & 0xff);
		order_byte[7] = OrderZi;

		if (!sendString.equals("")) {
			byte[] order_temp = sendString.trim().getBytes();
			System.arraycopy(order_temp, 0, order_byte, 8, order_temp.length);
		}

		// Here the checksum takes the byte array directly and covers header plus payload.
		byte[] check = ByteUtil.checksum(order_byte);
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

	// ---- Q模块测速流程(SpeedTestManager3)所用的命令 ----

	// 校时命令，参数为当前时间
	public static byte[] buildTimeOrder() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// JSON time sync under the same command 0xC1 as buildTimeCommand, with the time in
		// param.time.
		return buildFrame((byte) 0xC1, "{\"param\":{\"time\":\"" + time + "\"}}");
	}

	// 回复模块的IMEI请求
	public static byte[] buildImeiOrder() {
		// Sends the value of DeviceInfo2.getImei under the key meid, with command 0x0E.
		return buildFrame((byte) 0x0E, "{\"param\":{\"meid\":\"" + DeviceInfo2.getImei() + "\"}}");
	}

	// 确认测速状态和上报结果，不需要参数
	public static byte[] buildCheckOrder() {
		return buildJsonCommandAlt("");
	}

	// WAN/LAN口切换，参数为目标口类型
	public static byte[] buildWanLanOrder(int wanLanType) {
		// wanLanType is written as a bare JSON number, not a quoted string.
		return buildFrame((byte) 0x0D, "{\"param\":{\"wanlantype\":" + wanLanType + "}}");
	}

	// 断电前询问模块，模块以0x0B回复
	public static byte[] buildQueryOrder() {
		// Empty payload, so this is the 12-byte command-only shape with command 0x0B.
		return buildFrame((byte) 0x0B, "");
	}

	// 只有命令字的命令帧
	public static byte[] buildCodeOrder(int code) {
		// The cast keeps only the low 8 bits of code; for example, 0x1A3 is sent as 0xA3.
		return buildFrame((byte) code, "");
	}

	/**
	 * 带网络方式的开始测速命令
	 */
	public abstract static class SpeedTestOrder {
		protected final String url;
		protected final int threadNumber;
		protected final int testTime;

		protected SpeedTestOrder(String url, int threadNumber, int testTime) {
			this.url = url;
			this.threadNumber = threadNumber;
			this.testTime = testTime;
		}

		protected abstract void putNetwork(JSONObject param) throws JSONException;

		/**
		 * Subclass putNetwork runs first, so networkMode and its settings share one param object
		 * with url, threadnumber and testtime. The result, {"param":{...}}, goes out as a 0xA6
		 * frame. A JSONException is rethrown unchecked as IllegalArgumentException.
		 */
		public byte[] toBytes() {
			JSONObject param = new JSONObject();
			JSONObject order = new JSONObject();
			try {
				putNetwork(param);
				param.put("url", url);
				param.put("threadnumber", threadNumber);
				param.put("testtime", testTime);
				order.put("param", param);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return buildJsonCommand(order.toString());
		}
	}

	// DHCP
	public static class UrlSpeedTestOrder extends SpeedTestOrder {
		public UrlSpeedTestOrder(String url, int threadNumber, int testTime) {
			super(url, threadNumber, testTime);
		}

		@Override
		protected void putNetwork(JSONObject param) throws JSONException {
			// networkMode is sent as the string "0xC2", not as a number, and this mode adds no
			// other fields.
			param.put("networkMode", "0xC2");
		}
	}

	// PPPoE
	public static class AccountSpeedTestOrder extends SpeedTestOrder {
		private final String user;
		private final String password;

		public AccountSpeedTestOrder(String user, String password, String url, int threadNumber, int testTime) {
			super(url, threadNumber, testTime);
			this.user = user;
			this.password = password;
		}

		@Override
		protected void putNetwork(JSONObject param) throws JSONException {
			// Adds the PPPoE name and password next to networkMode "0xC3".
			param.put("networkMode", "0xC3");
			param.put("pppoeName", user);
			param.put("pppoePassword", password);
		}
	}

	// 固定IP
	public static class StaticIpSpeedTestOrder extends SpeedTestOrder {
		private final String ip;
		private final String gateway;
		private final String mask;
		private final String dns;

		public StaticIpSpeedTestOrder(String ip, String gateway, String mask, String dns, String url,
				int threadNumber, int testTime) {
			super(url, threadNumber, testTime);
			this.ip = ip;
			this.gateway = gateway;
			this.mask = mask;
			this.dns = dns;
		}

		@Override
		protected void putNetwork(JSONObject param) throws JSONException {
			// Static settings under networkMode "0xC1". The constructor takes gateway before mask,
			// so argument order matters to callers.
			param.put("networkMode", "0xC1");
			param.put("staticIp", ip);
			param.put("staticMask", mask);
			param.put("staticGateway", gateway);
			param.put("staticDns", dns);
		}
	}

}
