/*
 * A bare number such as the "0" lookup fallback becomes "0 Kbps"; parsed values that already carry
 * Kbps stay unchanged.
 */
package com.ralvivan;

class MaxSpeedItem extends PhyItemBase {
    public MaxSpeedItem() {
    	itemName = "NameVl_MaxSpeed";
    	upKeyName = "Upstream Max rate";
    	downKeyName = "Downstream Max rate";
    	unitSuffix = " Kbps";
    }
}
