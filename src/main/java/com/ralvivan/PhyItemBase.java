/*
 * Base class for one display row with a name, an up value and a down value. buildResult stores the
 * parsed map, runs the prepare hook, and reads both values through upValue and downValue, which
 * subclasses may override. Each value then passes through formatValue. defaultResult gives "0"
 * rows without needing a map.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class PhyItemBase {
	String itemName;
	String extraName;
	String extraValue;
	String upKeyName;
	String downKeyName;
	
	String unitSuffix;
	Map<String, Object> infoMap;
	
	String nameKey = "phy_name";
	String upKey = "phy_up";
	String downKey = "phy_down";
	public String defaultValue="0";

	public HashMap<String, Object> buildResult(Map<String, Object> infoCollectedMap) {
		infoMap = infoCollectedMap;
		prepare();

		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, itemName);
		
		tempMap.put(upKey, formatValue(upValue()));
		tempMap.put(downKey, formatValue(downValue()));
		return tempMap;
	}	
	
	// Appends the unit suffix when the value is purely numeric
	private Object formatValue(Object value){
		if(value==null){
			value="0"+unitSuffix;
		}else{
			String stripped=((String)value).replaceAll("-", "");
			if((stripped.replaceAll("[0-9\\.]*", "")).trim().isEmpty()){
				value=((String)value)+unitSuffix;
			}
		}
		return value;
	}
	
	public void prepare() {}

	public HashMap<String, Object> defaultResult() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, itemName);
		tempMap.put(upKey, defaultValue);
		tempMap.put(downKey, defaultValue);
		return tempMap;
	}
	
	public Object upValue() {
		return lookup(upKeyName);
	}
	
	public Object downValue() {
		return lookup(downKeyName);
	}
	
	/**
	 * A missing key or map reads as "0", so numeric items show "0" plus their suffix.
	 */
	public Object lookup(String keyString) {
		return (infoMap != null) ? (infoMap.containsKey(keyString)?infoMap.get(keyString):"0" ): "0";
	}
	
	protected Float readSnrDown() {
		String string = (String) lookup("SNR (dB) Down");
		Float retFloat = parseFloat(string);
		return retFloat;
	}
	
	protected Float readAttnDown() {
		String lineAttenDown = (String) lookup("Attn(dB) Down");
		Float retFloat = parseFloat(lineAttenDown);
		return retFloat;
	}
	
	protected String  trimUnit(String str) {
		// Only lowercase "kbps" is removed. parseFloat then throws NumberFormatException for any
		// text that is not a float.
		return (str == null) ? null : str.trim().replace("kbps", "");
	}
	
	protected Float parseFloat(String str) {
		String s = trimUnit(str);
		return (s == null) ? null : new Float(s);
	}

	protected boolean isShowtime() {
		return ((String) this.lookup("Oper_Status")).contains("Showtime");
	}
}
