/*
 * Builds the line attenuation row in two steps instead of through buildResult. loadValues reads
 * both values, appends "dB" to numeric ones and keeps them in fields. toResultMap later puts those
 * fields into a row. When "Conn_Standard" contains "VDSL", both values become "-". toResultMap
 * needs loadValues to have run first, or the values are null.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class LineAttenuationInfo extends DslInfoBase {

    String upValue;
    String downValue;
    
    public LineAttenuationInfo()
    {
        displayName = "NameVl_LineAttn";
        upSourceKey = "Attn(dB) Up";
        downSourceKey = "Attn(dB) Down";
        unitSuffix = "dB";        
    	
    }
    
    public void loadValues(Map<String, Object> infoCollectedMap) {
        infoMap = infoCollectedMap;
        String conn_StandardString = (String)lookupValue("Conn_Standard");
        // Example: "12.5" becomes "12.5dB", and a missing key becomes "0dB".
        upValue = (String)formatValue(lookupValue(upSourceKey));
        downValue = (String)formatValue(lookupValue(downSourceKey));        

        if (conn_StandardString.contains("VDSL"))
        {
            downValue = "-";
            upValue = "-";
        }
    }
    
    public HashMap<String, Object> toResultMap()
    {
        prepare();
        
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, upValue);
        tempMap.put(downResultKey, downValue);
        
        return tempMap;
        
    }    
    
}
