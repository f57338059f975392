/*
 * Uses the same row keys and "0" lookup fallback as PhyItemBase, but buildResult stores the raw up
 * and down values with no prepare hook and no formatting.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class PhyItemBaseLite {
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
	

	/**
	 * Example: with no entry for upKeyName the row holds "0", where PhyItemBase would show "0"
	 * plus its suffix.
	 */
	public HashMap<String, Object> buildResult(Map<String, Object> infoCollectedMap) {
		infoMap = infoCollectedMap;

		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, itemName);
		
		tempMap.put(upKey, upValue());
		tempMap.put(downKey, downValue());
		return tempMap;
	}	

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

	public Object lookup(String keyString) {
		return (infoMap != null) ? (infoMap.containsKey(keyString)?infoMap.get(keyString):"0" ): "0";
	}
}
