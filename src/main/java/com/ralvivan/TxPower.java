/*
 * Reports transmit power with a dBm suffix: up from the local key, down from the remote key.
 */
package com.ralvivan;

class TxPower extends LinePropertyBase {
    public TxPower() {
        name = "NameVl_TxPower";
        upKey = "Local Tx. Power(dB)";
        downKey = "Remote Tx.Power(dB)";
        unitSuffix = "dBm";
    }
}
