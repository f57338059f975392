/*
 * Reads the link status and connection standard from the parsed map into one results row, and
 * answers showtime and connection queries from the same map. isShowtime and isConnected use the
 * map stored by the last parseLines. Before any call there is no map, and both report false.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModemConditionLogic extends DslLogic {
    String statusText;
    String standardText;
    Map<String, Object> infoMap;        
    
    public ModemConditionLogic(List<Map<String, Object>> info) {
    	super(info);
        if (results == null) {
            results = new ArrayList<Map<String, Object>>();
        }
	}	
    
	public Object getValue(String keyString) {
		if (infoMap != null) {
			return ((infoMap.containsKey(keyString))?infoMap.get(keyString):"");
		} else {
			return "NULL";
		}
	}	

	/**
	 * Before parseLines this yields "NULL", which contains no "Showtime". After parsing, a missing
	 * key yields "", which isConnected treats as not connected.
	 */
	protected Object getOperStatus() {
		Object sStatus = getValue("Oper_Status");
		if (sStatus == null) {
			sStatus = "";
		}
		return sStatus;
	}

	@Override
	public boolean parseLines(List<String> oriInfo) {
		this.rawLines = oriInfo;
		
		boolean bRet = false;
		this.parsedInfo = buildInfoMap(oriInfo);
		
		results.clear();
		
		infoMap = parsedInfo;
    	Map<String, Object> tempMap = new HashMap<String, Object>();
    	// Each field is "" when its key is missing, so the row is added even for empty output and
    	// parseLines returns true.
    	tempMap.put("Oper_Status", getValue("Oper_Status") );
    	tempMap.put("Conn_Standard", getValue("Conn_Standard")); 
    	results.add(tempMap);		
		
		if (results.size() > 0) {
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean isShowtime() {
		boolean retBoolean = false;
		String strState = (String) getOperStatus();
		if(strState == null){
			retBoolean = false;
		}
		
		if(strState.contains("Showtime")){
			retBoolean = true;
		}
		return retBoolean;
	}

	public boolean isConnected() {
		String strState = (String) getOperStatus();
		if (strState == null || infoMap == null || strState.length() == 0) {
			return false;
		}
		return true;
	}

}
