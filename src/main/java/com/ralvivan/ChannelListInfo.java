/*
 * Turns parsed lines into one result row per consecutive numeric key "0", "1", "2" and so on. Each
 * row holds the index, a frequency of index times 4.3125 formatted to one decimal, and the stored
 * value. parse fills infoMap through parseLines, clears resultList, then walks the keys until one
 * is missing. It removes each consumed key from infoMap as it goes.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelListInfo extends BaseLogic {

    /**
     * An absent key gives "", and parse uses that as its stop signal.
     */
    public Object lookupValue(String keyString) {
        if (infoMap != null) {
            if (infoMap.containsKey(keyString)) {
                return infoMap.get(keyString);
            } else {
                return "";
            }
        } else {
            return "NULL";
        }

    }

    @Override
    public boolean parse(String orderType, List<String> oriInfo) {
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        HashMap<String, Object> tempMap = new HashMap<String, Object>();

        int fCurrentChannelIndex = 0;
        String CurrentChannelKey = fCurrentChannelIndex + "";
        // The walk stops at the first gap: with keys "0", "1" and "3", only two rows are made and
        // "3" stays in infoMap.
        while (!lookupValue(CurrentChannelKey).equals("")) {
            tempMap = new HashMap<String, Object>();
            CurrentChannelKey = fCurrentChannelIndex + "";
            tempMap.put("name", CurrentChannelKey);
            // Example: index 10 gives 43.125, written as "43.1"; Locale.ENGLISH keeps a dot as the
            // decimal separator whatever the device locale.
            float frequency = fCurrentChannelIndex * 4.3125F;
            tempMap.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", frequency));
            tempMap.put("Value", lookupValue(CurrentChannelKey));
            // Removing each consumed key leaves infoMap holding only the entries that did not
            // become channel rows.
            infoMap.remove(CurrentChannelKey);
            fCurrentChannelIndex++;
            CurrentChannelKey = fCurrentChannelIndex + "";
            resultList.add(tempMap);
        }
        if (resultList.size() > 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * The null check makes resultList usable by parse even if the base constructor leaves it
     * unset.
     */
    public ChannelListInfo(List<Map<String, Object>> destResult) {
        super(destResult);
        if (resultList == null) {
            resultList = new ArrayList<Map<String, Object>>();
        }
    }

}
