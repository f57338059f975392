/*
 * Holds shared values: numeric codes, a debug switch, levels 1 to 6, timeouts, key bytes, and flag
 * and configuration bytes.
 */
package com.ralvivan;

public class Constants {

    public static final int CODE_NONE = 0;
    /**
     * Each hex value equals the number in its name, e.g. 0xa8 is 168 and 0xc is 12.
     */
    public static final int CODE_168 = 0x000000a8;
    public static final int CODE_169 = 0x000000a9;
    public static final int CODE_12 = 0x0000000c;
    public static final int CODE_11 = 0x0000000b;

    public static final boolean DEBUG_ENABLED = true;

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;



    /**
     * Each hex literal equals the decimal number in its name, e.g. 0x0007c830 is 510000.
     */
    public static final int TIMEOUT_510000 = 0x0007c830;
    public static final int TIMEOUT_320000 = 0x0004e200;
    public static final int TIMEOUT_310000 = 0x0004baf0;

    public static final byte KEY_1 = (byte) 0xdd;
    public static final byte KEY_2 = (byte) 0xee;
    public static final byte KEY_3 = (byte) 0xff;

    /**
     * These bytes are public and not final, so any code can change them at run time.
     */
    public static byte FLAG_BYTE_1 = 0x00;
    public static byte FLAG_BYTE_2 = 0x00;
    public static byte FLAG_BYTE_3 = 0x00;
    public static byte FLAG_BYTE_4 = 0x00;
    public static byte FLAG_BYTE_5 = 0x00;
    public static byte FLAG_BYTE_6 = 0x01;
    public static byte CONFIG_BYTE_1 = 0x03;
    public static byte CONFIG_BYTE_2 = 0x04;
    public static byte CONFIG_BYTE_3 = 0x06;
    public static byte CONFIG_BYTE_4 = 0x03;
    /**
     * Copied from CONFIG_BYTE_1 once, when the class initializes; later changes to CONFIG_BYTE_1
     * do not carry over.
     */
    public static byte CONFIG_BYTE_5 = CONFIG_BYTE_1;

}
