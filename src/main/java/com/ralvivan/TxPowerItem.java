/*
 * Reports the Pwr(dBm) entries, adding dBm to values that are bare numbers.
 */
package com.ralvivan;

class TxPowerItem extends PhyItemBase {
    public TxPowerItem() {
    	itemName = "NameVl_TxPower";
    	upKeyName = "Pwr(dBm) Up";
    	downKeyName = "Pwr(dBm) Down";
    	unitSuffix = "dBm";
    }
}
