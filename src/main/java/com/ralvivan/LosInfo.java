/*
 * Sets the display name and the "LOS Up"/"LOS Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class LosInfo extends PhyItemBaseLite {

    public LosInfo(){
        itemName = "NameVl_LOS";
        upKeyName = "LOS Up";
        downKeyName = "LOS Down";
    }
}
