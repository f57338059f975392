/*
 * Profile row read from the "VDSL2 Profile" entry. formatValue is replaced so that no unit is
 * appended and an empty reading shows as "-". buildDefaultResult puts profileValue as the up value
 * and an empty string as the down value.
 */
package com.ralvivan;

import java.util.HashMap;

class Vdsl2ProfileInfo extends DslInfoBase {

    public String profileValue = "-";
    
    public Vdsl2ProfileInfo()
    {
        displayName = "NameVl_VDSL2profile";
        upSourceKey = "VDSL2 Profile"; 
        downSourceKey = "phy_down";
        unitSuffix = "";    	
    }

    @Override
    public Object formatValue(Object value)
    {
        if (value == null)
        {
            value = "-";
        } else if (value == "0")
        {
            value = "-";
        }

        return value;    	
    }
    
    @Override
    public HashMap<String, Object> buildDefaultResult()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, profileValue);
        tempMap.put(downResultKey, "");
        
        return tempMap;
    }

    
    
}
