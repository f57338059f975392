/*
 * Base type for modem command drivers. Subclasses implement connect, interact and disconnect, and
 * forModemType hands out one shared driver chosen by vendor label.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.List;

public abstract class ModemDriver {

    protected final int maxBufferSize;

    protected static final String DEFAULT_IP = "192.168.1.1";
    protected static final String DEFAULT_USER = "admin";
    protected static final int DEFAULT_PORT = 23;
    protected static final String DEFAULT_PASSWORD = "admin";

    public ModemDriver() {
        // 1024 × 1024 = 1,048,576 bytes, which BroadcomSocketDriver uses as the size of its reply
        // buffer.
        maxBufferSize = 1024 * 1024;
    }

    private static ModemDriver instance = null;

    public static ModemDriver forModemType(String modemType) {
        // The first recognised label fixes the driver, and later calls return it whatever label
        // they pass. An unrecognised label leaves null, so a later call can still choose. A null
        // label throws NullPointerException while no driver is chosen.
        if (instance == null) {
            if (modemType.equals(DslConstants.VENDOR_BROADCOM)
                    || modemType.equals(DslConstants.VENDOR_BROADCOM_VD)) {
                instance = BroadcomSocketDriver.getInstance();
            } else if (modemType.equals(DslConstants.VENDOR_CONEXANT)) {
                instance = ModemTelnetClient.getInstance();
            }
        }

        return instance;
    }

    public abstract List<String> interact(String cmd, int delay) throws InterruptedException,
            IOException;

    public abstract boolean connect() throws InterruptedException;

    public abstract void disconnect();
}
