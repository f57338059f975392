/*
 * Sets the display name and the "HEC Up"/"HEC Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class HecInfo extends PhyItemBaseLite {
    
    public HecInfo()
    {
        itemName = "NameVl_HEC";
        upKeyName = "HEC Up";
        downKeyName = "HEC Down";
    	
    }
}
