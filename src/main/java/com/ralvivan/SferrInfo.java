/*
 * Sets the display name and the "SFErr Up"/"SFErr Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class SferrInfo extends PhyItemBaseLite{
    
    public SferrInfo()
    {
        itemName = "NameVl_SFERR";
        upKeyName = "SFErr Up";
        downKeyName = "SFErr Down";
    	
    }

}
