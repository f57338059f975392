/*
 * Sets the display name and the "NCD Up"/"NCD Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class NcdInfo extends PhyItemBaseLite {
    
    public NcdInfo()
    {
        itemName = "NameVl_NCD";
        upKeyName = "NCD Up";
        downKeyName = "NCD Down";
    	
    }
}
