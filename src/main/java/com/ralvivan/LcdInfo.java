/*
 * Sets the display name and the "LCD Up"/"LCD Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class LcdInfo extends PhyItemBaseLite {
    
    public LcdInfo()
    {
        itemName = "NameVl_LCD";
        upKeyName = "LCD Up";
        downKeyName = "LCD Down";
    	
    }
}
