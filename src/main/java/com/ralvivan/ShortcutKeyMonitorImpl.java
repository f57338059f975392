/*
 * Exposes each shortcut key as a monitor object backed by a hardware-key listener. getMonitor
 * hands out one cached instance per key. reset must run before startMonitor, stopMonitor or
 * isMonitoring, because keyHook stays null until then. reset maps the shortcut to a keycode,
 * builds the listener at priority 100, and wraps the caller's listener so that down and up events
 * become onKeyDown and onKeyUp calls. isSupported and getSupportedKeys report per-model
 * availability without touching any monitor.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;

import java.util.HashMap;

public class ShortcutKeyMonitorImpl extends ShortcutKeyMonitor {

    private final ShortcutKey shortcutKey;
    /**
     * Replaced by each successful reset; null before the first one.
     */
    private HardKeyListener2 keyHook;
    private static final int DEFAULT_PRIORITY = 100;

    protected ShortcutKeyMonitorImpl(ShortcutKey shortcut) {
        if (shortcut == null) {
            throw new IllegalArgumentException();
        }
        this.shortcutKey = shortcut;
    }

    /**
     * Nothing checks for a prior reset, so calling this first throws NullPointerException on the
     * null keyHook.
     */
    @Override
    public synchronized boolean startMonitor() {
        this.keyHook.start();
        return true;
    }

    @Override
    public synchronized boolean stopMonitor() {
        this.keyHook.stop();
        return true;
    }

    /**
     * Any model outside the listed cases throws IllegalStateException. On ST908, Scan, F1 and F2
     * return true and Rfid returns false; on ST917Os51WithoutSeiralportExpander, only F1 and F2
     * return true. The inner switches have no default, so any other enum value stays false.
     */
    public static boolean isSupported(ShortcutKey shortcut) {
        if (shortcut == null) {
            throw new IllegalArgumentException();
        }
        boolean result;
        switch (DeviceController.getInstance().getModelType()) {
            case ST327:
            case ST327A:
            case ST327V2:
            case ST306B:
            case ST307:
            case ST317:
            case ST917:
            case ST907:
            case ST917Os51WithSeiralportExpander:
                result = false;
                break;
            case ST917Os51WithoutSeiralportExpander:
                result = false;
                switch (shortcut) {
                    case Scan:
                        break;
                    case F1:
                        result = true;
                        break;
                    case F2:
                        result = true;
                        break;
                }
                break;
            case ST908:
                result = false;
                switch (shortcut) {
                    case Scan:
                        result = true;
                        break;
                    case Rfid:
                        break;
                    case F1:
                        result = true;
                        break;
                    case F2:
                        result = true;
                        break;
                }
                break;
            default:
                throw new IllegalStateException();
        }
        return result;
    }

    /**
     * Builds a fresh array on each call, so callers may change it. Only ST908 gets a non-empty
     * list.
     */
    public static ShortcutKey[] getSupportedKeys() {
        ShortcutKey[] result;
        switch (DeviceController.getInstance().getModelType()) {
            case ST908:
                result = new ShortcutKey[]{ShortcutKey.Scan, ShortcutKey.F1, ShortcutKey.F2};
                break;
            default:
                result = new ShortcutKey[0];
                break;
        }
        return result;
    }

    /**
     * Maps through HardKeyType. The keycode must still be present in the listener's table for the
     * current model, otherwise createForKeycode throws inside reset.
     */
    private static int toKeycode(ShortcutKey shortcut) {
        if (shortcut == null) {
            throw new IllegalArgumentException();
        }
        int result;
        switch (shortcut) {
            case Scan:
                result = HardKeyType.Scan.getKeycode();
                break;
            case Rfid:
                result = HardKeyType.Rfid.getKeycode();
                break;
            case F1:
                result = HardKeyType.F1.getKeycode();
                break;
            case F2:
                result = HardKeyType.F2.getKeycode();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return result;
    }

    /**
     * Guarded by the class lock that getMonitor holds. Entries are added on first request and
     * never removed, so each shortcut keeps a single monitor for the life of the class.
     */
    private final static HashMap<ShortcutKey, ShortcutKeyMonitor> MONITORS = new HashMap<ShortcutKey, ShortcutKeyMonitor>();

    public final static synchronized ShortcutKeyMonitor getMonitor(ShortcutKey shortcut) {
        if (shortcut == null) {
            throw new IllegalArgumentException();
        }
        if (!MONITORS.containsKey(shortcut)) {
            MONITORS.put(shortcut, new ShortcutKeyMonitorImpl(shortcut));
        }
        return MONITORS.get(shortcut);
    }

    /**
     * Immutable copy of one broadcast's key fields, passed to the listener along with the keycode
     * and repeat count.
     */
    public static final class KeyEventData extends ShortcutKeyEvent {

        private final int keycode;
        private final int action;
        private final int repeatCount;
        private final int metaState;
        private final int flags;
        private final boolean canceled;

        KeyEventData(int keycode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
            this.keycode = keycode;
            this.action = action;
            this.repeatCount = repeatCount;
            this.metaState = metaState;
            this.flags = flags;
            this.canceled = canceled;
        }

        public int getKeyCode() {
            return this.keycode;
        }

        public int getAction() {
            return this.action;
        }

        public int getRepeatCount() {
            return this.repeatCount;
        }

        public int getMetaState() {
            return this.metaState;
        }

        public int getFlags() {
            return this.flags;
        }

        public boolean isCanceled() {
            return this.canceled;
        }
    }

    @Override
    public synchronized boolean isMonitoring() {
        return this.keyHook.isStarted();
    }

    public static class KeyListenerAdapter {

        private final ShortcutKeyListener listener;

        KeyListenerAdapter(ShortcutKeyListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException();
            }
            this.listener = listener;
        }

        /**
         * Actions other than ACTION_DOWN and ACTION_UP, such as ACTION_MULTIPLE, are dropped
         * without calling the listener.
         */
        public final void dispatch(int keycode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    this.listener.onKeyDown(keycode, repeatCount, new KeyEventData(keycode, action, repeatCount, metaState, flags, canceled));
                    break;
                case KeyEvent.ACTION_UP:
                    this.listener.onKeyUp(keycode, repeatCount, new KeyEventData(keycode, action, repeatCount, metaState, flags, canceled));
                    break;
            }
        }
    }

    @Override
    public synchronized void reset(Context context, ShortcutKeyListener listener, Handler process) {
        // Rebinding is allowed only while no listener is running; calling reset on a started
        // monitor throws, so stopMonitor must come first. The stopped previous hook is simply
        // replaced.
        if (this.keyHook == null || !this.keyHook.isStarted()) {
            final KeyListenerAdapter adapter = new KeyListenerAdapter(listener);
            this.keyHook = HardKeyListener2.createForKeycode(context, ShortcutKeyMonitorImpl.toKeycode(this.shortcutKey), DEFAULT_PRIORITY, new HardKeyListener.KeyEventHandler() {
                @Override
                public boolean onKeyEvent(int keycode, int action, int repeatCount, int metaState, int flags, boolean canceled) {
                    adapter.dispatch(keycode, action, repeatCount, metaState, flags, canceled);
                    // Returning true marks every event as handled, so an ordered key broadcast is
                    // aborted once this monitor has dispatched it.
                    return true;
                }
            }, process);
        } else {
            throw new IllegalStateException();
        }
    }
}
