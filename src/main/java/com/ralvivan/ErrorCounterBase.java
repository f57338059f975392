/*
 * Turns a parsed counter map into one record with phy_name, phy_up and phy_down. Up sums three
 * remote or far keys and down sums three local or near keys; the static cachedEnabled flag picks
 * which set is used. Sums are truncated to integer strings, and "0" is reported when none of the
 * three keys yields a number.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class ErrorCounterBase {
    String name;
    String spareLabel;
    String spareLabel2;
    String farInterleaveKey;
    String farFastKey;
    String farMgmtKey;
    String remoteInterleaveKey;
    String remoteFastKey;
    String remoteMgmtKey;
    String nearInterleaveKey;
    String nearFastKey;
    String nearMgmtKey;
    String localInterleaveKey;
    String localFastKey;
    String localMgmtKey;
    Map<String, Object> dataMap;
    String physNameKey = "phy_name";
    String physUpKey = "phy_up";
    String physDownKey = "phy_down";

    /**
     * The map is stored in dataMap before the rate getters run, since they read only from that
     * field.
     */
    public HashMap<String, Object> buildRecord(Map<String, Object> infoCollectedMap) {
        dataMap = infoCollectedMap;

        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, name);
        tempMap.put(physUpKey, getUpRate());
        tempMap.put(physDownKey, getDownRate());

        return tempMap;
    }

    public Object getUpRate() {
        Float retFloat;
        // useCached does not refresh the flag; it relies on an earlier readDslConfigFlag(true),
        // which StatsDslLogic makes before building records.
        if (useCached()) {
            retFloat = sumKeys(remoteInterleaveKey, remoteFastKey, remoteMgmtKey);
        } else {
            retFloat = sumKeys(farInterleaveKey, farFastKey, farMgmtKey);
        }
        String rate;
        if (retFloat == null) {
            rate = "0";
        } else {
            // The cast truncates toward zero, e.g. 15.7 becomes "15".
            int retInt = (int) retFloat.floatValue();
            rate = String.valueOf(retInt);
        }
        return rate;
    }

    public Object getDownRate() {
        Float retFloat;
        if (useCached()) {
            retFloat = sumKeys(localInterleaveKey, localFastKey, localMgmtKey);
        } else {
            retFloat = sumKeys(nearInterleaveKey, nearFastKey, nearMgmtKey);
        }
        String rate;
        if (retFloat == null) {
            rate = "0";
        } else {
            int retInt = (int) retFloat.floatValue();
            rate = String.valueOf(retInt);
        }
        return rate;
    }

    /**
     * Missing or unparsable keys count as 0, and null is returned only when all three are missing
     * or unparsable. The second key is skipped when it equals the first, e.g. "Rmt CRC0"=5 in both
     * the first and second slots plus a management value of 2 gives 7, not 12.
     */
    public Float sumKeys(String keyString1, String keyString2, String keyString3) {

        Float retFloat;

        Float tempFloat1 = getFloatValue(keyString1);
        Float tempFloat2 = keyString2.equals(keyString1) ? null : getFloatValue(keyString2);
        Float tempFloat3 = getFloatValue(keyString3);

        if (tempFloat1 == null &&
                tempFloat2 == null &&
                tempFloat3 == null) {
            retFloat = null;
        } else {
            retFloat = orZero(tempFloat1) +
                    orZero(tempFloat2) +
                    orZero(tempFloat3);
        }

        return retFloat;
    }

    public Float orZero(Float value) {
        return value == null ? 0F : value;
    }

    public Float getFloatValue(String keyString) {
        Float retFloat;
        // Values are expected to be Strings; text that Float.valueOf rejects is logged and treated
        // as absent.
        String tempString = (String) getRawValue(keyString);

        if (tempString != null) {
            try {
                retFloat = Float.valueOf(tempString);
            } catch (NumberFormatException e) {
                retFloat = null;
                e.printStackTrace();
            }
        } else {
            retFloat = null;
        }

        return retFloat;
    }

    public Object getRawValue(String keyString) {
        return dataMap != null && dataMap.containsKey(keyString)
                ? dataMap.get(keyString) : null;
    }

    /**
     * Static, so one refresh sets the key choice for every counter instance at once.
     */
    static boolean cachedEnabled = false;
    static boolean cachedSnapshot = false;

    private boolean useCached() {
        boolean result = readDslConfigFlag(false);
        return result;
    }

    /**
     * With true, the flag is reread from the config parser; if that parser does not exist yet,
     * false is returned but cachedEnabled keeps its old value.
     */
    public boolean readDslConfigFlag(boolean NeedReflash) {
        boolean result = false;
        if (!NeedReflash) {
            result = cachedEnabled;
        } else {
            ModemInfoParser modemCondition = (ModemInfoParser) DslLogicFactory2
                    .getLogicById(DslLogicFactory2.DslLogicId.idDslConfig);

            if (modemCondition == null)
                result = false;
            else {
                cachedEnabled = modemCondition.isConnStandardReady();
                result = cachedEnabled;
            }
        }
        return result;
    }
}
