/*
 * Lists the supported wavelengths with their value in nanometres and the id used on the serial
 * link. fromId decodes the id echoed in a wavelength reply. The two StPonTest conversions map
 * constants of the same name one to one, and each conversion throws IllegalArgumentException for
 * anything it does not list.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StPonTest;

public enum WaveLength {
	WL850nm(850, 0), WL1300nm(1300, 1), WL1310nm(1310, 2), WL1490nm(1490, 3), WL1550nm(
			1550, 4), WL1625nm(1625, 5), WL1577nm(1577, 6);

	private int wavelength;
	private int id;

	private WaveLength(int wavelength, int id) {
		this.wavelength = wavelength;
		this.id = id;
	}

	public int getWavelength() {
		return wavelength;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null rather than throwing when no constant has the given number of nanometres.
	 */
	public static WaveLength fromWavelength(int wavelenthByNm) {
		WaveLength[] ws = WaveLength.values();
		for (int i = 0; i < ws.length; i++) {
			if (ws[i].getWavelength() == wavelenthByNm) {
				return ws[i];
			}
		}
		return null;
	}

	/**
	 * Ids are not in wavelength order: 1577 nm has id 6, after 1625 nm. Any id outside 0 to 6
	 * throws, and sendWaveLength passes that exception on to its caller.
	 */
	public static WaveLength fromId(byte id) {
		switch (id) {
		case 0:
			return WL850nm;
		case 1:
			return WL1300nm;
		case 2:
			return WL1310nm;
		case 3:
			return WL1490nm;
		case 4:
			return WL1550nm;
		case 5:
			return WL1625nm;
		case 6:
			return WL1577nm;
		default:
			throw new IllegalArgumentException();
		}
	}

	public static WaveLength fromPonWaveLength(StPonTest.WaveLength waveLength) {
		switch (waveLength) {
		case WL850nm:
			return WL850nm;
		case WL1300nm:
			return WL1300nm;
		case WL1310nm:
			return WL1310nm;
		case WL1490nm:
			return WL1490nm;
		case WL1550nm:
			return WL1550nm;
		case WL1625nm:
			return WL1625nm;
		case WL1577nm:
			return WL1577nm;
		default:
			throw new IllegalArgumentException();
		}
	}

	public StPonTest.WaveLength toPonWaveLength() {
		switch (this) {
		case WL850nm:
			return StPonTest.WaveLength.WL850nm;
		case WL1300nm:
			return StPonTest.WaveLength.WL1300nm;
		case WL1310nm:
			return StPonTest.WaveLength.WL1310nm;
		case WL1490nm:
			return StPonTest.WaveLength.WL1490nm;
		case WL1550nm:
			return StPonTest.WaveLength.WL1550nm;
		case WL1625nm:
			return StPonTest.WaveLength.WL1625nm;
		case WL1577nm:
			return StPonTest.WaveLength.WL1577nm;
		default:
			throw new IllegalArgumentException();
		}
	}
}
