/*
 * Produces a fixed list of sixteen modem modes, from "G.Dmt" to "30a", each as a KeyName/KeyValue
 * row built by ModemModeAnalyser. parse stores the raw lines, rebuilds infoMap with parseLines,
 * clears resultList, then adds the rows. Both branches add the same names in the same order. A
 * null oriInfo uses buildEntryAlt and other input uses buildEntry; both read the map the same way.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class ModemModeList extends BaseLogic {

    public ModemModeList(List<Map<String, Object>> destResult) {
        super(destResult);
    }
    
    @Override
    public boolean parse(String orderType, List<String> oriInfo){
        rawLines = oriInfo;
        boolean bRet = false;

        infoMap = parseLines(orderType,oriInfo);

        resultList.clear();
        // The analyser is built on the freshly parsed infoMap, so any mode missing from it shows
        // "-".
        ModemModeAnalyser mAnalyserModemMode = new ModemModeAnalyser(infoMap);
        if (oriInfo == null)
        {
            // Adding or reordering a mode here must be mirrored in the non-null branch below, or
            // the two input cases give different lists.
            resultList.add(mAnalyserModemMode.buildEntryAlt("G.Dmt"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("G.lite"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("T1.413"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("ADSL2"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("AnnexL"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("ADSL2+"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("AnnexM"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("VDSL2"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("8a"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("8b"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("8c"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("8d"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("12a"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("12b"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("17a"));
            resultList.add(mAnalyserModemMode.buildEntryAlt("30a"));
            
            // The null-input case reports success even when every row holds "-".
            bRet = true;
        } else
        {
            resultList.add(mAnalyserModemMode.buildEntry("G.Dmt"));
            resultList.add(mAnalyserModemMode.buildEntry("G.lite"));
            resultList.add(mAnalyserModemMode.buildEntry("T1.413"));
            resultList.add(mAnalyserModemMode.buildEntry("ADSL2"));
            resultList.add(mAnalyserModemMode.buildEntry("AnnexL"));
            resultList.add(mAnalyserModemMode.buildEntry("ADSL2+"));
            resultList.add(mAnalyserModemMode.buildEntry("AnnexM"));
            resultList.add(mAnalyserModemMode.buildEntry("VDSL2"));
            resultList.add(mAnalyserModemMode.buildEntry("8a"));
            resultList.add(mAnalyserModemMode.buildEntry("8b"));
            resultList.add(mAnalyserModemMode.buildEntry("8c"));
            resultList.add(mAnalyserModemMode.buildEntry("8d"));
            resultList.add(mAnalyserModemMode.buildEntry("12a"));
            resultList.add(mAnalyserModemMode.buildEntry("12b"));
            resultList.add(mAnalyserModemMode.buildEntry("17a"));
            resultList.add(mAnalyserModemMode.buildEntry("30a"));
            
            // With sixteen rows just added, this check passes, so non-null input also reports
            // success.
            if (resultList.size() > 0)
            {
                bRet = true;
            }
        }     
        return bRet;
    }
}
