/*
 * Sets the display name and the "FEC Up"/"FEC Down" source keys for PhyItemBaseLite.
 */
package com.ralvivan;

class FecInfo extends PhyItemBaseLite {

    public FecInfo() {
        itemName = "NameVl_FEC";
        upKeyName = "FEC Up";
        downKeyName = "FEC Down";
    }
}
