/*
 * Reports each direction's line rate as a percentage of line capability, formatted to two
 * decimals; the base class then appends "%".
 */
package com.ralvivan;

class LineUtilization extends LinePropertyBase {
    public LineUtilization() {
        name = "NameVl_Bi";
        upKey = "phy_up";
        downKey = "phy_down";
        unitSuffix = "%";
    }

    @Override
    public Object getUpValue() {
        String retString;
        try {
            String TempCurrentSpeed = (String) getDataValue("Tx Line Rate(kbps)");
            String TempMaxSpeed = (String) getDataValue("Tx Line Capability");
            String CurrentSpeed = TempCurrentSpeed.replace("kbps", "");
            CurrentSpeed = CurrentSpeed.trim();
            Float fCurrentSpeed = Float.valueOf(CurrentSpeed);
            String MaxSpeed = TempMaxSpeed.replace("kbps", "");
            MaxSpeed = MaxSpeed.trim();
            Float fMaxSpeed = Float.valueOf(MaxSpeed);
            // E.g. a Tx rate of "1024 kbps" over a capability of "4096 kbps" gives 0.25, times 100
            // gives "25.00", shown as "25.00%". Float division by zero does not throw.
            Float Bi = fCurrentSpeed / fMaxSpeed;
            Bi = Bi * 100;
            retString = String.format("%.2f", Bi);
        } catch (Exception e) {
            // Non-numeric text or a non-String value lands here and yields "0".
            e.printStackTrace();
            retString = "0";
        }

        return retString;
    }


    @Override
    public Object getDownValue() {
        String retString;
        try {
            String TempCurrentSpeed = (String) getDataValue("Rx Line Rate(kbps)");
            String TempMaxSpeed = (String) getDataValue("Rx Line Capability");
            String CurrentSpeed = TempCurrentSpeed.replace("kbps", "");
            Float fCurrentSpeed = Float.valueOf(CurrentSpeed.trim());
            String MaxSpeed = TempMaxSpeed.replace("kbps", "");
            MaxSpeed = MaxSpeed.trim();
            DslLogger.warn("ssssssssss  MaxSpeed=", MaxSpeed);
            Float fMaxSpeed = Float.valueOf(MaxSpeed);
            Float Bi = fCurrentSpeed / fMaxSpeed;
            Bi = Bi * 100;
            retString = String.format("%.2f", Bi);
            // Catches NaN and Infinity from a zero capability. Missing keys read as "0", so 0/0
            // gives "NaN", and a positive rate over 0 gives "Infinity"; both contain n or N.
            if (retString.contains("N") || retString.contains("n")) {
                DslLogger.error("Bi", "CurrentSpeedOrg:" + TempCurrentSpeed + "  MaxSpeedOrg:" + TempMaxSpeed + "  Bi:" + retString);
                retString = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            retString = "0";
        }
        return retString;
    }
}
