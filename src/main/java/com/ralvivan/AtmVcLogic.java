/*
 * Turns the key/value map that BaseLogic.parseLines builds from "wan show" output into connection
 * rows in the shared result list. Keys "atm0" to "atm6" and "pppoa0" each add a row with a name, a
 * VPI and a VCI when present. Once at least one such row exists, a final "ptm0" row is appended.
 * When none of those eight keys is found, parse returns false and leaves the list empty.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtmVcLogic extends BaseLogic {

    /**
     * Returns the parsed value for a key, "" when the key is absent, and "NULL" only when no map
     * has been built yet; parse relies on "" to mean absent.
     */
    public Object getValue(String keyString) {
        if (infoMap != null) {

            if (infoMap.containsKey(keyString)) {
                return infoMap.get(keyString);
            }

            return "";
        } else {

            return "NULL";
        }

    }

    @Override
    public boolean parse(String orderType, List<String> oriInfo) {
        rawLines = oriInfo;
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        int count = 0;
        // Only indexes 0 to 6 are checked, so a key such as "atm7" is ignored.
        for (int i = 0; i < 7; i++) {

            String strTempPVCKey = "atm" + i;
            String strTempPVCValue = (String) getValue(strTempPVCKey);
            DslLogger.verbose("PVC--------", "strTempPVCValue [" + i + "]" + strTempPVCValue);
            if (!strTempPVCValue.equals("")) {

                count++;
                // The value is split on dots and its second and third parts become VPI and VCI,
                // e.g. "x.8.35" gives VPI "8" and VCI "35".
                String[] mesPvc = strTempPVCValue.split("\\.");
                String strVPI = (mesPvc[1]).trim();
                String strVCI = (mesPvc[2]).trim();
                Map<String, Object> mapTemp = new HashMap<String, Object>();
                mapTemp.clear();
                // Row names are one-based, so "atm0" is reported as "aal5-1".
                strTempPVCKey = "aal5-" + (i + 1);
                mapTemp.put("name", strTempPVCKey);
                mapTemp.put("VPI", strVPI);
                mapTemp.put("VCI", strVCI);
                DslLogger.debug("PVC----------------", strTempPVCKey + strVPI + strVCI);
                this.resultList.add(mapTemp);

            }

        }

        // pppoa配置获取信息
        String strpppoaPVCKey = "pppoa0";
        String strpppoaPVCValue = (String) getValue(strpppoaPVCKey);
        if (!strpppoaPVCValue.equals("")) {

            count++;
            String[] mesPvc = strpppoaPVCValue.split("\\.");
            String strVPI = (mesPvc[1]).trim();
            String strVCI = (mesPvc[2]).trim();
            Map<String, Object> mapTemp = new HashMap<String, Object>();
            String strTempPVCKey = "pppoa-1";
            mapTemp.put("name", strTempPVCKey);
            mapTemp.put("VPI", strVPI);
            mapTemp.put("VCI", strVCI);
            DslLogger.debug("PVC----------------pppoa~~~", strTempPVCKey + strVPI + strVCI);
            this.resultList.add(mapTemp);
        }

        // With no atm or pppoa row the ptm row is also skipped, so the list stays empty and false
        // is returned.
        if (count == 0) {

            bRet = false;
        } else {
            // PTM模式；
            String strTempPTMKey = "ptm0";
            String strTempPVCValue = (String) getValue(strTempPTMKey);
            DslLogger.verbose("PTM--------", "strTempPVCKey" + strTempPVCValue);
            String[] mesPtm = strTempPVCValue.split("\\.");
            String strPTMValue;
            // An absent "ptm0" key yields "", whose split has one element, so the row shows "-" as
            // its VPI.
            if (mesPtm.length == 1) {
                strPTMValue = "-";
            } else {
                strPTMValue = mesPtm[1];
            }

            Map<String, Object> mapTemp = new HashMap<String, Object>();
            mapTemp.put("name", strTempPTMKey);
            mapTemp.put("VPI", strPTMValue);
            this.resultList.add(mapTemp);
            if (resultList.size() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }

    public AtmVcLogic(List<Map<String, Object>> info) {
        super(info);
    }

}
