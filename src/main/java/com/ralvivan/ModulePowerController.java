/*
 * Powers the ONU on and off through DeviceController and records the outcome in the shared
 * OnuStatus. powerOn chooses the pin from the modules that StModuleManager reports. In the
 * ONU-only case it also starts a TFTP service on a background thread. powerOff reuses the pin
 * chosen by the last powerOn, and isReady requires both the recorded power flag and a powered
 * eth0.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.util.ShellExecutor;

import java.util.List;

public class ModulePowerController implements PowerController {

	private DeviceController deviceController = null;
	/**
	 * Defaults to ONU2Pin, so a powerOff before any powerOn uses that pin.
	 */
	private DeviceController.PinType pinType = DeviceController.PinType.ONU2Pin;
	private OnuStatus onuStatus = OnuStatus.getInstance();

	@Override
	public boolean powerOn() {
		if (initDeviceController()) {
            boolean isOnu = StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.O);
            boolean isQ = StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);
            // With both module types present ONU2Pin is used; with only the O module, ONU3Pin;
            // with no O module the status is set to off and nothing is powered.
            if(isOnu && isQ){
                deviceController.onuPowerOn(DeviceController.PinType.ONU2Pin);
                pinType = DeviceController.PinType.ONU2Pin;
                onuStatus.setPowerOn(true);
            }else if(isOnu){
                deviceController.onuPowerOn(DeviceController.PinType.ONU3Pin);
                pinType = DeviceController.PinType.ONU3Pin;
                onuStatus.setPowerOn(true);
                String tftpPath = null;
                DeviceController.ModelType mProduct = DeviceController.getInstance().getModelType();
                switch (mProduct) {
                    case ST327:
                    case ST327A:
                        tftpPath = "/data2/onu_sys/";
                        break;
                    case ST317:
                        tftpPath = "/data/widevine/";
                        break;
                }
                startTftpServer(tftpPath);
            }else{
                onuStatus.setPowerOn(false);
            }
		}
		// Returns the stored flag, so when no DeviceController is available the previous power
		// state is reported unchanged.
		return onuStatus.isPowerOn();
	}

	@Override
	public boolean powerOff() {
		if (initDeviceController()) {
			deviceController.onuPowerOff(pinType);
			onuStatus.setPowerOn(false);
		}
		// Reports true even when no controller was available and nothing was switched off.
		return true;
	}

	@Override
	public boolean isReady() {
		return initDeviceController() && (onuStatus.isPowerOn()) && deviceController.checkEth0Powered();
	}

    private boolean initDeviceController() {
        this.deviceController = DeviceController.getInstance();
        return this.deviceController != null;
    }




    private void startTftpServer(final String tftpPath) {
		Thread mThread = new Thread() {
			@Override
			public void run() {
			    // Stops running busybox processes, then starts udpsvd on UDP port 69 with tftpd
			    // serving the chosen directory.
			    ShellExecutor.execute("busybox killall busybox");

                List<String> resCmd =  ShellExecutor.execute("busybox udpsvd -vE 0 69 busybox tftpd -c "+tftpPath+"&");
				resCmd =  ShellExecutor.execute("ps | grep busybox");
				boolean result = false;
				for (String s : resCmd){
					if (s.contains("busybox")){
						result = true;
						break;
					}
				}
			}
		};
		mThread.start();
	}

}
