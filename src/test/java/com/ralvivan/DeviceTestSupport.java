package com.ralvivan;

import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.stub.FakeDeviceShell;
import com.ralvivan.support.openapi.IHandlerLikeNotify;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Puts a test on a stand-in device: the device root under target/, a fresh stand-in shell, the model chosen
 * through pt.label (or ro.product.name), and a DeviceController that detects it anew.
 */
public final class DeviceTestSupport {

    public static final File ROOT = new File("target/device-root").getAbsoluteFile();

    private DeviceTestSupport() {
    }

    /** A fresh stand-in device of the model named by pt.label (e.g. "ST-4" for ST327). */
    public static FakeDeviceShell useDevice(String ptLabel) {
        return useDevice(ptLabel, "robolectric");
    }

    /** A fresh stand-in device detected by ro.product.name (pt.label empty), e.g. "ST306B". */
    public static FakeDeviceShell useProduct(String productName) {
        return useDevice("", productName);
    }

    private static FakeDeviceShell useDevice(String ptLabel, String productName) {
        System.setProperty(DeviceRoot.PROPERTY, ROOT.getPath());
        delete(ROOT);
        new File(ROOT, "data2").mkdirs();
        new File(ROOT, "data/data/com.android.providers.telephony").mkdirs();
        android.os.SystemProperties.set("pt.label", ptLabel);
        android.os.SystemProperties.set("ro.product.name", productName);
        restartController();
        ProductConfig.HardwareProperties.reload();
        return FakeDeviceShell.reset();
    }

    /** Forgets the detected platform, as a restart of the process does. */
    public static void restartController() {
        try {
            for (String name : new String[] { "instance", "deviceControl" }) {
                Field f = DeviceController.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Empties the device root; the sysfs files are only emptied, since the boards keep them open as a device's stay. */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        if (f.isFile() && f.getPath().startsWith(new File(ROOT, "sys").getPath())) {
            try {
                new java.io.FileOutputStream(f).close();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        } else {
            f.delete();
        }
    }

    /** Collects notifications of the network jobs. */
    public static final class Notifications implements IHandlerLikeNotify {
        private final BlockingQueue<int[]> queue = new ArrayBlockingQueue<>(16);

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            queue.add(new int[] { what, arg1, arg2 });
        }

        /** The next notification as {what, arg1, arg2}; fails after 30 s. */
        public int[] next() throws InterruptedException {
            int[] n = queue.poll(30, TimeUnit.SECONDS);
            if (n == null) {
                throw new AssertionError("no notification");
            }
            return n;
        }
    }
}
