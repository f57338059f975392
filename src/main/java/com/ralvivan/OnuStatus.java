/*
 * Process-wide holder for ONU type, PON type, power and login flags, created lazily by
 * getInstance. reset restores only type UnKnown and PON GPON, leaving powerOn and loggedIn
 * unchanged.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

public class OnuStatus {
	private static OnuStatus instance = null;

	private OnuConst.OnuType onuType = OnuConst.OnuType.UnKnown;
	private OnuConst.PonType ponType = OnuConst.PonType.GPON;
	private boolean powerOn = false;
	private boolean loggedIn = false;

	public static OnuStatus getInstance() {
		if (instance == null) {
			instance = new OnuStatus();
			instance.reset();
		}
		return instance;
	}

	/**
	 * Returns this so a call can chain, as in getInstance().reset().getPonType().
	 */
	public OnuStatus reset() {
		onuType = OnuConst.OnuType.UnKnown;
		ponType = OnuConst.PonType.GPON;
		return this;
	}

	public OnuConst.OnuType getOnuType() {
		return onuType;
	}

	public void setOnuType(OnuConst.OnuType onuType) {
		this.onuType = onuType;
	}

	public OnuConst.PonType getPonType() {
		return ponType;
	}

	public void setPonType(OnuConst.PonType ponType) {
		this.ponType = ponType;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
