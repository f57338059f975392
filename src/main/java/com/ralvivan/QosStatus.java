/*
 * Rates upstream line quality as message keys, using the local SNR margin and local attenuation;
 * the down value and both of the empty record's values are always "-".
 */
package com.ralvivan;

import java.util.HashMap;

class QosStatus extends LinePropertyBase {
    public String placeholderValue = "-";

    public QosStatus() {
        name = "NameVl_YWZL";
        upKey = "phy_up";
        downKey = "phy_down";
        unitSuffix = "";
    }

    /**
     * Checks run in order. No margin or no showtime gives "-", and a margin under 6 gives Bad.
     * Otherwise attenuation under 35.5, 48.5 and 62.5 gives Perfect, Good and Normal, and anything
     * higher gives Bad; e.g. margin 8 with attenuation 40.2 gives Good. A missing margin key reads
     * as "0", so in showtime it rates Bad.
     */
    @Override
    public Object getUpValue() {
        String retString;
        Float localSnrMargin = getSnrMargin();
        if (localSnrMargin == null) {
            retString = "-";
        } else if (isDslConfigured()) {
            if (localSnrMargin < 6.0f) {
                retString = "keyUpStream_Qos_Bad";
            } else {
                Float localLineAtten = getLineAttenDown();
                if (localLineAtten == null)
                    retString = "-";
                else {
                    float lla = localLineAtten;
                    if (lla < 35.5)
                        retString = "keyUpStream_Qos_Perfect";
                    else if (lla < 48.5)
                        retString = "keyUpStream_Qos_Good";
                    else if (lla < 62.5)
                        retString = "keyUpStream_Qos_Normal";
                    else
                        retString = "keyUpStream_Qos_Bad";
                }
            }
        } else
            retString = "-";
        return retString;
    }

    @Override
    public Object getDownValue() {
        return "-";
    }

    @Override
    public HashMap<String, Object> buildEmptyRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, name);
        tempMap.put(physUpKey, placeholderValue);
        tempMap.put(physDownKey, "-");
        return tempMap;
    }
}
