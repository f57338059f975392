/*
 * Derives interleaved and fast-channel rates for both directions from a parsed map and packs them
 * into two records. When the config parser reports the connection standard ready, the Tx and Rx
 * line rates become the interleaved rates; otherwise fixed columns of the AS and LS lines are
 * sliced. computeRates must run before buildFastRecord or buildInterleavedRecord, which only read
 * the fields it sets.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class RateStats {
    String downInterleavedRate;
    String upInterleavedRate;
    String downFastRate;
    String upFastRate;

    Map<String, Object> dataMap;

    String interleavedRateName = "NameVl_InterleavedRate";
    String fastRateName = "NameVl_FastChannelRate";

    String upKey = "phy_up";
    String downKey = "phy_down";
    String physNameKey = "phy_name";

    public void computeRates(Map<String, Object> infoCollectedMap) {
        dataMap = infoCollectedMap;

        resetRates();

        if (isDslConfigured()) {
            readTxRxRates();
        } else {
            parseAsLsRates();
        }

        // Both rates must be plain integers; text such as "-" or "1024.5" throws. A value parsed
        // before the throw is kept, and the rest stay 0.
        int downInterleavedValue = 0;
        int upInterleavedValue = 0;
        try {
            downInterleavedValue = Integer.valueOf(downInterleavedRate);
            upInterleavedValue = Integer.valueOf(upInterleavedRate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DslLogger.error("FastAndInterleavedSpeed", "交织模式判断时失误");
        }
        DslLogger.warn("FastAndInterleavedSpeed", "mretInterleavedUp" + upInterleavedRate);
        DslLogger.warn("FastAndInterleavedSpeed", "mretInterleavedDown" + downInterleavedRate);
        //去掉快速通道，当速率不为0的时候，将快速通道设置成0.
        if (downInterleavedValue > 0 ||
                upInterleavedValue > 0) {
            // E.g. down "8000" and up "0" give both fast rates as "0kbps" once the unit is
            // appended.
            upFastRate = "0";
            downFastRate = "0";
        }

        // The unit is appended unconditionally, so the "-" placeholders end up as "-kbps".
        downFastRate = downFastRate + "kbps";
        upFastRate = upFastRate + "kbps";
        downInterleavedRate = downInterleavedRate + "kbps";
        upInterleavedRate = upInterleavedRate + "kbps";
    }

    public void resetRates() {
        upInterleavedRate = "0kbps";
        downInterleavedRate = "0kbps";
        upFastRate = "0kbps";
        downFastRate = "0kbps";
    }

    /**
     * Empty records carry "0" without a unit, unlike computed ones.
     */
    public HashMap<String, Object> buildEmptyFastRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, fastRateName);
        tempMap.put(upKey, "0");
        tempMap.put(downKey, "0");
        return tempMap;
    }

    public HashMap<String, Object> buildEmptyInterleavedRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, interleavedRateName);
        tempMap.put(upKey, "0");
        tempMap.put(downKey, "0");
        return tempMap;
    }

    public HashMap<String, Object> buildFastRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, fastRateName);
        tempMap.put(upKey, upFastRate);
        tempMap.put(downKey, downFastRate);
        return tempMap;
    }

    public HashMap<String, Object> buildInterleavedRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, interleavedRateName);
        tempMap.put(upKey, upInterleavedRate);
        tempMap.put(downKey, downInterleavedRate);
        return tempMap;
    }

    protected void readTxRxRates() {
        upInterleavedRate = (String) getDataValue("Tx Line Rate(kbps)");
        downInterleavedRate = (String) getDataValue("Rx Line Rate(kbps)");
        // This branch always reports the fast rates as 0, and missing keys read as "0".
        upFastRate = "0";
        downFastRate = "0";
    }

    protected void parseAsLsRates() {
        String AS0 = (String) getDataValue("AS0(kbps)");
        String AS1 = (String) getDataValue("AS1(kbps)");
        String LS0 = (String) getDataValue("LS0(kbps)");
        String LS1 = (String) getDataValue("LS1(kbps)");
        // Every line needs at least 30 characters for the fixed slices; a missing key reads as
        // "0", so any absent line turns all four rates into "-".
        if (AS0.length() < 30 || AS1.length() < 30 || LS0.length() < 30 || LS1.length() < 30) {
            upFastRate = "-";
            downFastRate = "-";
            upInterleavedRate = "-";
            downInterleavedRate = "-";
        } else {
            // Down rates come from AS columns 17 to 27 (interleaved) and 29 to the end (fast); up
            // rates come from LS columns 0 to 8 and 10 to 15.
            String as0DownInterleaved = AS0.substring(17, 28).trim();
            String as0DownFast = AS0.substring(29, AS0.length()).trim();

            String as1DownInterleaved = AS1.substring(17, 28).trim();
            String as1DownFast = AS1.substring(29, AS1.length()).trim();

            String ls0UpInterleaved = LS0.substring(0, 9).trim();
            String ls0UpFast = LS0.substring(10, 16).trim();

            String ls1UpInterleaved = LS1.substring(0, 9).trim();
            String ls1UpFast = LS1.substring(10, 16).trim();

            // Channel 1 is used only when both channel-0 values are exactly "0"; otherwise channel
            // 0 wins.
            if ("0".equals(as0DownInterleaved) && "0".equals(as0DownFast)) {
                downFastRate = as1DownFast;
                downInterleavedRate = as1DownInterleaved;
            } else {
                downFastRate = as0DownFast;
                downInterleavedRate = as0DownInterleaved;
            }

            if ("0".equals(ls0UpInterleaved) && "0".equals(ls0UpFast)) {
                upFastRate = ls1UpFast;
                upInterleavedRate = ls1UpInterleaved;
            } else {
                upFastRate = ls0UpFast;
                upInterleavedRate = ls0UpInterleaved;
            }
        }
    }

    public Object getDataValue(String keyString) {
        // A missing map or key gives "0", so the length check sees a short string rather than
        // null.
        return dataMap != null
                ? dataMap.containsKey(keyString) ? dataMap.get(keyString) : "0"
                : "0";
    }

    protected boolean isDslConfigured() {
        ModemInfoParser modemCondition = (ModemInfoParser) DslLogicFactory2
                .getLogicById(DslLogicFactory2.DslLogicId.idDslConfig);
        // Uses isConnStandardReady, whereas LinePropertyBase checks isShowtime; returns false
        // while the config parser is not created.
        return modemCondition == null
                ? false : modemCondition.isConnStandardReady();
    }
}
