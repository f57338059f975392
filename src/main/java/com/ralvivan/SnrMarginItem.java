package com.ralvivan;

//Conn_Standard =          ANNEX_A G.DMT Issue2, ANSI T1.413 Issue1
//Line_Coding      =      Trellis On

//Oper_Status          =   Showtime                                   
//Conn_Standard =          VDSL2, ANSI T1.413 Issue1
//Last (Fast) Oper Status: G.994 Training

//Last (Fast) Oper Status: G.994 Training
//Oper_Status          =   Showtime                                   
//Conn_Standard =          ANNEX_B G.DMT Issue1
//SNR (dB) Down  =  15.0
//SNR (dB) Up     = 14.0
class SnrMarginItem extends PhyItemBase {
    
	public SnrMarginItem() {
		// Reads "SNR (dB) Up" and "SNR (dB) Down": 15.0 becomes "15.0dB", and a missing key shows
		// "0dB".
		itemName = "NameVl_SnrMargin";
		upKeyName = "SNR (dB) Up";
		downKeyName = "SNR (dB) Down";
		unitSuffix = "dB";
    }
}
