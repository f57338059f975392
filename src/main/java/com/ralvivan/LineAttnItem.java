package com.ralvivan;

//Attn(dB) Down = 8.0
//Attn(dB) Up = 12.0
//Pwr(dBm) Down = 16.0
//Pwr(dBm) Up = 12.0
//Jitter(ms) Down = 17
//Jitter(ms) Up = 255
class LineAttnItem extends PhyItemBase {

	public LineAttnItem() {
		// Attenuation in both directions. Numeric values get "dB" appended.
		itemName = "NameVl_LineAttn";
		upKeyName = "Attn(dB) Up";
		downKeyName = "Attn(dB) Down";
		unitSuffix = "dB";
	}
}
