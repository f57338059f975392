package com.ralvivan;

/**
 * Single-byte flag values 1, 2 and 3.
 */
public final class FlagConstants {

    public static final byte FLAG_ONE = (byte) 0x01;

    public static final byte FLAG_TWO = (byte) 0x02;

    public static final byte FLAG_THREE = (byte) 0x03;
}
