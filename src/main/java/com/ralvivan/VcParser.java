/*
 * Extracts ATM virtual-circuit entries from lines laid out in set columns. A LowIf atm-0 line
 * supplies VPI and VCI, and a later VC IfName line supplies the name that completes one record.
 * Parsing succeeds only when at least six records are found.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VcParser extends BaseParser {
    public VcParser(List<Map<String, Object>> info)
    {
        super(info);

    }

    @Override
    public boolean parse(List<String> oriInfo) {
        resultList.clear();

        int iCount = oriInfo.size();
        String strTemp = "";
        Map<String, Object> mapTemp = null;
        String strIfName = "";
        String strVPI = "";
        String strVCI = "";
        boolean bRet = false;
        for (int i = 0; i < iCount; i++) {
            strTemp = oriInfo.get(i);
            // Lines shorter than 47 characters are skipped, IfName lines included.
            if (strTemp.length() < 47)
                continue;
            if (strTemp.startsWith("LowIf           : atm-0")) {
                strTemp.replace("\r\n", "");
                // VPI comes from columns 41 to 46 and VCI from column 63 onward; a 50-character
                // line sets VPI but leaves any earlier VCI unchanged.
                if (strTemp.length() > 47)
                    strVPI = strTemp.substring(41, 47).trim();
                //数组越界语句
                if (strTemp.length() > 63) {
                    strVCI = strTemp.substring(63).trim();
                }
            } else if (strTemp.startsWith("VC IfName       :")) {
                //数组越界语句
                if (strTemp.length() > 31) {
                    strIfName = strTemp.substring(18, 30).trim();
                    if (strVPI.length() > 0 && strVCI.length() > 0 && strIfName.length() > 0) {
                        mapTemp = new HashMap<String, Object>();
                        mapTemp.clear();
                        mapTemp.put("name", strIfName.trim());
                        mapTemp.put("VPI", strVPI.trim());
                        mapTemp.put("VCI", strVCI.trim());
                        resultList.add(mapTemp);

                        // Clearing VPI and VCI keeps one LowIf pair from being reused by a later
                        // IfName line; the name is only replaced by the next readable IfName line.
                        strVPI = "";
                        strVCI = "";
                    }
                }
            } else
                continue;
        }
        if (resultList.size() >= 6) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }
}
