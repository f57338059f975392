/*
 * Builds outgoing command frames. Each public builder passes a fixed command byte and an optional
 * text payload to buildFrame. buildFrame writes an 8-byte header (a start byte, two bytes from
 * Constants, two zero bytes, a big-endian 16-bit total length and the command byte), then the
 * payload, two bytes from ByteUtil.checksum and two end bytes. No state is kept, so the builders
 * may be called in any order.
 */
package com.ralvivan;

public class OrderBuilder {
    /*
	 * 构建修订参数命令帧
	 */
    public static byte[] buildRevisionOrder(String orderString) {
        return buildFrame((byte) -90, orderString);
    }

    /*
     * 构建开始测速命令帧
     */
    public static byte[] buildSpeedTestOrder(String orderString) {
        return buildFrame((byte) 12, orderString);
    }

    /*
	 * 构建模块版本信息命令帧
	 */
    public static byte[] buildInfoOrder() {
        // An empty payload skips the payload copy and gives the smallest frame, 12 bytes; the
        // heartbeat builder does the same.
        return buildFrame((byte) -88, "");
    }

    /*
  	 * 构建心跳命令帧
  	 */
    public static byte[] buildHeartbeatOrder() {
        return buildFrame((byte) 30, "");
    }

    /*
	 * 构建校时命令帧
	 */
    public static byte[] buildTimeOrder(String currentTimeJson) {

        return buildFrame((byte) -63, currentTimeJson);
    }

    /*
     * 构建模块MEID信息命令帧，参数为JSON字串
     */
    public static byte[] buildMeidOrder(String meidJson) {
        return buildFrame((byte) 46, meidJson);
    }

    /*
    * 构建参数回复命令,参数为JSON字串
     */
    public static byte[] buildReplyOrder(String string) {
        return buildFrame((byte) -91, string);
    }

    /*
     * 构造询问测速状态的命令帧，参数为JSON字串
     */
    public static byte[] buildQueryOrder(String getTest_state_jsonString) {
        return buildFrame((byte) 14, getTest_state_jsonString);
    }

    /*
     * 将命令字和P内容组装成桢
     */
    private static byte[] buildFrame(byte orderZi, String JsonString) {
        // 将\去掉
        String sendString = JsonString.replaceAll("\\\\", "");

        // 8是指包头、总长度和命令字等字段占的字节数
        int orderlen = sendString.getBytes().length + 8;
        // 临时保存包头到参数的字节内容
        byte[] order_byte = new byte[orderlen];
        // 包头
        order_byte[0] = -35;
        order_byte[1] = Constants.CONFIG_BYTE_4;
        order_byte[2] = Constants.FLAG_BYTE_1;
        // 厂家ID
        order_byte[3] = 0;
        order_byte[4] = 0;
        // 总长度（字节为单位），包括校验和结束的4个字节
        int len = orderlen + 4;
        // The length is the payload byte count plus 12: a 2-byte payload {} gives 14, written as 0
        // then 14. Only the low 16 bits are kept, so longer frames wrap.
        order_byte[5] = (byte) ((len >> 8) & 0xff);
        order_byte[6] = (byte) (len & 0xff);
        // 命令字
        order_byte[7] = orderZi;
        // 参数(P内容)
        if (!sendString.equals("")) {
            byte[] order_temp = sendString.trim().getBytes();
            // The payload starts at offset 8, right after the command byte.
            System.arraycopy(order_temp, 0, order_byte, 8, order_temp.length);
        }

        // 计算之前的所有字节的校验字
        byte[] check = ByteUtil.checksum(order_byte);
        // 组装最终所有字节，包括两个校验字节和两个结束字节
        byte[] order_with_tail = new byte[orderlen + 4];
        // The checksum covers only the header and payload, which is why it is computed before the
        // tail is added.
        System.arraycopy(order_byte, 0, order_with_tail, 0, orderlen);
        // 校验字段
        order_with_tail[orderlen] = check[0];
        order_with_tail[orderlen + 1] = check[1];
        // 结束的2个字节
        order_with_tail[orderlen + 2] = -18;
        order_with_tail[orderlen + 3] = -1;
        return order_with_tail;
    }
}
