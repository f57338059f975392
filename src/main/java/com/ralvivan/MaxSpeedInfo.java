/*
 * Maximum rate row: reads "Upstream Max rate" and "Downstream Max rate" and appends " Kbps" to
 * numeric values.
 */
package com.ralvivan;

class MaxSpeedInfo extends DslInfoBase {

    public MaxSpeedInfo()
    {
        displayName = "NameVl_MaxSpeed";
        upSourceKey = "Upstream Max rate";
        downSourceKey = "Downstream Max rate";
        unitSuffix = " Kbps";    	
    }
    
    
    
}
