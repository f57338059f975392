/*
 * Builds one row per tone from the per-tone map of an "adsl info --Hlog" run. Keys "0", "1", "2"
 * and so on are read in order until the first missing index. Each row carries the index as name, a
 * frequency, and the value shortened to one decimal. parse returns false when key "0" is absent.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DslHlogLogic extends BaseLogic {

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
        boolean bRet = false;
        infoMap = parseLines(orderType, oriInfo);
        resultList.clear();
        Map<String, Object> lastInfo = new HashMap<>();

        int fCurrentChannelIndex = 0;
        String CurrentChannelKey = fCurrentChannelIndex + "";
        while (!(getValue(CurrentChannelKey)).equals("")) {
            Map<String, Object> tempMap = new HashMap<String, Object>();
            CurrentChannelKey = fCurrentChannelIndex + "";
            tempMap.put("name", CurrentChannelKey);
            // The frequency is index × 4.3125 printed with one decimal, e.g. index 10 gives
            // 43.125, printed "43.1".
            float frequency = fCurrentChannelIndex * (float) 4.3125;
            tempMap.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", frequency));

            String valuetempString = (String) getValue(CurrentChannelKey);
            // Values of four characters or fewer, or with no dot, are kept; longer ones are cut
            // one digit after the dot, e.g. "-96.75" → "-96.7".
            valuetempString = valuetempString
                    .length() <= 4 || valuetempString.indexOf(".") < 0 ? valuetempString : valuetempString
                            .substring(0, Math.min(valuetempString.length(), valuetempString
                                    .indexOf(".") + 2));
            tempMap.put("Value", valuetempString);
            // Removing consumed keys leaves infoMap holding only the keys the loop did not reach.
            infoMap.remove(CurrentChannelKey);
            fCurrentChannelIndex += 1;
            CurrentChannelKey = fCurrentChannelIndex + "";
            resultList.add(tempMap);
        }
        if (resultList.size() > 0) {
            bRet = true;
        }
        return bRet;
    }

    public DslHlogLogic(List<Map<String, Object>> destResult) {
        super(destResult);
        // A null list is accepted by creating a new one, which is then reachable through
        // getResult.
        if (this.resultList == null) {
            this.resultList = new ArrayList<>();
        }
    }

}
