/*
 * Reports link usage as the current rate over the maximum rate, in percent, for upstream and
 * downstream. Each getter reads the rate and the "Max rate" entry, strips "Kbps", parses both to
 * Float, computes 100 * current / max and formats the result with two decimals. buildResult in
 * DslInfoBase then appends "%". A parse failure or a non-finite result gives "0".
 */
package com.ralvivan;

import java.util.Locale;

class ChannelUsageInfo extends DslInfoBase {

    public ChannelUsageInfo()
    {
        displayName = "NameVl_Bi";
        upSourceKey = "phy_up";
        downSourceKey = "phy_down";
        unitSuffix = "%";
    	
    }

    /**
     * Example: "1024 Kbps" over "2048 Kbps" gives 0.5, times 100 is "50.00", and formatValue turns
     * that into "50.00%".
     */
    @Override
    public Object getUpValue()
    {
        String retString = "0";
         
        try
        {
            String s = (String)lookupValue("Channel");
            String CurrentSpeedOrg = (String)lookupValue("Upstream rate");
            DslLogger.verbose("TAG", "CurrentSpeedOrg = " + CurrentSpeedOrg);
            String MaxSpeedOrg = (String)lookupValue("Upstream Max rate");  
            String CurrentSpeed = CurrentSpeedOrg.replace("Kbps", "");
            CurrentSpeed = CurrentSpeed.trim();
            // A missing rate comes back as "0" from lookupValue; if both rates are missing, 0/0
            // gives NaN, which the check below catches.
            Float fCurrentSpeed = new Float(CurrentSpeed);
            DslLogger.verbose("TAG", "CurrentSpeedOrg = " + fCurrentSpeed);
            String MaxSpeed = MaxSpeedOrg.replace("Kbps", "");
            MaxSpeed.trim();
            Float fMaxSpeed = new Float(MaxSpeed);
            
            // A zero maximum with a non-zero current rate gives Infinity, which is formatted as
            // "Infinity".
            Float Bi = fCurrentSpeed / fMaxSpeed;
            DslLogger.verbose("TAG", "Bi = " + Bi);
            Bi = Bi * 100;            
            retString = String.format(Locale.ENGLISH, "%.2f", Bi);
            
            // NaN formats as "NaN" and Infinity as "Infinity", and both contain an "N" or "n".
            // This check logs the raw inputs and falls back to "0".
            if ((retString.contains("N")) || retString.contains("n"))
            {
                DslLogger.error("Bi" , "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + retString);
                retString = "0";
            }
            
        } catch (Exception e)
        {
            // Any exception yields "0", such as non-numeric rate text or a value in the map that
            // is not a String.
            retString = "0";
        }
        return retString;
    }
    

    /**
     * Same computation as getUpValue, applied to the downstream rate and maximum.
     */
    @Override
    public Object getDownValue()
    {
        String retString = "0";
        try
        {
            String s = (String)lookupValue("Channel");
            String CurrentSpeedOrg = (String)lookupValue("Downstream rate");

            String MaxSpeedOrg = (String)lookupValue("Downstream Max rate");

            String CurrentSpeed = CurrentSpeedOrg.replace("Kbps", "");
            CurrentSpeed = CurrentSpeed.trim();
            Float fCurrentSpeed = new Float(CurrentSpeed);
            
            String MaxSpeed = MaxSpeedOrg.replace("Kbps", "");
            MaxSpeed = MaxSpeed.trim();
            DslLogger.warn("ssssssssss  MaxSpeed=", MaxSpeed);
            Float fMaxSpeed = new Float(MaxSpeed);
            DslLogger.verbose("TAG", "fCurrentSpeed = " + fCurrentSpeed);

            Float Bi = fCurrentSpeed / fMaxSpeed;
            
            Bi = Bi * 100;
            
            retString = String.format(Locale.ENGLISH, "%.2f", Bi);
            DslLogger.verbose("TAG", "Bi = " + Bi);
            
            if ((retString.contains("N")) || retString.contains("n"))
            {
                DslLogger.error("Bi" , "CurrentSpeedOrg:" + CurrentSpeedOrg + "  MaxSpeedOrg:" + MaxSpeedOrg + "  Bi:" + retString);
                retString = "0";
            }
            
        } catch (Exception e)
        {
            retString = "0";
        }
        return retString;
    }    
}
