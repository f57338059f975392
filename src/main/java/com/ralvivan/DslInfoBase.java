/*
 * Base for one display row that holds a name plus an up and a down value taken from a collected
 * key/value map. buildResult stores the map, calls the prepare hook, then fetches values through
 * getUpValue and getDownValue. Subclasses either override those getters or steer them through
 * upSourceKey and downSourceKey. Each value then passes through formatValue, which adds
 * unitSuffix. buildDefaultResult gives a row filled with defaultValue instead.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class DslInfoBase {
    String displayName;
    String secondaryKeyE;
    String secondaryKeyF;
    
    /**
     * Keys that the default getters read; subclass constructors set them.
     */
    String upSourceKey;
    String downSourceKey;
    /**
     * Subclass constructors set this suffix; an empty string adds nothing.
     */
    String unitSuffix;
    
    Map<String, Object> infoMap;
    

    //keys for build result
    String nameResultKey = "phy_name";
    String upResultKey = "phy_up";
    String downResultKey = "phy_down";        
    
    public String defaultValue = "0";
    
    /**
     * prepare runs after infoMap is stored, so an override can read the map before the getters
     * run.
     */
    public HashMap<String, Object> buildResult(Map<String, Object> infoCollectedMap){
        infoMap = infoCollectedMap;
        prepare();
        
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, formatValue(getUpValue()));
        tempMap.put(downResultKey, formatValue(getDownValue()));

    	return tempMap;
    }
    
    public Object formatValue(Object value)
    {
        if (value == null)
        {
            value = "0" + unitSuffix;
        } else
        {
            // Values are expected to be strings; any other type makes this cast throw
            // ClassCastException.
            String strValue = (String)value;
            // append the unit only to plain numeric values
            if (strValue.replaceAll("[0-9\\.]*", "").trim().equals(""))
            {
                value = strValue + unitSuffix;
            }
        }
        return value;    	
    }
    
    public void prepare()
    {    	
    }
    
    public HashMap<String, Object> buildDefaultResult()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, defaultValue);
        tempMap.put(downResultKey, defaultValue);
        return tempMap;
    }
    
    public Object getUpValue()
    {
        return lookupValue(upSourceKey);
    }

    public Object getDownValue()
    {
        return lookupValue(downSourceKey);
    }    
    
    /**
     * A missing key or map gives "0", which formatValue then turns into, for example, "0dB".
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
    
    protected Float getSnrDown(){
        String  string = (String)lookupValue("SNR (dB) Down");
        Float retFloat = toFloat(string);
        return retFloat;
    }
    
    protected Float getLineAttnDown(){
        String lineAttenDown = (String)lookupValue("Attn(dB) Down");
        Float retFloat = toFloat(lineAttenDown);
        return retFloat;
    }

    /**
     * Only lowercase "kbps" is removed, and after the trim, so "100 kbps" leaves "100 ". Float
     * parsing accepts that because it ignores surrounding whitespace.
     */
    protected String trimKbps(String text){
        if (text == null) 
            return null;
        return text.trim().replace("kbps", "");
    }
    
    /**
     * Null text gives null; non-numeric text throws NumberFormatException to the caller.
     */
    protected Float toFloat(String text){
        String s = trimKbps(text);
        return s == null ? null : new Float(s);
    }
    
    /**
     * A missing status reads as "0", which does not contain "Showtime".
     */
    protected boolean isShowtime(){
        return ((String)lookupValue("Oper_Status")).contains("Showtime");
    }



}
