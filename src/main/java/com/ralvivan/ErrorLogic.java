/*
 * Builds the error-counter rows from the parsed map in the fixed order CRC, HEC, FEC, OCD, INP. A
 * null input gives those five rows from toDefaultMap instead, and both paths return true.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

//1. CRC
//2. HEC
//3. FEC
//4. OCD
//5. INP
//6. NCD
//7. SFERR
public class ErrorLogic extends DslLogic {
	
	private CrcItem crcItem = new CrcItem();
	private FecItem fecItem = new FecItem();
	private HecItem hecItem = new HecItem();
	private NcdItem ncdItem = new NcdItem();
	private OcdItem ocdItem = new OcdItem();
	private SferrItem sferrItem = new SferrItem();
	private InpItem inpItem = new InpItem();
	
    public ErrorLogic(List<Map<String, Object>> info) {
        // The list must be non-null: this constructor creates none, and parseLines clears it
        // straight away.
        super(info);
    }

	@Override
	public boolean parseLines(List<String> oriInfo) {
		this.rawLines = oriInfo;
		
		boolean bRet = false;
		this.parsedInfo = buildInfoMap(oriInfo);
		
		results.clear();
		
		// buildInfoMap has already returned an empty map for null input, so this branch is reached
		// without error.
		if (oriInfo == null) {
			reset();
			bRet = true;
		} else {
			results.add(crcItem.collect(parsedInfo));
			results.add(hecItem.collect(parsedInfo));
			results.add(fecItem.collect(parsedInfo));
			results.add(ocdItem.collect(parsedInfo));			
			results.add(inpItem.collect(parsedInfo));
			
			if (results.size() > 0) {
	            bRet = true;
	        }			
		}
		return bRet;
	}

	private void reset() {
		results.clear();
		results.add(crcItem.toDefaultMap());
		results.add(hecItem.toDefaultMap());
		results.add(fecItem.toDefaultMap());
		results.add(ocdItem.toDefaultMap());		
		results.add(inpItem.toDefaultMap());
	}

}
