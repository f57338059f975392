/*
 * Wraps a collected map and turns a mode name into a KeyName/KeyValue row. The row's value is the
 * map entry stored under that same name, or "-" when the entry is absent or the map is null.
 * buildEntry and buildEntryAlt build identical rows; ModemModeList calls one or the other
 * depending on its input.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class ModemModeAnalyser {
    String keyNameKey = "KeyName";
    String keyValueKey = "KeyValue";
    public String disabledValue = "Disabled";
        
    Map<String, Object> infoMap;
    
    public ModemModeAnalyser(Map<String, Object> infoCollectedMap) {
        infoMap = infoCollectedMap;
    }
        
    /**
     * The name passed in is both the displayed key and the lookup key, so it must match the parsed
     * key exactly, including case.
     */
    public HashMap<String, Object> buildEntry(String KeyName){
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(keyNameKey, KeyName);
        tempMap.put(keyValueKey, lookupValue(KeyName));
        return tempMap;
    }
    
    public HashMap<String, Object> buildEntryAlt(String KeyName)
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(keyNameKey, KeyName);
        tempMap.put(keyValueKey, lookupValue(KeyName));
        return tempMap;
    }    
    
    public Object lookupValue(String keyString)
    {
        if (infoMap != null)
        {
            if (infoMap.containsKey(keyString))
            {
                return infoMap.get(keyString);
            } else
            {
                return "-";
            }
        } else
        {
            return "-";
        }
    	
    }    

}
