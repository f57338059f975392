/*
 * Derives a service-quality label from the downstream SNR margin and line attenuation and returns
 * it as the up value; the down value is "-". getUpValue gives "-" when the link is not in Showtime
 * or a reading is null. Below 6 dB of margin it gives the bad label; otherwise it picks a label
 * from attenuation bands. buildDefaultResult uses qosValue.
 */
package com.ralvivan;

import java.util.HashMap;

class QosInfo extends DslInfoBase {

    public String qosValue = "-";

    public QosInfo()
    {
        
        displayName = "NameVl_YWZL";
        upSourceKey = "phy_up";
        downSourceKey = "phy_down";
        unitSuffix = "";
    	
    }
    
    @Override
    public Object getUpValue()
    {
        // A missing "SNR (dB) Down" key reads as "0" and parses to 0.0, so in Showtime it yields
        // the bad label rather than "-".
        Float localSnrMargin = getSnrDown();
        String retString = "-";

        if (localSnrMargin == null)
        {
            retString = "-";
        } else
        {

            // isShowtime is consulted only once a margin value exists.
            if (isShowtime())
            {
                if (localSnrMargin < 6)
                {
                    retString = "keyUpStream_Qos_Bad";
                } else
                {
                    Float localLineAtten = getLineAttnDown();

                    if (localLineAtten == null)
                    {
                        retString = "-";
                    } else
                    {
                        // Bands: below 35.5 is perfect, below 48.5 good, below 62.5 normal, and
                        // anything higher is bad. Examples: 40.0 gives good, and exactly 62.5
                        // gives bad.
                        float lla = localLineAtten;
                        if (lla < 35.5)
                        {
                            retString = "keyUpStream_Qos_Perfect";
                        } else if (lla < 48.5)
                        {
                            retString = "keyUpStream_Qos_Good";
                        } else if (lla < 62.5)
                        {
                            retString = "keyUpStream_Qos_Normal";
                        } else
                        {
                            retString = "keyUpStream_Qos_Bad";
                        }
                    }
                }

            } else
            {
                retString = "-";
            }

        }
        return retString;    	
    }
    
    @Override
    public Object getDownValue()
    {
        return "-";
    }

    @Override
    public HashMap<String, Object> buildDefaultResult()
    {
        HashMap<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.put(nameResultKey, displayName);
        tempMap.put(upResultKey, qosValue);
        tempMap.put(downResultKey, "-");
        return tempMap;
    }      
}
