/*
 * Stand-in for a trigger-pin barcode engine (SE955, N3680, N4313, EM1350, EM3096 ... as the terminals wire them):
 * powered by one GPIO file, triggered by another, answering on a 9600 8N1 serial line.
 * It watches the two pin files (device paths, resolved under DeviceRoot; the last value written counts, "1"/"on"
 * is high). When the trigger pin goes high while the power pin is high, the engine takes the code it sees next
 * from the device-root file /barcode/next_barcode (consumed) and sends it followed by CR LF on its serial side
 * (e.g. the master of the pseudo-terminal standing in for the port), one decode time (40 ms) after the edge.
 * No code in view: nothing is sent.
 */
package com.ralvivan.stub;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class TriggerPinBarcodeEngine implements Closeable {

    public static final String NEXT_BARCODE = "/barcode/next_barcode";
    /** time the engine takes to read and decode a code */
    static final long FRAME_MS = 40;

    private final String powerPin;
    private final String triggerPin;
    private final OutputStream serial;
    private final Thread thread;
    private volatile boolean running = true;

    public TriggerPinBarcodeEngine(String powerPin, String triggerPin, OutputStream serial) {
        this.powerPin = powerPin;
        this.triggerPin = triggerPin;
        this.serial = serial;
        this.thread = new Thread("TriggerPinBarcodeEngine") {
            @Override
            public void run() {
                watch();
            }
        };
        this.thread.setDaemon(true);
        this.thread.start();
    }

    private void watch() {
        String seen = read(triggerPin);
        while (running) {
            String now = read(triggerPin);
            // a pin file held open gets each value appended: every "0" then "1" in what was added is a rising edge
            String added = now.startsWith(seen) ? now.substring(seen.length()) : now;
            boolean high = isHigh(seen);
            for (int i = 0; i < added.length(); i++) {
                boolean next = isHigh(added.substring(0, i + 1));
                if (next == high) {
                    continue;
                }
                high = next;
                if (high && isHigh(read(powerPin))) {
                    send(takeNextCode());
                }
            }
            seen = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void send(byte[] code) {
        if (code == null) {
            return;
        }
        try {
            Thread.sleep(FRAME_MS); // the engine reads and decodes the code before it sends it
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        byte[] line = new byte[code.length + 2];
        System.arraycopy(code, 0, line, 0, code.length);
        line[code.length] = '\r';
        line[code.length + 1] = '\n';
        try {
            serial.write(line);
            serial.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** the level the last value written gives: "1" or "on" is high */
    static boolean isHigh(String values) {
        String value = values.trim();
        return value.endsWith("1") || value.endsWith("on");
    }

    static String read(String devicePath) {
        File file = new File(DeviceRoot.path(devicePath));
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), "US-ASCII");
        } catch (IOException e) {
            return "";
        }
    }

    private static byte[] takeNextCode() {
        File file = new File(DeviceRoot.path(NEXT_BARCODE));
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        try {
            byte[] code = Files.readAllBytes(file.toPath());
            file.delete();
            return code;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
        running = false;
        thread.interrupt();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
