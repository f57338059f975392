/*
 * Turns a collected info map into a three-entry map: the name plus the up and down values looked
 * up under upKey and downKey. toDefaultMap gives a placeholder map when nothing was collected.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class PhyStatus{
	String name,vendor,state,speed;
	String upKey,downKey;
	Map<String,Object> infoCollected;
	String KEY_NAME="phy_name",KEY_UP="phy_up",KEY_DOWN="phy_down";
	public String defaultValue="0";
	
	public HashMap<String,Object> collect( Map<String,Object> infoCollectedMap){
		// The map is kept, so later getUpValue and getDownValue calls read from it too.
		infoCollected=infoCollectedMap;
		HashMap<String,Object> tempMap=new HashMap<String,Object>();
    	tempMap.put(KEY_NAME, name);
    	tempMap.put(KEY_UP, getUpValue());
    	tempMap.put(KEY_DOWN, getDownValue());
    	return tempMap;
	}
	
	public HashMap<String,Object> toDefaultMap(){
		HashMap<String,Object> tempMap=new HashMap<String,Object>();
    	tempMap.put(KEY_NAME, name);
    	tempMap.put(KEY_UP, defaultValue);
    	tempMap.put(KEY_DOWN, defaultValue);
    	return tempMap;
	}
	
	public Object getUpValue(){return getValue(upKey);}
	public Object getDownValue(){return getValue(downKey);}
	
	public Object getValue(String keyString){
		// A missing map or key gives the literal "0", not defaultValue.
		if(infoCollected==null) return "0";
		if(infoCollected.containsKey(keyString)) return infoCollected.get(keyString);
		return "0";
	}

}
