package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.support.util.ShellExecutor;
import com.ralvivan.support.util.SystemFiles;

/**
 * ST327 platform (MSM8916 family, network through the system shell): LAN power by the openlan/closelan
 * services, ONU (2-pin / 3-pin) and PON meter power, PON meter serial port.
 * The power-switch files and the PON port are not in the sources; the paths below are assumed,
 * following the xt_dev.68 pins of the other MSM8916 boards.
 */
class SystemCtlSt327 extends SystemDeviceControl {

    private static final String PIN_BASE = "/sys/devices/soc.0/xt_dev.68/";

    SystemCtlSt327() {
    }

    private static void setPin(String name, boolean on) {
        SystemFiles.writeToFile(on ? "1" : "0", DeviceRoot.file(PIN_BASE + name).getPath());
    }

    @Override
    public void startNetcard() {
        ShellExecutor.execute("start" + " " + "openlan");
    }

    @Override
    public void stopNetcard() {
        ShellExecutor.execute("start" + " " + "closelan");
    }

    @Override
    public void onuPowerOn(DeviceController.PinType realPinType) {
        setPin(realPinType == DeviceController.PinType.ONU2Pin ? "xt_onu_2pin_en" : "xt_onu_3pin_en", true);
    }

    @Override
    public void onuPowerOff(DeviceController.PinType realPinType) {
        setPin(realPinType == DeviceController.PinType.ONU2Pin ? "xt_onu_2pin_en" : "xt_onu_3pin_en", false);
    }

    @Override
    public void onuPowerOn() {
        onuPowerOn(DeviceController.PinType.ONU3Pin);
    }

    @Override
    public void onuPowerOff() {
        onuPowerOff(DeviceController.PinType.ONU3Pin);
    }

    @Override
    public void ponPowerOn() {
        setPin("xt_pon_en", true);
    }

    @Override
    public void ponPowerOff() {
        setPin("xt_pon_en", false);
    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/" + "ttyHSL1";
    }

    // Telephone-line module (PhoneController): its power pins and port are not in the sources either;
    // assumed like the PON meter's. On0 feeds the RJ11 phone socket, On1 the phone pair of the RJ45 socket.
    @Override
    public void telePhoneOn0() {
        setPin("xt_phone_rj45_en", false);
        setPin("xt_phone_rj11_en", true);
    }

    @Override
    public void telePhoneOn1() {
        setPin("xt_phone_rj11_en", false);
        setPin("xt_phone_rj45_en", true);
    }

    @Override
    public void telePhoneOff() {
        setPin("xt_phone_rj11_en", false);
        setPin("xt_phone_rj45_en", false);
    }

    @Override
    public String getTelePhoneSerialPortPath() {
        return "/dev/" + "ttyHSL2";
    }
}
