/*
 * Drives the far-infrared unit: getAttribution describes its serial line, powerOn and powerOff
 * switch supply rails and a GPIO, and obtain and release keep an in-use flag under this object's
 * lock. It shares ttyMSM2, UART3_3V3_EN and Pin130 with UhfHandleImpl, and VBAT_EN with
 * LfHandleImpl, so powering one unit can change what another left set.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.SystemCtlMsm8625.GpioPin;
import com.ralvivan.SystemCtlMsm8625.PowerEnable;
import com.ralvivan.SystemCtlMsm8625.TtyDevice;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.util.HashSet;
import java.util.Set;

class FarIrHandleImpl extends DeviceController.IotHandle.FarIrHandle {


    private boolean enabled;

    private final com.ralvivan.DeviceController.IotHandle.FarIrHandle.FarIrBuildModeConfig buildModeConfig = new FarIrBuildModeConfigImpl(this);
    final AvsClosure owner;

    FarIrHandleImpl(AvsClosure owner) {
        this.owner = owner;
    }

    @Override
    public SerialPort.Attribution getAttribution() {

        SerialPort.Attribution port = null;

        // A new attribution is built on each call: ttyMSM2 at 1200 baud, 8 data bits, the Event
        // parity setting and one stop bit.
        port = SerialPort.Attribution.newInstanceOf(
                TtyDevice.ttyMSM2.path(),
                1200,
                386,
                SerialPortImpl.TermiosHelper.CSize.CSize8,
                SerialPortImpl.TermiosHelper.Parity.Event,
                SerialPortImpl.TermiosHelper.StopBits.StopBits1);
        return port;
    }

    @Override
    public synchronized void powerOn() {


        {
            // powerOff leaves VBAT_EN on. Of the code here, only LfHandleImpl.powerOff clears it.
            PowerEnable.VBAT_EN.set(true);
        }

        PowerEnable.UART3_3V3_EN.set(true);
        // Driven high here, while UhfHandleImpl.powerOn drives Pin130 low on ST907.
        GpioPin.Pin130.set(true);
    }

    @Override
    public synchronized void powerOff() {
        PowerEnable.UART3_3V3_EN.set(false);
        GpioPin.Pin130.set(false);
    }

    @Override
    public synchronized Set<FunctionType> obtain() {
        if (enabled == false) {
            enabled = true;
        }
        // A repeated obtain just keeps the flag set and still returns a new empty set.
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
    public FarIrBuildModeConfig getBuildModeConfig() {
        return buildModeConfig;
    }
}
