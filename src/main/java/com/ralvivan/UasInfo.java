/*
 * Sets the display name and the "UAS Up"/"UAS Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class UasInfo extends PhyItemBaseLite {

    public UasInfo()
    {
        itemName = "NameVl_UAS";
        upKeyName = "UAS Up";
        downKeyName = "UAS Down";
    	
    }
}
