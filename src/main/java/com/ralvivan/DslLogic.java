/*
 * Base class for the parsers. buildInfoMap turns raw command lines into a key/value map, sending
 * each line through the shape checks in parseLine. Each subclass's parseLines then turns that map
 * into rows in the results list. That list is the one given to the constructor, so clearing and
 * filling it changes the caller's list.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DslLogic {
	protected List<String> rawLines;
	protected Map<String, Object> parsedInfo;  
    protected List<Map<String, Object>> results;  
    
    protected DslLogic(){
    	
    }
    
    protected DslLogic(List<Map<String, Object>> destResult){
    	this.results = destResult;
    }
    
	/**
	 * Reading stops at the first line containing "Latest", so that line and every line after it
	 * are ignored. A null list yields an empty map, never null.
	 */
	protected  Map<String, Object> buildInfoMap(List<String> listTemp){
		int iSize = 0;
		Map<String, Object> info = new HashMap<String, Object>();
		if(listTemp != null){
			iSize = listTemp.size();
			for(int index = 0; index<iSize; index++){
				if(listTemp.get(index).contains("Latest")){
					break;
				}
				
				parseLine(listTemp.get(index), info);
			}
		}
		return info;
	}
	
	public List<Map<String, Object>> getResults() {
		return this.results == null? null: this.results ;
	}
	
	private void parseLine(String orglineDate, Map<String, Object> info){
		String lineDate = orglineDate;
		if(lineDate == null || info == null){
			return;
		}
		
		// The fourth whitespace-separated field becomes the key and the first field its value. The
		// colon-joined line then also goes through the checks below.
		if (lineDate.contains("br_0")) {
			lineDate = lineDate.replaceAll("\\s+", ":");
			String[] mes = lineDate.split(":");
			info.put(mes[3].trim(), mes[0].trim());
		}
		// Colons with surrounding blanks, and every comma, become bare colons, so "Channel Type:
		// INTR" becomes "Channel Type:INTR".
		lineDate = lineDate.replaceAll("\\s*:\\s*|,", ":");
		// "rate" is rewritten as "Max rate" to produce keys such as "Upstream Max rate", which
		// MaxSpeedItem and BandwidthUsageItem read.
		if (lineDate.contains("Max")) {							
			lineDate = lineDate.replaceAll("Max:", " ");
			lineDate = lineDate.replaceAll("rate", "Max rate");

			String[] mes = lineDate.split("=|:");
			info.put(mes[0].trim(), mes[1].trim());
			info.put(mes[2].trim(), mes[3].trim());
		}else if(lineDate.contains("Channel:")){
			String[] mes = lineDate.split(":|=");
			info.put(mes[0].trim(), mes[1].trim());
			info.put(mes[2].trim(), mes[3].trim());
			info.put(mes[4].trim(), mes[5].trim());
		}else if (lineDate.contains("Channel Type:")) {
			lineDate = lineDate.replaceAll("Channel Type:", "Channel:");
			
			String[] mes = lineDate.split(":");
			info.put(mes[0].trim(), mes[1].trim());
		}else if(lineDate.contains("Path:")){
			String[] mes = lineDate.split(":|=");
			info.put(mes[0].trim(), mes[1].trim());
			info.put(mes[2].trim(), mes[3].trim());
			info.put(mes[4].trim(), mes[5].trim());
		} else {
			// runs of seven or more spaces separate the columns
			lineDate = lineDate.replaceAll("\\s*:\\s*", ":");
            lineDate = lineDate.replaceAll("\\s{7,}", ":");
            // A line containing both words gets only the Status rename.
            if (lineDate.contains("Status")) {
            	lineDate = lineDate.replaceAll("Status", "Oper_Status");    
            } else if (lineDate.contains("Mode")){
            	lineDate = lineDate.replaceAll("Mode", "Conn_Standard");
            }
            String[] mes = lineDate.split(":");                                                                
                                                                                
            // either key:value or key:down:up
            if (mes.length == 2) {
                info.put(mes[0].trim(), mes[1].trim());
            } else if(mes.length == 3){
            	String KeyString = mes[0].trim();
                info.put(KeyString+" Down", mes[1].trim());
                info.put(KeyString+" Up", mes[2].trim());
            }
		}
	}
	
	public abstract boolean parseLines(List<String> oriInfo);
}
