/*
 * Splits the current line rate into an interleaved row and a fast-channel row. parseInfo stores
 * the map, resets the four rate fields and reads "Channel". For "INTR" or "INTERLEAVED" it copies
 * "Upstream rate"/"Downstream rate" into the interleaved pair; otherwise it copies them into the
 * fast pair. The other pair is set to "0 Kbps". buildInterleavedRate and buildFastRate then wrap
 * the stored fields in phy_name/phy_up/phy_down rows. The Empty variants give "0" rows and do not
 * need parseInfo.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class DslRateInfo {
    
    String interleavedKey = "NameVl_InterleavedRate";
    String fastKey = "NameVl_FastChannelRate";
    
    

    /**
     * These fields carry state from parseInfo to the build methods; until parseInfo runs they are
     * null.
     */
    String interleavedUpRate;
    String interleavedDownRate;
    String fastUpRate;
    String fastDownRate;
    
    String upSourceKey = "phy_up";
    String downSourceKey = "phy_down";    
    String nameResultKey = "phy_name";
    
    Map<String, Object> infoMap;
    
    public void parseInfo(Map<String, Object> infoCollectedMap){
        infoMap = infoCollectedMap;    
    	
        // The reset comes first, so if the "Channel" cast below throws, all four fields hold "0"
        // rather than earlier values.
        resetRates();
        String INTRorFAST = (String)lookupValue("Channel");
        
        // The match is case sensitive. Any other value selects the fast rates, including the "0"
        // returned for a missing key.
        if ((INTRorFAST.equals("INTR")) || (INTRorFAST.equals("INTERLEAVED")))
        {
            setInterleavedRates();
            
        } else
        {
            setFastRates();
        }
        
    }
    
    public void resetRates()
    {
        interleavedUpRate = "0";
        interleavedDownRate = "0";
        fastUpRate = "0";
        fastDownRate = "0";    	
    }
    
    /**
     * Puts a bare "0", whereas setFastRates marks the inactive pair with "0 Kbps".
     */
    public HashMap<String, Object> buildFastRateEmpty()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, fastKey);
        tempMap.put(upSourceKey, "0");
        tempMap.put(downSourceKey, "0");
        
        return tempMap;    	
    }    
    
    public HashMap<String, Object> buildInterleavedRateEmpty()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, interleavedKey);
        tempMap.put(upSourceKey, "0");
        tempMap.put(downSourceKey, "0");
        
        return tempMap;
                    	
    }
    
    
    
    public HashMap<String, Object> buildFastRate()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, fastKey);
        tempMap.put(upSourceKey, fastUpRate);
        tempMap.put(downSourceKey, fastDownRate);
        
        return tempMap;
    }
    
    public HashMap<String, Object> buildInterleavedRate()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, interleavedKey);
        tempMap.put(upSourceKey, interleavedUpRate);
        tempMap.put(downSourceKey, interleavedDownRate);
        
        return tempMap;
                    	
    }    
    
    /**
     * The inactive fast pair gets "0 Kbps", while resetRates uses "0".
     */
    protected void setInterleavedRates()
    {
        interleavedUpRate = (String)lookupValue("Upstream rate");
        interleavedDownRate = (String)lookupValue("Downstream rate");
        fastUpRate = "0 Kbps";
        fastDownRate = "0 Kbps";    	       
    }
    
    protected void setFastRates()
    {
        fastUpRate = (String)lookupValue("Upstream rate");
        fastDownRate = (String)lookupValue("Downstream rate");
        interleavedUpRate = "0 Kbps";
        interleavedDownRate = "0 Kbps";    
    }
    
    /**
     * A missing key or null map gives "0"; for "Channel", that leads parseInfo to the fast branch.
     */
    public Object lookupValue(String keyString)
    {
        if (infoMap != null)
        {
            if (infoMap.containsKey(keyString))
            {
                return infoMap.get(keyString);
            } else
            {
                return "0";
            }
        } else
        {
            return "0";
        }
    	
    }    
           
}
