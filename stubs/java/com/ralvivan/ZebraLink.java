/*
 * Stand-in for ZebraLink, the maker's JNI wrapper of the Zebra SE4710 imager engine (not available).
 * Only the members ZebraSE4710Device uses. The stand-in engine keeps its parameters and delivers its events
 * on its own thread: 670 answers setParameter ("SETPARAM SUCCESS", or "SETPARAM FAILURE" for a value that is
 * not one byte), 680 carries a decoded code. A scan session started by startScan takes the code the engine
 * sees next from the device-root file /zebra/next_barcode (consumed); when /zebra/next_image exists, it is
 * taken as the decoded image and written where the engine writes it, /data/xt_img.jpg. Each look at the code
 * takes one frame time (40 ms).
 */
package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class ZebraLink {

    static final String NEXT_BARCODE = "/zebra/next_barcode";
    static final String NEXT_IMAGE = "/zebra/next_image";
    static final String IMAGE_PATH = "/data/xt_img.jpg";

    /** time the imager takes for one frame */
    static final long FRAME_MS = 40;

    static final int EVENT_PARAMETER_REPLY = 670;
    static final int EVENT_DECODED = 680;

    private static ZebraLink instance;

    public static synchronized ZebraLink getInstance() {
        if (instance == null) {
            instance = new ZebraLink();
        }
        return instance;
    }

    public abstract static class ScanListener {
        protected abstract void onNewBarcodeScanned(int event, byte[] data);
    }

    private final Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
    private volatile ScanListener listener;
    private Thread engine;
    private LinkedBlockingQueue<Runnable> commands;
    private volatile boolean scanning;

    private ZebraLink() {
    }

    public synchronized boolean open() {
        if (engine != null) {
            return true;
        }
        final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        commands = queue;
        engine = new Thread("ZebraLink-engine") {
            @Override
            public void run() {
                try {
                    while (true) {
                        queue.take().run();
                    }
                } catch (InterruptedException e) {
                    // closed
                }
            }
        };
        engine.setDaemon(true);
        engine.start();
        return true;
    }

    public synchronized void close() {
        scanning = false;
        if (engine != null) {
            engine.interrupt();
            engine = null;
            commands = null;
        }
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    public synchronized void setParameter(final int item, final int value) {
        if (commands == null) {
            return;
        }
        commands.add(new Runnable() {
            @Override
            public void run() {
                boolean ok = item >= 0 && value >= 0 && value <= 0xFF;
                if (ok) {
                    synchronized (parameters) {
                        parameters.put(item, value);
                    }
                }
                deliver(EVENT_PARAMETER_REPLY, (ok ? "SETPARAM SUCCESS" : "SETPARAM FAILURE").getBytes());
            }
        });
    }

    public synchronized void startScan(int mode) {
        if (commands == null || scanning) {
            return;
        }
        scanning = true;
        commands.add(new Runnable() {
            @Override
            public void run() {
                while (scanning) {
                    try {
                        Thread.sleep(FRAME_MS); // the imager captures a frame before decoding it
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    byte[] code = take(NEXT_BARCODE);
                    if (code != null) {
                        byte[] image = take(NEXT_IMAGE);
                        if (image != null) {
                            write(IMAGE_PATH, image);
                        }
                        scanning = false;
                        deliver(EVENT_DECODED, code);
                        return;
                    }
                }
            }
        });
    }

    public synchronized void stopScan() {
        scanning = false;
    }

    private void deliver(int event, byte[] data) {
        ScanListener l = listener;
        if (l != null) {
            l.onNewBarcodeScanned(event, data);
        }
    }

    private static byte[] take(String devicePath) {
        File file = new File(DeviceRoot.path(devicePath));
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    return null;
                }
                n += r;
            }
        } catch (IOException e) {
            return null;
        }
        file.delete();
        return bytes;
    }

    private static void write(String devicePath, byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(DeviceRoot.file(devicePath))) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
