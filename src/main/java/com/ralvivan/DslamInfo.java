/*
 * Produces a single KeyName/KeyValue row for the "DSLAM_info" entry. parse keeps the raw lines,
 * rebuilds infoMap with parseLines, clears resultList and adds one row. When oriInfo is null, the
 * row holds the looked-up value as it is. Otherwise each colon in the value is replaced by " - ".
 * lookupValue falls back to "-".
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DslamInfo extends  BaseLogic {

    String keyNameKey = "KeyName";
    String keyValueKey = "KeyValue";
    public String emptyValue = "-";
    
    public DslamInfo(List<Map<String, Object>> destResult) {
        super(destResult);
    }
    
    @Override
    public boolean parse(String orderType, List<String> oriInfo){
        rawLines = oriInfo;
        boolean bRet = false;

        infoMap = parseLines(orderType,oriInfo);

        resultList.clear();

        // The null-input path skips the String cast and the colon rewrite, so the value is stored
        // with whatever type it has.
        if (oriInfo == null)
        {
            resultList.add(buildDslamFallback());
            bRet = true;
        } else
        {
            resultList.add(buildDslamEntry());                

            if (resultList.size() > 0)
            {
                bRet = true;
            }
        }

        return bRet;
    }
    
    /**
     * Example: "ab:cd:ef" becomes "ab - cd - ef".
     */
    public HashMap<String, Object> buildDslamEntry(){
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(keyNameKey, "DSLAM_info");
        
        // This cast requires a String value in the map; a missing key gives "-".
        String valueString = (String)lookupValue("DSLAM_info");
        
        // show colon separators as " - "
        if (valueString.contains(":"))
        {
            valueString = valueString.replaceAll(":", " - "); 
        }
            
        tempMap.put(keyValueKey, valueString);
        return tempMap;
    }
    
    public HashMap<String, Object> buildDslamFallback()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(keyNameKey, "DSLAM_info");
        tempMap.put(keyValueKey, lookupValue("DSLAM_info"));
        return tempMap;
    }
    
    public Object lookupValue(String keyString){
        if (infoMap != null){
            if (infoMap.containsKey(keyString)){
                return infoMap.get(keyString);
            } else{
                return "-";
            }
        } else{
            return "-";
        }
    }
}
