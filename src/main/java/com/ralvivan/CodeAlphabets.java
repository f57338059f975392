/*
 * Returns two constant strings: a key text and an alphabet of eight digit characters.
 */
package com.ralvivan;

public class CodeAlphabets {

    public static String getKeyText() {
        return "I%$t'sASe^%cr&*&e~!tWo~!rdsUD!@on't~!Know~!~";
    }

    public static String getDigitAlphabet() {
        return "02346789";
    }
}
