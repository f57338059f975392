package com.ralvivan;

/**
 * Sets the display name and the "SES Up"/"SES Down" source keys for PhyItemBaseLite.
 */
class SesInfo extends PhyItemBaseLite {
    
    public SesInfo()
    {
        itemName = "NameVl_SES";
        upKeyName = "SES Up";
        downKeyName = "SES Down";
    	
    }
}
