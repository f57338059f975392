/*
 * Controls the fingerprint reader on ttyMSM0. It switches power with GPIO Pin77 alone and tracks
 * obtain and release in a flag guarded by this object's lock.
 */
package com.ralvivan;

import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.SystemCtlMsm8625.GpioPin;
import com.ralvivan.SystemCtlMsm8625.TtyDevice;
import com.ralvivan.support.util.SerialPort;
import com.ralvivan.support.util.SerialPortImpl;

import java.util.HashSet;
import java.util.Set;

class FingerPrintHandleImpl extends DeviceController.IotHandle.FingerPrintHandle {


    private boolean enabled;

    final AvsClosure owner;

    FingerPrintHandleImpl(AvsClosure owner) {
        this.owner = owner;
    }

    @Override
    public SerialPort.Attribution getAttribution() {

        SerialPort.Attribution port = null;

        // A new attribution is built on each call, and parity is passed as null, unlike the
        // far-infrared port.
        port = SerialPort.Attribution.newInstanceOf(
                TtyDevice.ttyMSM0.path(),
                115200,
                258,
                SerialPortImpl.TermiosHelper.CSize.CSize8,
                null,
                SerialPortImpl.TermiosHelper.StopBits.StopBits1);
        return port;//115200, 8, 'N', 1
    }

    @Override
    public synchronized void powerOn() {


        // Pin77 high powers the reader, and powerOff drives the same pin low.
        GpioPin.Pin77.set(true);

    }

    @Override
    public synchronized void powerOff() {

        GpioPin.Pin77.set(false);

    }

    @Override
    public synchronized Set<FunctionType> obtain() {
        if (enabled == false) {
            enabled = true;
        }
        // A second obtain leaves the flag set and returns a new empty set. Only release clears the
        // flag.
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

}
