/*
 * Controls MSM7627 boards mostly by shell commands that write on or off into /proc and /sys
 * entries for the modem, PON, red light, lookfor output and barcode scanner. It also manages the
 * eth0 MAC address. setup derives an address from the serial number and MEID and stores it in the
 * net.nc.mac property, and ensureMacAddress falls back to a time-based one. waitForMacReady,
 * reached from prepare and startNetcard, polls until eth0 is powered and then writes the address
 * into the link.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;

import com.ralvivan.DeviceController.BarcodeConfig;
import com.ralvivan.DeviceController.FunctionType;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.support.util.ShellExecutor;
import com.ralvivan.support.util.SystemFiles;
import com.ralvivan.support.util.SystemProperties;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class SystemCtlMsm7627 extends SystemDeviceControl {


    private final String logTag = "SYSCTL_7627";


    /**
     * Holds the 12-character eth0 MAC address. ensureMacAddress reads it, and setMacFromDevice
     * writes it.
     */
    public static final String MAC_PROP_KEY = "net.nc.mac";

    public static final String MAC_PREFIX = "D8800F";


    //BARCODE
    BarcodeConfig scanConfig;


    protected SystemCtlMsm7627() {
        // The scanner sits on ttyHS1 at 9600 baud and is switched through the scan_se955 sysfs
        // entries. Its session reports a fixed TriggedByPin model and refuses setModel.
        scanConfig = new BarcodeConfig() {
            @Override
            public String getPath() {
                return "/dev/" + "ttyHS1";
            }


            @Override
            public int getBaudRate() {
                return 9600;
            }

            @Override
            public void powerOn() {
                ShellExecutor.execute("echo on > /sys/devices/platform/scan_se955/power_status");
            }

            @Override
            public void powerOff() {
                ShellExecutor.execute("echo off > /sys/devices/platform/scan_se955/power_status");
            }

            @Override
            public void startScan() {
                ShellExecutor.execute("echo on > /sys/devices/platform/scan_se955/start_scan");
            }

            @Override
            public void stopScan() {
                ShellExecutor.execute("echo off >/sys/devices/platform/scan_se955/start_scan");
            }

            @Override
            public Set<FunctionType> obtain() {
                scanning = true;
                return new HashSet<FunctionType>();
            }


            private boolean scanning = false;

            @Override
            public boolean isObtainedHere() {
                return scanning;
            }

            @Override
            public void release() {
                scanning = false;
            }


            @Override
            public BarcodeSession getSession() {
                return session;
            }

            BarcodeSession session = new BarcodeSession() {
                @Override
                public BarcodeModel getModel() {
                    return BarcodeModel.TriggedByPin;
                }

                @Override
                public void setModel(BarcodeModel barcodeModelConfiguration) throws IOException {
                    throw new UnsupportedOperationException();
                }

                @Override
                public boolean isConfigured() {
                    return false;
                }

                @Override
                public void clear() {

                }


            };


        };

    }

    @Override
    public void modemPowerOn() {

        ShellExecutor.execute("echo on > /proc/usb_dc");
    }

    @Override
    public void ponPowerOn() {
        ShellExecutor.execute("echo on > /proc/gpio16_ctl");
    }

    @Override
    public void ponPowerOff() {
        ShellExecutor.execute("echo off > /proc/gpio16_ctl");
    }

    @Override
    public void modemPowerOff() {
        ShellExecutor.execute("echo off > /proc/usb_dc");
    }


    @Override
    public void startNetcard() {
        ShellExecutor.execute("/system/etc/openlan.sh");
        waitForMacReady();
    }

    @Override
    public void stopNetcard() {
        ShellExecutor.execute("/system/etc/closelan.sh");
    }

    @Override
    public final void redLightOn() {
        ShellExecutor.execute("echo on > /proc/gpio13_ctl");
    }

    @Override
    public final void redLightOff() {
        ShellExecutor.execute("echo off > /proc/gpio13_ctl");
    }

    @Override
    public boolean isPrivateStorageSupported() {
        return isSupported();
    }

    @Override
    public boolean isSupported() {
        // Looks for a line like usb dc value=1. The key match ignores case, and the value counts
        // as true if it contains 1. The first matching line decides. A line without = throws
        // inside the try, is printed and skipped, and no match gives false.
        List<String> res = ShellExecutor.execute("cat" + " " + "/proc/usb_dc");
        String result;
        for (int i = 0; i < res.size(); i++) {
            try {
                result = res.get(i);
                String[] spinfo;
                spinfo = result.split("=");

                if (spinfo[0].toLowerCase(Locale.ENGLISH).contains("usb dc value".toLowerCase(Locale.ENGLISH))) {
                    if (spinfo[1].contains("1")) {
                        return true;
                    } else {
                        return false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void lookforOn() {
        ShellExecutor.execute("echo on > /proc/gpio12_ctl");
    }

    @Override
    public void lookforOff() {
        ShellExecutor.execute("echo off > /proc/gpio12_ctl");
    }

    @Override
    public void prepare() {
        waitForMacReady();
    }

    private void waitForMacReady() {
        final int MAX_CHECK = 9;
        final long DELAY_MILLIS = 600L;
        // A pending interrupt is cleared and remembered so the sleeps below run their full time.
        // The finally block sets the flag again, also when a sleep itself was interrupted.
        boolean interrupt = false;
        final Thread currentThread = Thread.currentThread();
        if (Thread.interrupted())
            interrupt = true;
        try {
            // Makes up to nine checks 600 ms apart, about 5.4 s in all. If eth0 never reports
            // power, the method returns without setting the MAC.
            for (int i = 0; i < MAX_CHECK; i++) {
                if (checkEth0Powered()) {
                    verifyEthernetMac();
                    return;
                }
                try {
                    Thread.sleep(DELAY_MILLIS);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                    interrupt = true;
                }
            }
        } finally {
            if (interrupt)
                currentThread.interrupt();
        }
    }

    private boolean verifyEthernetMac() {

        final String strLastMac = ensureMacAddress();

        if (LogUtil.isDebugEnabled())
            LogUtil.verbose(logTag, "当前取到的MAC地址为" + strLastMac);

        // The link goes down, the address is set, and after 100 ms the link comes back up. The
        // result is true only if all three steps succeed.
        boolean bEth0Down = SystemFiles.Eth0Commands.Eth0Link.bringDown();
        boolean bEth0HW = SystemFiles.Eth0Commands.Eth0Link.setMacAddress(strLastMac);
        SystemClock.sleep(100);
        boolean bEth0Up = SystemFiles.Eth0Commands.Eth0Link.bringUp();
        return bEth0Down && bEth0HW && bEth0Up;
    }

    private String ensureMacAddress() {
        String strLastMac = SystemProperties.get(MAC_PROP_KEY);
        // Replaces a missing property or one not exactly 12 characters long. For example, a clock
        // ending in 4567 is odd and becomes 4568, giving D8800F114568. 9999 drops to 9998, so the
        // last digit is always even.
        if (strLastMac == null || strLastMac.length() != 12) {
            Date dt = new Date();
            Long time = dt.getTime();
            Long MacLast = time % 10000;

            if (MacLast % 2 > 0) {
                if (MacLast != 9999) {
                    MacLast += 1;
                } else {
                    MacLast -= 1;
                }
            }

            strLastMac = MAC_PREFIX + "11" + String.format("%04d", MacLast);// 根据时间戳产生Mac后四位
            ShellExecutor.execute("setprop " + MAC_PROP_KEY + " " + strLastMac);
        }


        return strLastMac;
    }

    @Override
    public void setup(final Context context) {
        // Waits five seconds, then writes the device-derived MAC. ensureMacAddress then replaces
        // it only if the property still is not 12 characters.
        SystemClock.sleep(5000);
        setMacFromDevice(context);

        ensureMacAddress();
    }

    private void setMacFromDevice(final Context context) {
        final String dstEthMac = buildMacAddress(context);
        ShellExecutor.execute("setprop net.nc.mac " + dstEthMac);
    }

    private String buildMacAddress(final Context context) {
        final String strSpn = SystemProperties.get("ro.serialno").trim();//Serial Number
        if (strSpn == null || strSpn.length() < 6)
            throw new IllegalStateException("cannot get seialno");
        final String strMeid = DeviceInfo2.getMeid();//MEID
        if (strMeid.length() < 4)
            throw new IllegalStateException("cannot get meid");

        // Example: a serial ending in F51234 and a MEID ending in 9876 give 24, 1234, 9876, then
        // hex F5 masked with 0xFE to f4, so 2412349876F4. Non-hex characters in that pair throw
        // NumberFormatException.
        final String retMac =
                "24"+strSpn.substring(strSpn.length()-4)+
                strMeid.substring(strMeid.length()-4)+
                String.format("%02x", Integer.valueOf(strSpn.substring(strSpn.length()-6,strSpn.length()-4),16) & 0xFE);
        return retMac.toUpperCase(Locale.ENGLISH).trim();
    }

    @Override
    public String getPonSerialPortPath() {
        return "/dev/" + "ttyMSM2";
    }

    @Override
    public BarcodeConfig getBarcodeScannerHandle() {
        // Only these four model types have this scanner. Any other type throws
        // IllegalStateException.
        switch (DeviceController.getInstance().getModelType()) {
            case ST306B:
            case ST307:
            case ST317:
            case ST907:
                return scanConfig;
            default:
                throw new IllegalStateException();


        }
    }


}
