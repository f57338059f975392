/*
 * Sets the display name and the "ES Up"/"ES Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class EsInfo extends PhyItemBaseLite {
    
    public EsInfo()
    {
        itemName = "NameVl_ES";
        upKeyName = "ES Up";
        downKeyName = "ES Down";
    	
    }
}
