/*
 * Assigns the parsed upstream and downstream rates to either a fast-channel pair or an interleaved
 * pair, depending on the Channel entry. parseInfo must run before fastChannelRates or
 * interleavedRates, which copy the current fields into rows keyed like PhyItemBase rows. The two
 * default methods give "0" rows without any parsing.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class InterleaveRateItems {
	String interleavedDown;
	String interleavedUp;
	String fastDown;
	String fastUp;
	Map<String, Object> infoMap;

    String interleavedName = "NameVl_InterleavedRate";
    String fastName = "NameVl_FastChannelRate";
    String upKey = "phy_up";
    String downKey = "phy_down";
    String nameKey = "phy_name";
	
    public void parseInfo(Map<String, Object> infoCollectedMap) {
		infoMap = infoCollectedMap;
		resetRates();
		// A missing Channel entry reads as "0", which sends the rates to the fast pair.
		final String INTRorFAST=(String)getValue("Channel");
		// Only the exact text "INTR" or "INTERLEAVED" selects the interleaved pair; any other
		// text, including other letter cases, selects fast.
		if(INTRorFAST.equals("INTR")||INTRorFAST.equals("INTERLEAVED")){
			parseInterleavedRates();
		}else{
			parseFastRates();
		}
    }
    
	public void resetRates() {
		interleavedUp = "0";
		interleavedDown = "0";
		fastUp = "0";
		fastDown = "0";
	}
	
	public HashMap<String, Object> fastChannelDefault() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, fastName);
		tempMap.put(upKey, "0");
		tempMap.put(downKey, "0");
		return tempMap;
	}
	
	public HashMap<String, Object> interleavedDefault() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, interleavedName);
		tempMap.put(upKey, "0");
		tempMap.put(downKey, "0");
		return tempMap;
	}

	public HashMap<String, Object> fastChannelRates() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		
		tempMap.put(nameKey, fastName);
		tempMap.put(upKey, fastUp);
		tempMap.put(downKey, fastDown);
		return tempMap;
	}	
	
	public HashMap<String, Object> interleavedRates() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		
		tempMap.put(nameKey, interleavedName);
		tempMap.put(upKey, interleavedUp);
		tempMap.put(downKey, interleavedDown);
		return tempMap;
	}
	
	protected void parseInterleavedRates() {
		interleavedUp = (String) getValue("Upstream rate");
		interleavedDown = (String) getValue("Downstream rate");
		// The unused pair becomes "0 Kbps", unlike the bare "0" set by resetRates and used in the
		// default rows.
		fastUp = "0 Kbps";
		fastDown = "0 Kbps";	
	}
	
	protected void parseFastRates() {
		fastUp = (String) getValue("Upstream rate");
		fastDown = (String) getValue("Downstream rate");
		interleavedUp = "0 Kbps";
		interleavedDown = "0 Kbps";	
	}

	public Object getValue(String keyString) {
		// A missing key or map gives "0", where the parsers' getValue gives "".
		return (infoMap != null) ? (infoMap.containsKey(keyString)?infoMap.get(keyString):"0" ) : "0";
	}
	
}
