/*
 * Grades the link with a label key in the up column, based on downstream SNR and attenuation. The
 * down column shows "-", and so does the up column when no grade applies.
 */
package com.ralvivan;

import java.util.HashMap;

class QosItem extends PhyItemBase {
	public String defaultLabel = "-";
	public QosItem() {
		itemName = "NameVl_YWZL";
		upKeyName = "phy_up";
		downKeyName = "phy_down";
		unitSuffix = "";
	}
	
	@Override
	public Object upValue() {
		// A missing SNR key reads as "0", so a link in showtime with no SNR entry grades as Bad.
		// SNR text that is not a float throws before showtime is checked.
		Float localSnrMargin = readSnrDown();
		
		String retString;
		if (localSnrMargin == null) {
			retString = "-";
		}  else if (!isShowtime()) {
			retString = "-";
		} else if (localSnrMargin< 6) {	// SNR margin below 6 is bad
			retString = "keyUpStream_Qos_Bad";
		} else {
			Float localLineAtten = readAttnDown();
			if (localLineAtten == null) {
				retString = "-";
			} else {
				// grade by downstream line attenuation
				float lla = (float)localLineAtten;
				// Example: SNR 15.0 with attenuation 40.0 gives Good.
				if (lla< 35.5) {
					retString = "keyUpStream_Qos_Perfect";
		    	} else if (lla< 48.5) {
		    		retString = "keyUpStream_Qos_Good";
				 } else if (lla< 62.5) {
				    retString = "keyUpStream_Qos_Normal";
				} else {
					retString = "keyUpStream_Qos_Bad";
			 	}
			} 
		}
		
    	
        return retString;
	}
	
	@Override
	public Object downValue() {
		return "-";
	}
	
	@Override
	public HashMap<String, Object> defaultResult() {
		HashMap<String, Object> tempMap = new HashMap<String, Object>();
		tempMap.put(nameKey, itemName);
		tempMap.put(upKey, defaultLabel);
		tempMap.put(downKey, "-");
		return tempMap;		
	}
}
