/*
 * Controls the UHF unit on ttyMSM2 through the owner's SystemCtlMsm8625 modem power calls, with
 * extra rail and GPIO steps on ST907. It tracks obtain and release in a flag guarded by this
 * object's lock. LfHandleImpl calls powerOn and powerOff here as part of its own sequence.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.SystemCtlMsm8625.GpioPin;
import com.ralvivan.SystemCtlMsm8625.PowerEnable;
import com.ralvivan.SystemCtlMsm8625.TtyDevice;
import com.ralvivan.support.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

class UhfHandleImpl extends DeviceController.IotHandle.UhfHandle {


    private boolean enabled;
    private final UhfBuildModeConfig buildModeConfig = new UhfBuildModeConfigImpl(this);
    final AvsClosure owner;

    UhfHandleImpl(AvsClosure owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void powerOn() {
        // On ST907, the UART3_3V3_EN rail goes on and Pin130 goes low before modem power.
        // FarIrHandleImpl.powerOn drives Pin130 to the opposite level.
        if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST907) {

            PowerEnable.UART3_3V3_EN.set(true);
            GpioPin.Pin130.set(false);

        }

        owner.ctl.modemPowerOn();
    }

    @Override
    public synchronized void powerOff() {
        if (LogUtil.isDebugEnabled())
            LogUtil.error("SystemCtlMSM8625", "UHF powerOff");

        owner.ctl.modemPowerOff();

        // On ST907 the rail goes off after the modem, but Pin130 keeps whatever level it had.
        if (DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST907) {
            PowerEnable.UART3_3V3_EN.set(false);
        }
    }

    @Override
    public String getPath() {
        return TtyDevice.ttyMSM2.path();
    }

    @Override
    public synchronized Set<FunctionType> obtain() {
        if (enabled == false) {
            enabled = true;
        }
        return new HashSet<FunctionType>();
    }

    @Override
    public synchronized void release() {
        if (enabled == true) {
            enabled = false;
        }
    }

    @Override
    public synchronized boolean isObtainedHere() {
        return enabled;
    }

    @Override
    public UhfBuildModeConfig getBuildModeConfig() {
        return buildModeConfig;
    }

}
