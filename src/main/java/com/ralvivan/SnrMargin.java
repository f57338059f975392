/*
 * Reports SNR margin in dB: up from the remote key, down from the local key.
 */
package com.ralvivan;

class SnrMargin extends LinePropertyBase {
    public SnrMargin() {
        name = "NameVl_SnrMargin";
        upKey = "Remote SNR Margin(dB)";
        downKey = "Local SNR Margin(dB)";
        unitSuffix = "dB";
    }
}
