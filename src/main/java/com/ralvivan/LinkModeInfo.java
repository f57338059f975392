/*
 * Link mode row whose up value comes from the "TPS-TC" entry with no unit added.
 * buildDefaultResult is overridden to put linkModeValue as the up value and an empty string as the
 * down value, instead of defaultValue.
 */
package com.ralvivan;

import java.util.HashMap;

class LinkModeInfo extends DslInfoBase {

    String linkModeUp;
    public String linkModeValue = "-";
    
    public LinkModeInfo()
    {
        displayName = "NAMEVL_LINKMODE";
        upSourceKey = "TPS-TC"; 
        downSourceKey = "phy_down";
        unitSuffix = "";    	
    }
    
    @Override
    public HashMap<String, Object> buildDefaultResult()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, linkModeValue);
        tempMap.put(downResultKey, "");
        
        return tempMap;
    }
}
