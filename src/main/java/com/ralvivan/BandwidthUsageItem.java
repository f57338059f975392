/*
 * Computes usage as current rate divided by maximum rate, times 100, for each direction. The rates
 * come from the map that PhyItemBase.buildResult stores, and buildResult appends the percent sign
 * afterwards. The rate strings must be numbers once "Kbps" is removed. Any parse or cast failure,
 * and any NaN or infinite quotient, gives "0".
 */
package com.ralvivan;

class BandwidthUsageItem extends PhyItemBase {

	public BandwidthUsageItem() {
		itemName = "NameVl_Bi";
		upKeyName = "phy_up";
		downKeyName = "phy_down";		
		
		// formatValue adds this only to bare numbers, so "50.00" becomes "50.00%" and "0" becomes
		// "0%".
		unitSuffix = "%";
	}
	
	@Override
	public Object upValue() {
		String retString ;
		try{
			//Downstream rate = 22032 Kbps
			//Upstream rate = 22032 Kbps
			//Downstream Max rate = 22032 Kbps
			//Upstream Max rate = 22032 Kbps
			//Channel: Channel Type= INTR , Connection ID= 1
			String s = (String) this.lookup("Channel");
			String CurrentSpeedOrg = (String) this.lookup("Upstream rate");
			DslLogger.verbose("TAG", "CurrentSpeedOrg = "+CurrentSpeedOrg);
			String MaxSpeedOrg = (String) this.lookup("Upstream Max rate");
			
			// Only the exact text "Kbps" is removed, so "22032 kbps" fails new Float and lands in
			// the catch.
			String CurrentSpeed = CurrentSpeedOrg.replace("Kbps", "");
			CurrentSpeed = CurrentSpeed.trim();
			Float fCurrentSpeed = new Float(CurrentSpeed);
			
			DslLogger.verbose("TAG", "CurrentSpeedOrg = "+fCurrentSpeed);
			
			
			String MaxSpeed = MaxSpeedOrg.replace("Kbps", "");
			MaxSpeed = MaxSpeed.trim();
			Float fMaxSpeed = new Float(MaxSpeed);
			
			
			// Example: 11016 / 22032 gives 0.5, which becomes 50.00 after scaling. A missing key
			// reads as "0", which can make the division 0/0.
			Float Bi = fCurrentSpeed/fMaxSpeed;
			
			DslLogger.verbose("TAG", "Bi = "+Bi);
			
			Bi = Bi*100;
			retString = String.format("%.2f", Bi);
			// A zero maximum gives Infinity and 0/0 gives NaN. String.format prints these as
			// "Infinity" and "NaN", and both contain an n, so this check replaces them with "0".
			if(retString.contains("N") || retString.contains("n")){
				DslLogger.error("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+retString);
				retString = "0"; 
			}
			
		}catch (Exception e) {
			// Unparseable numbers or non-String map values end here with the same "0".
			retString = "0"; 
		}
		
        return retString;
	}
	
	@Override
	public Object downValue() {
		String retString;
		try{
			//Downstream rate = 22032 Kbps
			//Upstream rate = 22032 Kbps
			//Downstream Max rate = 22032 Kbps
			//Upstream Max rate = 22032 Kbps
			//Channel: Channel Type= INTR , Connection ID= 1
			String s = (String) this.lookup("Channel");
			String CurrentSpeedOrg = (String) this.lookup("Downstream rate");
			String MaxSpeedOrg = (String) this.lookup("Downstream Max rate");
			
			
			String CurrentSpeed = CurrentSpeedOrg.replace("Kbps", "");
			CurrentSpeed = CurrentSpeed.trim();
			Float fCurrentSpeed = new Float(CurrentSpeed);
			
			
			String MaxSpeed = MaxSpeedOrg.replace("Kbps", "");
			MaxSpeed = MaxSpeed.trim();
			
			DslLogger.warn("ssssssssss  MaxSpeed=", MaxSpeed);
			Float fMaxSpeed = new Float(MaxSpeed);
			
			DslLogger.verbose("TAG", "fCurrentSpeed = "+fCurrentSpeed);
			
			Float Bi = fCurrentSpeed/fMaxSpeed;
			
			Bi = Bi*100;
			retString = String.format("%.2f", Bi);
			
			DslLogger.verbose("TAG", "Bi = "+Bi);
			
			if(retString.contains("N") || retString.contains("n")){
				DslLogger.error("Bi", "CurrentSpeedOrg:"+CurrentSpeedOrg+"  MaxSpeedOrg:"+MaxSpeedOrg+"  Bi:"+retString);
				retString = "0"; 
			}
		}catch (Exception e) {
			retString = "0"; 
		}
		
        return retString;
	}
}
