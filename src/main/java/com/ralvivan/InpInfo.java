/*
 * Sets the display name and the "INP Up"/"INP Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class InpInfo extends PhyItemBaseLite {
    
    public InpInfo()
    {
        itemName = "NameVl_INP";
        upKeyName = "INP Up";
        downKeyName = "INP Down";
    	
    }
}
