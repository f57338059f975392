package com.ralvivan.support.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvivan.DeviceTestSupport;
import com.ralvivan.HardKeyListenerCompat;
import com.ralvivan.ShortcutKeyMonitorImpl;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Shortcut keys of an ST908 (pt.label ST-T003), and of a 917 without expander: the key broadcasts reach the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StKeyManagerTest {

    private static final String F1 = "com.ralvivan.intent.action.broadcast.keyevent.f1";

    @Before
    public void setUp() {
        DeviceTestSupport.useDevice("ST-T003");
    }

    private static Intent key(String action, int keycode, int keyAction) {
        return new Intent(action).putExtra("keyCode", keycode).putExtra("action", keyAction)
                .putExtra("repeatCount", 0).putExtra("canceled", false);
    }

    @Test
    public void keyBroadcastReachesTheListener() {
        assertArrayEquals(new ShortcutKey[]{ShortcutKey.Scan, ShortcutKey.F1, ShortcutKey.F2},
                ShortcutKeyMonitor.getAvailableShortcutKeys());
        assertFalse(ShortcutKeyMonitor.isShortcutKeyAvailable(ShortcutKey.Rfid));
        assertEquals(Integer.valueOf(131), ShortcutKey.F1.getKeycode());
        assertNull(ShortcutKey.Rfid.getKeycode());
        assertFalse(ShortcutKey.Rfid.isExists());
        try {
            StKeyManager.getInstanceOfShortcutKeyMonitor(ShortcutKey.Rfid);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        final List<String> events = new ArrayList<String>();
        Context context = RuntimeEnvironment.getApplication();
        ShortcutKeyMonitor monitor = StKeyManager.getInstanceOfShortcutKeyMonitor(ShortcutKey.F1);
        monitor.reset(context, new ShortcutKeyMonitor.ShortcutKeyListener() {
            @Override
            public void onKeyDown(int keycode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
                events.add("down " + keycode + " " + ((ShortcutKeyMonitorImpl.KeyEventData) event).getAction());
            }

            @Override
            public void onKeyUp(int keycode, int repeatCount, ShortcutKeyMonitor.ShortcutKeyEvent event) {
                events.add("up " + keycode);
            }
        }, null);
        assertTrue(monitor.startMonitor());
        assertTrue(monitor.isMonitoring());

        context.sendOrderedBroadcast(key(F1, 131, 0), null);
        context.sendBroadcast(key(F1, 132, 0)); // another key's code on the same action
        context.sendBroadcast(key("com.ralvivan.intent.action.broadcast.keyevent", 131, 1)); // ST908's shared action
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("down 131 0", "up 131"), events);

        assertTrue(monitor.stopMonitor());
        assertFalse(monitor.isMonitoring());
        context.sendBroadcast(key(F1, 131, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }

    @Test
    public void f1OnThe917WithoutSerialPortExpanderReachesTheCompatListener() {
        DeviceTestSupport.useDevice("ST-T004");
        Context context = RuntimeEnvironment.getApplication();
        int[] pressed = { -1 };
        HardKeyListenerCompat keys = HardKeyListenerCompat.create(context, 0,
                (keycode, action, repeatCount, metaState, flags, canceled) -> {
                    pressed[0] = keycode;
                    return true;
                }, null);
        keys.start();
        context.sendBroadcast(key(F1, 131, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(131, pressed[0]);
    }
}
