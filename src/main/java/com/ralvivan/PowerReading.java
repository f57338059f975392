/*
 * Turns one dBm value into a display power. It converts the value to nanowatts, raises values
 * below the range floor (10 nW for Min50, 0.1 nW for Min70, no floor for a null range) and then
 * picks nW, uW or mW.
 */
package com.ralvivan;

public class PowerReading {
	private final WaveLength waveLength;
	private final double dBm;
	private final double power;
	private final String unit;

	public PowerReading(PowerRange minPower, WaveLength waveLength, double dBm) {
		this.waveLength = waveLength;
		this.dBm = dBm;
		// 10^(dBm/10) gives milliwatts, and times 10^6 gives nanowatts; for example -20 dBm gives
		// 10,000 nW, shown as 10 uW.
		double infoNw = Math.pow(10, 0.1 * dBm) * 1000 * 1000;

		if ((minPower == PowerRange.Min50) && (infoNw < 10)) {
			infoNw = 10;
		} else if ((minPower == PowerRange.Min70) && (infoNw < 0.1)) {
			infoNw = 0.1;
		}

		if (infoNw < 1000) {
			power = infoNw;
			unit = "nW";
		} else if ((infoNw >= 1000) && (infoNw < 1000 * 1000)) {
			power = infoNw / 1000;
			unit = "uW";
		} else {
			power = infoNw / (1000 * 1000);
			unit = "mW";
		}
	}

	public WaveLength getWaveLength() {
		return waveLength;
	}

	public double getDbm() {
		return dBm;
	}

	public double getPower() {
		return power;
	}

	public String getUnit() {
		return unit;
	}
}
