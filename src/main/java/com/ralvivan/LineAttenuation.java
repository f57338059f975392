/*
 * Reports line attenuation in dB: up from the remote key, down from the local key.
 */
package com.ralvivan;

class LineAttenuation extends LinePropertyBase {
    public LineAttenuation() {
        name = "NameVl_LineAttn";
        upKey = "Remote Line Atten(dB)";
        downKey = "Local Line Atten(dB)";
        unitSuffix = "dB";
    }
}
