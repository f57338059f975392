/*
 * Builds per-band info maps under four fixed keys: name, attenuation, SNR and transmit power. It
 * also reads single values from the collected map given at construction. buildBandInfo stores the
 * four strings it receives. buildEmptyBandInfo stores the name and puts emptyValue in the other
 * three slots. lookupValue reads the shared map and falls back to "-".
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class BandInfoBuilder {
    String nameKey = "name";
    String bandAttenKey = "BandAttenuation";
    String bandSnrKey = "BandSNR";
    String txPowerKey = "TxPower";

    /**
     * Placeholder that buildEmptyBandInfo puts into each measurement slot; it is public, so
     * callers can change it before building.
     */
    public String emptyValue = "-";
    
    Map<String, Object> infoMap;
    
    public BandInfoBuilder(Map<String, Object> infoCollectedMap) {
        infoMap = infoCollectedMap;
    }
    
    public HashMap<String, Object> buildBandInfo(String KeyValue, String AttValue, String SNRValue, String PowValue)
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameKey, KeyValue);
        tempMap.put(bandAttenKey, AttValue);
        tempMap.put(bandSnrKey, SNRValue);
        tempMap.put(txPowerKey, PowValue);
        return tempMap;
    }
    
    public HashMap<String, Object> buildEmptyBandInfo(String name)
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameKey, name);
        tempMap.put(bandAttenKey, emptyValue);
        tempMap.put(bandSnrKey, emptyValue);
        tempMap.put(txPowerKey, emptyValue);
        return tempMap;
    }
    
    /**
     * A null map and an absent key both give "-", so callers cannot tell them apart; a key stored
     * with a null value returns null.
     */
    public Object lookupValue(String keyString) {
        if (infoMap != null) {
            if (infoMap.containsKey(keyString)) {
                return infoMap.get(keyString);
            } else {
                return "-";
            }
        } else {
            return "-";
        }

    }

}
