/*
 * Sets the display name and the "CRC Up"/"CRC Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class CrcInfo extends PhyItemBaseLite {
    
    public CrcInfo()
    {
        itemName = "NameVl_CRC";
        upKeyName = "CRC Up";
        downKeyName = "CRC Down";
    	
    }
}
