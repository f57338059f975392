/*
 * Controls the LF unit, which has no switch of its own here. It powers up through the UHF handle
 * reached via the owner plus the VBAT_EN rail, and reads through ttyMSM2, the same port
 * UhfHandleImpl and the far-infrared attribution name.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.SystemCtlMsm8625.PowerEnable;
import com.ralvivan.SystemCtlMsm8625.TtyDevice;

import java.util.HashSet;
import java.util.Set;

class LfHandleImpl extends DeviceController.IotHandle.LfHandle {


    private boolean enabled;
    private final LfBuildModeConfig buildModeConfig = new LfBuildModeConfigImpl(this);
    final AvsClosure owner;

    LfHandleImpl(AvsClosure owner) {
        this.owner = owner;

    }

    @Override
    public String getPath() {
        return TtyDevice.ttyMSM2.path();
    }

    @Override
    public synchronized void powerOn(LfTransceiverModel transceiverModel) {


        // UHF power comes first, then VBAT_EN. The transceiver model argument does not change this
        // sequence.
        owner.uhfHandle.powerOn();
        PowerEnable.VBAT_EN.set(true);

    }

    @Override
    public synchronized void powerOff() {

        owner.uhfHandle.powerOff();
        // Clearing VBAT_EN here also drops the rail that FarIrHandleImpl.powerOn turns on.
        PowerEnable.VBAT_EN.set(false);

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
    public LfBuildModeConfig getBuildModeConfig() {

        return buildModeConfig;
    }

}
