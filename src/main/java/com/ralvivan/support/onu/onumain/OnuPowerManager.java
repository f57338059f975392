/*
 * Switches ONU power through the device controller for a chosen pin and copies the power flag into
 * the shared OnuState singleton.
 */
package com.ralvivan.support.onu.onumain;

import com.ralvivan.DeviceController;
import com.ralvivan.support.util.LogUtil;

public class OnuPowerManager {
	private static OnuPowerManager instance;
	private static final String TAG = OnuPowerManager.class.getSimpleName();
	private static OnuState onuState;
	private static DeviceController powerController = null;
	private DeviceController.PinType pinType;

	public static OnuPowerManager getInstance() {
		if (instance == null) {
			instance = new OnuPowerManager();
		}
		return instance;
	}

	private OnuPowerManager() {
		onuState = OnuState.getInstance();
		pinType = DeviceController.PinType.ONU2Pin;
	}

	public void powerOn(DeviceController.PinType pinType) {
		this.pinType = pinType;
		// Does nothing when no controller is available, so the state flag stays unchanged.
		if (initPowerController()) {
			LogUtil.debug(TAG, "ONU加电。。。。。。。。。。。");
			powerController.onuPowerOn(pinType);
			onuState.setPowerOn(true);
		}
	}

	public void powerOff() {
		if (initPowerController()) {
			LogUtil.debug(TAG, "ONU掉电。。。。。。。。。。。");
			// Uses the pin from the last powerOn, or ONU2Pin if powerOn was never called.
			powerController.onuPowerOff(pinType);
			onuState.setPowerOn(false);
		}
	}

	public boolean isReady() {
		return initPowerController() && onuState.isPowerOn() && powerController.checkEth0Powered();
	}

	/**
	 * Fetches the controller again on every call instead of keeping the first result.
	 */
	private boolean initPowerController() {
		powerController = DeviceController.getInstance();
		return !(powerController == null);
	}

}
