/*
 * Defines the meter's two measurement ranges with their lower and upper limits in dBm, chosen from
 * a flag bit in the wavelength reply.
 */
package com.ralvivan;

public enum PowerRange {
	Min70(-70, 3), Min50(-50, 26);
	private final int minPower;
	private final int maxPower;

	private PowerRange(int minPower, int maxPower) {
		this.minPower = minPower;
		this.maxPower = maxPower;
	}

	public int getMinPower() {
		return minPower;
	}

	public int getMaxPower() {
		return maxPower;
	}
}
