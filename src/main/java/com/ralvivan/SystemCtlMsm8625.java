package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.support.util.SystemFiles;

/**
 * MSM8625 platform (ST907, ST317): the MSM7627 controls plus the UHF/LF/FarIr/fingerprint modules (AvsClosure)
 * on GPIO pins, power enables and the ttyMSM serial ports.
 * The GPIO and power-enable file paths are not in the sources; the ones below are assumed
 * (/sys/class/gpio/gpio&lt;N&gt;/value and /sys/devices/platform/power_ctl/&lt;name&gt;).
 */
class SystemCtlMsm8625 extends SystemCtlMsm7627 {

    private final AvsClosure iotHandle = new AvsClosure(this);

    SystemCtlMsm8625() {
        super();
    }

    @Override
    public DeviceController.IotHandle getIotHandle() {
        return iotHandle;
    }

    enum GpioPin {
        Pin77(77), Pin130(130);

        private final int number;

        GpioPin(int number) {
            this.number = number;
        }

        String path() {
            return "/sys/class/gpio/gpio" + number + "/value";
        }

        void set(boolean high) {
            SystemFiles.writeToFile(high ? "1" : "0", DeviceRoot.file(path()).getPath());
        }
    }

    enum PowerEnable {
        VBAT_EN("vbat_en"), UART3_3V3_EN("uart3_3v3_en");

        private final String fileName;

        PowerEnable(String fileName) {
            this.fileName = fileName;
        }

        String path() {
            return "/sys/devices/platform/power_ctl/" + fileName;
        }

        void set(boolean enable) {
            SystemFiles.writeToFile(enable ? "1" : "0", DeviceRoot.file(path()).getPath());
        }
    }

    enum TtyDevice {
        ttyMSM0, ttyMSM2;

        String path() {
            return "/dev/" + name();
        }
    }
}
