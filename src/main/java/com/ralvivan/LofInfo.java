/*
 * Sets the display name and the "LOF Up"/"LOF Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class LofInfo extends PhyItemBaseLite {
    
    public LofInfo()
    {
        itemName = "NameVl_LOF";
        upKeyName = "LOF Up";
        downKeyName = "LOF Down";
    	
    }
}
