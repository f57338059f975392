/*
 * Builds outgoing command frames: each public method passes a fixed command byte and an optional
 * JSON string to buildFrame, which wraps them as header, command byte, payload, checksum and an
 * 0xEE 0xFF tail. No instance state is kept, and the header bytes come from the Constants fields
 * as they are at call time.
 */
package com.ralvivan;

public class CommandFrameBuilder {

    public static byte[] buildSpeedTestFrame(String orderString) {
        return buildFrame((byte) 0xA6, orderString);
    }

    public static byte[] buildCode12Frame(String orderString) {
        return buildFrame((byte) 0x0c, orderString);
    }

    public static byte[] buildCode88Frame() {
        return buildFrame((byte) 0xA8, "");
    }

    public static byte[] buildCode11Frame() {
        return buildFrame((byte) 0x0b, "");
    }

    public static byte[] buildCode30Frame() {
        return buildFrame((byte) 0x1e, "");
    }

    public static byte[] buildCode30AltFrame() {
        return buildFrame((byte) 0x1e, "");
    }

    public static byte[] buildCurrentTimeFrame(String currentTimeJson) {
        return buildFrame((byte) 0xc1, currentTimeJson);
    }

    public static byte[] buildMeidFrame(String meidJson) {
        return buildFrame((byte) 0x2e, meidJson);
    }

    public static byte[] buildMeidSetFrame(String meidJson) {
        return buildFrame((byte) 0x0e, meidJson);
    }

    public static byte[] buildSleepFrame(String sleepJson) {
        return buildFrame((byte) 0x2b, sleepJson);
    }

    /**
     * 构造数据帧：帧头、命令字、JSON 参数、校验和、帧尾
     */
    private static byte[] buildFrame(byte orderZi, String JsonString) {
        // Backslashes are removed before the payload length is measured, so the length field
        // counts the bytes without them.
        String sendString = JsonString.replaceAll("\\\\", "");
        int orderlen = 8 + sendString.getBytes().length;
        byte[] order_byte = new byte[orderlen];
        order_byte[0] = (byte) 0xDD;
        order_byte[1] = Constants.CONFIG_BYTE_4;
        order_byte[2] = Constants.FLAG_BYTE_3;
        // Byte 3 depends on which Constants value CONFIG_BYTE_5 equals, and any other value gives
        // 0x03.
        if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_2) {
            order_byte[3] = 0x04;
        } else if (Constants.CONFIG_BYTE_5 == Constants.CONFIG_BYTE_3) {
            order_byte[3] = 0x06;
        } else {
            order_byte[3] = 0x03;
        }
        order_byte[4] = 0x00;
        // The length field counts the whole frame, including the 4 tail bytes, and is stored
        // big-endian in bytes 5 and 6. With an empty payload, orderlen is 8 and the field is 0x00
        // 0x0C (12).
        int len = orderlen + 4;
        order_byte[5] = (byte) ((len >> 8) & 0xFF);
        order_byte[6] = (byte) (len & 0xFF);
        order_byte[7] = orderZi;

        if (!sendString.equals("")) {
            byte[] order_temp = sendString.trim().getBytes();
            System.arraycopy(order_temp, 0, order_byte, 8, order_temp.length);
        }
        // The checksum covers only the header and payload, because the tail array does not exist
        // yet. Its first two bytes are placed right after the payload.
        byte[] check = ByteUtil.checksum(order_byte);
        int checkLenPlus = orderlen + 4;
        byte[] order_with_tail = new byte[checkLenPlus];
        System.arraycopy(order_byte, 0, order_with_tail, 0, orderlen);
        order_with_tail[checkLenPlus - 4] = check[0]; //校验和
        order_with_tail[checkLenPlus - 3] = check[1]; //校验和
        order_with_tail[checkLenPlus - 2] = (byte) 0xEE; //结束
        order_with_tail[checkLenPlus - 1] = (byte) 0xFF; //结束
        return order_with_tail;
    }
}
