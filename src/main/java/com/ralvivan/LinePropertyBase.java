/*
 * Builds a phy_name, phy_up, phy_down record from a parsed map and appends unitSuffix to plain
 * numeric values. Subclasses set the keys and suffix or override the getters. They can also use
 * helpers that read the local SNR margin and attenuation and check the config parser's showtime
 * state.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class LinePropertyBase {
    String name;
    String unusedLabel;
    String unusedLabel2;
    String upKey;
    String downKey;
    String unitSuffix;
    Map<String, Object> dataMap;
    String physNameKey = "phy_name";
    String physUpKey = "phy_up";
    String physDownKey = "phy_down";
    public String zeroText = "0";

    public HashMap<String, Object> buildRecord(Map<String, Object> infoCollectedMap) {
        dataMap = infoCollectedMap;
        // prepare runs after dataMap is set and before the getters, so an override can read the
        // new map.
        prepare();
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, name);
        tempMap.put(physUpKey, appendUnit(getUpValue()));
        tempMap.put(physDownKey, appendUnit(getDownValue()));
        return tempMap;
    }

    private Object appendUnit(Object value) {
        // Null becomes "0" plus the suffix. The suffix is added only when nothing but digits, dots
        // and spaces remain, e.g. "12.5" gives "12.5dB", while "-3.5" and "-" stay as they are.
        if (value == null) {
            value = "0" + unitSuffix;
        } else if (((String) value).replaceAll("[0-9\\.]*", "").trim().isEmpty()) {
            value = value + unitSuffix;
        }
        return value;
    }

    public void prepare() {
    }

    public HashMap<String, Object> buildEmptyRecord() {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(physNameKey, name);
        tempMap.put(physUpKey, zeroText);
        tempMap.put(physDownKey, zeroText);
        return tempMap;
    }

    public Object getUpValue() {
        return getDataValue(upKey);
    }

    public Object getDownValue() {
        return getDataValue(downKey);
    }

    public Object getDataValue(String keyString) {
        // A missing map or key reads as "0" rather than null, so callers see zero instead of an
        // absent value.
        return dataMap != null
                ? dataMap.containsKey(keyString) ? dataMap.get(keyString) : "0"
                : "0";
    }

    protected Float getLineAttenDown() {
        String lineAttenDown = (String) getDataValue("Local Line Atten(dB)");
        Float retFloat = parseFloat(lineAttenDown);
        return retFloat;
    }

    protected Float getSnrMargin() {
        String string = (String) getDataValue("Local SNR Margin(dB)");
        Float retFloat = parseFloat(string);
        return retFloat;
    }

    protected String stripUnits(String str) {
        return str == null
                ? null : str.trim().replace("kbps", "");
    }

    /**
     * Only "kbps" is stripped; any other non-numeric text makes Float.valueOf throw
     * NumberFormatException to the caller.
     */
    protected Float parseFloat(String str) {
        String stripped = stripUnits(str);
        return stripped == null
                ? null : Float.valueOf(stripped);
    }

    protected boolean isDslConfigured() {
        ModemInfoParser modemCondition = (ModemInfoParser) DslLogicFactory2
                .getLogicById(DslLogicFactory2.DslLogicId.idDslConfig);
        // False while the factory has not yet created the config parser.
        return modemCondition == null
                ? false : modemCondition.isShowtime();
    }
}
