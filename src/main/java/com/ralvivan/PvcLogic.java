/*
 * Turns the parsed entries atm0 to atm6 into rows of name, VPI and VCI. Each present value is
 * split on dots, and its row is named "aal5-" followed by the entry number plus one.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PvcLogic extends DslLogic{
	public PvcLogic(List<Map<String, Object>> info){
		// The list must be non-null, since parseLines clears it without checking.
		super(info);
	}
	
	public Object getValue(String keyString) {
        return (parsedInfo != null) ? (parsedInfo.containsKey(keyString)?parsedInfo.get(keyString):"" ): "NULL";
    }
	
	@Override
	public boolean parseLines(List<String> oriInfo) {
		this.rawLines = oriInfo;
		
		boolean bRet = false;
		this.parsedInfo = buildInfoMap(oriInfo);
		
		results.clear();

        // checks the entries atm0 .. atm6
        int i=0;
            
        String strTempPVCKey="atm";
        String strTempPVCValue="";
        // Missing entries are skipped, so unlike in BitsLogic a gap does not stop the scan.
        for (; i < 7; i++) {
        	strTempPVCKey="atm"+i;
        	
            strTempPVCValue = (String)getValue(strTempPVCKey);
            DslLogger.verbose("PVC--------", "strTempPVCValue ["+i+"]" + strTempPVCValue);
            if (!strTempPVCValue.equals("")) {
                // The value needs at least three dot-separated parts, or indexing throws. Example:
                // "p.8.35" under atm0 gives VPI "8", VCI "35" and name "aal5-1".
                String[] mesPvc = strTempPVCValue.split("\\.");
                String strVPI = mesPvc[1].trim();
                String strVCI = mesPvc[2].trim();
                
                Map<String, Object> mapTemp = new HashMap<String, Object>();
                mapTemp.clear();
                
                strTempPVCKey="aal5-"+(i+1);
                mapTemp.put("name", strTempPVCKey);
                mapTemp.put("VPI", strVPI);
                mapTemp.put("VCI", strVCI);
                DslLogger.debug("PVC----------------", strTempPVCKey + strVPI
                        + strVCI);
                results.add(mapTemp);
            }
        }
		
		if (results.size() > 0) {
			bRet = true;
		}
		
		return bRet;
	}
}
