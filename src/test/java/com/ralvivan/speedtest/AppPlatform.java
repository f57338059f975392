package com.ralvivan.speedtest;

import com.ralvivan.CancellableProgressDialog;
import com.ralvivan.Constants;
import com.ralvivan.DeviceController;
import com.ralvivan.DialogHelper;
import com.ralvivan.Preferences;
import com.ralvivan.ProtocolDispatcher;
import com.ralvivan.SpeedTestManager;
import com.ralvivan.SpeedTestManager2;
import com.ralvivan.SpeedTestSettingDialog;
import com.ralvivan.TcpSocketServer;
import com.ralvivan.stub.DeviceRoot;
import com.ralvivan.stub.FakeDeviceShell;

import android.util.SparseArray;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Puts the app on the stand-in device (an ST327, pt.label "ST-4", under a device root in target/) and,
 * after a test that did not shut the module down itself, frees port 15566 and the managers' static state;
 * after every test, clears the dialog type and the key debounce that the next test would otherwise inherit.
 */
public final class AppPlatform {

    public static final File ROOT = new File("target/app-device-root").getAbsoluteFile();

    /** set by a test that went through the app's own shutdown */
    public static boolean shutDown = false;

    private AppPlatform() {
    }

    public static void setUp() {
        shutDown = false;
        System.setProperty(DeviceRoot.PROPERTY, ROOT.getPath());
        delete(ROOT);
        ROOT.mkdirs();
        android.os.SystemProperties.set("pt.label", "ST-4");
        setStatic(DeviceController.class, "instance", null);
        FakeDeviceShell.reset();
        SpeedTestManager.longTimeout = 180 * 1000;
        Constants.CONFIG_BYTE_4 = 3;
        ProtocolDispatcher.current = null;
    }

    public static File deviceRoot() {
        return ROOT;
    }

    /** The speed module has power while the LAN power script keeps eth0 powered. */
    public static BooleanSupplier speedModulePower() {
        return () -> FakeDeviceShell.get().isEth0Present();
    }

    public static void tearDown() throws Exception {
        SpeedTestManager.cancelTimer();
        Object manager = getStatic(SpeedTestManager.class, "instance4");
        if (!shutDown && manager != null) {
            Field f = SpeedTestManager.class.getDeclaredField("transport");
            f.setAccessible(true);
            TcpSocketServer server = (TcpSocketServer) f.get(manager);
            if (server != null) {
                server.close();
            }
        }
        setStatic(SpeedTestManager.class, "instance4", null);
        SpeedTestManager2.instance = null;
        SpeedTestManager.state = 0;
        ProtocolDispatcher.current = null;
        Constants.CONFIG_BYTE_4 = 3;
        DialogHelper.dismiss();
        DialogHelper.currentType = -1;
        ((SparseArray<?>) getStatic(Preferences.class, "lastKeyTime")).clear(); // the next test's first click counts
        CancellableProgressDialog.dismissSafely();
        SpeedTestSettingDialog.settingDialog = null;
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
