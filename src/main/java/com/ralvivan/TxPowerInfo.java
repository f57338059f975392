/*
 * Transmit power row: reads "Pwr(dBm) Up" and "Pwr(dBm) Down" and appends "dBm" to numeric values.
 */
package com.ralvivan;

class TxPowerInfo extends DslInfoBase {

    public TxPowerInfo()
    {
        displayName = "NameVl_TxPower";
        upSourceKey = "Pwr(dBm) Up";
        downSourceKey = "Pwr(dBm) Down";
        unitSuffix = "dBm";        
    	
    }
}
