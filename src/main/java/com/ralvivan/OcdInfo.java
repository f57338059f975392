/*
 * Sets the display name and the "OCD Up"/"OCD Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class OcdInfo extends PhyItemBaseLite {
    
    public OcdInfo()
    {
        itemName = "NameVl_OCD";
        upKeyName = "OCD Up";
        downKeyName = "OCD Down";
    	
    }
}
