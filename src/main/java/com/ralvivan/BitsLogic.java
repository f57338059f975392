/*
 * Turns the numbered map entries "0", "1", "2" and so on into one row per index, holding the
 * index, a frequency derived from it and the stored value. The rows go into the results list
 * shared with the caller.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitsLogic extends DslLogic {

	/**
	 * A missing key returns "", which is the loop's stop condition. "NULL" comes back only when no
	 * map has been parsed.
	 */
	public Object getValue(String keyString) {
		return (parsedInfo != null) ? (parsedInfo.containsKey(keyString)?parsedInfo.get(keyString):"" ): "NULL";
	}

	@Override
	public boolean parseLines(List<String> oriInfo) {
		boolean bRet = false;
		parsedInfo = buildInfoMap(oriInfo);
		results.clear();
		//[ADSL Bits And Tones Index, 000000000000000000000000000000000000000000000000444444
		//55445555565666666666676566738756768988
		//755565544343222333232303032222211100111222222222221111111111111101111111111111110

		Map<String, Object> tempMap = new HashMap<String, Object>();
		float fCurrentChannelIndex = 0;
		float fCurrentFrequence = 0;
		String CurrentChannelKey = "";
		
		// one entry per tone index, frequency = index * 4.3125
		CurrentChannelKey = "" + (int)fCurrentChannelIndex;
		// The loop stops at the first missing index, so entries 0, 1 and 3 give only two rows.
		// Each key is removed from parsedInfo once it is used.
		while(!getValue(CurrentChannelKey).equals("")){
			tempMap = new HashMap<String, Object>();
			CurrentChannelKey = "" + (int)fCurrentChannelIndex;
			tempMap.put("name", CurrentChannelKey);
			// Index 2 gives 8.625, which is formatted as "8.6".
			fCurrentFrequence = fCurrentChannelIndex*4.3125f;
			tempMap.put("Frequnce", String.format("%.1f", fCurrentFrequence));
			tempMap.put("Value", getValue(CurrentChannelKey));
			parsedInfo.remove(CurrentChannelKey);
			
			fCurrentChannelIndex++;
			CurrentChannelKey = "" + (int)fCurrentChannelIndex;
			results.add(tempMap);
		}
		

		// This is true only when entry "0" existed.
		if (results.size() > 0) {
			bRet = true;
		}
		return bRet;
	}

	public BitsLogic(List<Map<String, Object>> info) {
		super(info);
		// A null list is replaced by a fresh one, which getResults then returns.
		if (results == null) {
			results = new ArrayList<Map<String, Object>>();
		}
	}
}
