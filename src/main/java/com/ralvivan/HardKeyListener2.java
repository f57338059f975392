/*
 * Listens for hardware-key broadcasts and passes the events for one chosen key to a handler
 * supplied by the caller. At class load, a table from keycode to broadcast action is built for the
 * current device model. The factories look the requested keycode up in that table and build a
 * listener whose filter targets the matching action; on the ST908 model the listener also listens
 * on the generic key action. start registers one receiver for those filters on the given handler's
 * thread. The receiver ignores other keycodes and, when the handler reports the event as
 * processed, aborts an ordered broadcast; stop unregisters it.
 */
package com.ralvivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ralvivan.support.util.LogUtil;

import java.nio.channels.IllegalSelectorException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class HardKeyListener2 implements HardKeyListener {


    private static final String TAG = "HardKeyListener";

    static final String KEYEVENT_ACTION = "com.ralvivan.intent.action.broadcast.keyevent";
    static final String KEYEVENT_SCAN_ACTION = "com.ralvivan.intent.action.broadcast.keyevent.scan";
    static final String KEYEVENT_RFID_ACTION = "com.ralvivan.intent.action.broadcast.keyevent.rfid";
    static final String KEYEVENT_F1_ACTION = "com.ralvivan.intent.action.broadcast.keyevent.f1";
    static final String KEYEVENT_F2_ACTION = "com.ralvivan.intent.action.broadcast.keyevent.f2";

    /**
     * Keycode-to-action table, fixed once the class is initialized. createForKeycode accepts only
     * keycodes found here, so its contents decide which keys can be listened to on each model. Key
     * types that report themselves unsupported never enter it.
     */
    private static final Map<Integer, String> KEY_ACTIONS;

    static {
        final HashMap<Integer, String> keyActions = new HashMap<Integer, String>();
        for (HardKeyType type : HardKeyType.values()) {
            // The model is read for each key type. A model not listed reaches the default and
            // throws, which fails class initialization, so no factory here can be used on such a
            // device.
            switch (DeviceController.getInstance().getModelType()) {
                case ST306B:
                case ST307:
                case ST317:
                case ST327:
                case ST907:
                case ST917:
                    // These models route every supported key through the one generic action; for
                    // example, both Scan and F1 map to KEYEVENT_ACTION. continue skips the shared
                    // mapping below, which would otherwise replace these entries with dedicated
                    // actions.
                    if (type.isSupported()) {
                        keyActions.put(type.getKeycode(), KEYEVENT_ACTION);
                    }
                    continue;
                // The inner break leaves only the inner switch, and the outer break then falls
                // through to the shared mapping below. That mapping writes the same F1 and F2
                // actions again and also maps a supported Scan key to the scan action.
                case ST917Os51WithoutSeiralportExpander:
                case ST917Os51WithSeiralportExpander:
                    if (type.isSupported()) {
                        switch (type) {
                            case F1:
                                keyActions.put(type.getKeycode(), KEYEVENT_F1_ACTION);
                                break;
                            case F2:
                                keyActions.put(type.getKeycode(), KEYEVENT_F2_ACTION);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Only Scan and Rfid get dedicated actions here. F1 and F2 stay out of the table,
                // so createForKeycode rejects them on these models.
                case ST327A:
                case ST327V2:
                    if (type.isSupported()) {
                        switch (type) {
                            case Scan:
                                keyActions.put(type.getKeycode(), KEYEVENT_SCAN_ACTION);
                                break;
                            case Rfid:
                                keyActions.put(type.getKeycode(), KEYEVENT_RFID_ACTION);
                                break;
                            default:
                                break;
                        }
                    }
                    continue;
                // ST908 adds nothing in the switch and relies entirely on the shared mapping
                // below: Scan, F1 and F2 when supported, never Rfid.
                case ST908:
                    break;
                default:
                    throw new IllegalSelectorException();
            }
            // models that did not continue above also map their function keys to dedicated actions
            if (type.isSupported()) {
                switch (type) {
                    case Scan:
                        keyActions.put(type.getKeycode(), KEYEVENT_SCAN_ACTION);
                        break;
                    case F1:
                        keyActions.put(type.getKeycode(), KEYEVENT_F1_ACTION);
                        break;
                    case F2:
                        keyActions.put(type.getKeycode(), KEYEVENT_F2_ACTION);
                        break;
                    default:
                        break;
                }
            }
        }
        KEY_ACTIONS = Collections.unmodifiableMap(keyActions);
    }

    private final Context context;
    private final IntentFilter filter;
    private final IntentFilter compatFilter;
    private final KeyEventHandler callback;
    private final Handler handler;
    /**
     * Keycode this instance reports; broadcasts on the same action that carry other keys are
     * ignored.
     */
    private final int keycode;
    /**
     * Set by start and cleared by stop, but neither method reads it; it only feeds isStarted.
     */
    private boolean registered = false;

    private HardKeyListener2(Context context, String action, int keycode, int priority, KeyEventHandler receiver, Handler handler) {
        if (context == null) {
            throw new NullPointerException();
        }
        if (action == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.keycode = keycode;
        this.filter = new IntentFilter(action);
        this.filter.setPriority(priority);
        // ST908 listeners also subscribe to the generic action. This second filter is not given
        // the priority set above.
        this.compatFilter = DeviceController.getInstance().getModelType() == DeviceController.ModelType.ST908 ? new IntentFilter(KEYEVENT_ACTION) : null;
        this.callback = receiver;
        this.handler = handler;
    }

    private final android.content.BroadcastReceiver keyReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0 or false, so a broadcast without keyCode only matches a
            // listener created for keycode 0.
            final int keycode = intent.getIntExtra("keyCode", 0);
            final int action = intent.getIntExtra("action", 0);
            final int repeatCount = intent.getIntExtra("repeatCount", 0);
            final int metaState = intent.getIntExtra("metaState", 0);
            final int flags = intent.getIntExtra("flags", 0);
            final boolean canceled = intent.getBooleanExtra("canceled", false);

            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(TAG, "onReceive: Intent:action:" + intent.getAction());
            }
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(TAG, "onReceive: action:" + action + " keycode:" + keycode + " repeatCount:" + repeatCount + " metaState:" + metaState + " flags:" + flags + " canceled:" + canceled);
            }
            // This check is needed because the generic action carries every key; for instance, an
            // F1 broadcast also reaches an ST908 Scan listener through compatFilter.
            if (HardKeyListener2.this.keycode == keycode) {
                final boolean processed = HardKeyListener2.this.callback.onKeyEvent(keycode, action, repeatCount, metaState, flags, canceled);
                if (processed) {
                    // abortBroadcast applies only to ordered broadcasts. There it stops receivers
                    // with a lower filter priority from seeing a key this listener handled.
                    if (isOrderedBroadcast()) {
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.verbose(TAG, "abortBroadcast");
                        }
                        abortBroadcast();
                    }
                } else {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(TAG, "no abortBroadcast");
                    }
                }
            }
        }
    };

    @Override
    public final void start() {
        // A handler whose looper thread has ended could never run onReceive, so start refuses it.
        // A null handler skips the check and lets the platform deliver on the main thread.
        if (this.handler != null) {
            if (!this.handler.getLooper().getThread().isAlive()) {
                throw new IllegalStateException();
            }
        }
        this.context.registerReceiver(this.keyReceiver, this.filter, null, this.handler);
        if (this.compatFilter != null) {
            // The same receiver object is registered for both filters, so the single
            // unregisterReceiver call in stop removes both.
            this.context.registerReceiver(this.keyReceiver, this.compatFilter, null, this.handler);
        }
        this.registered = true;
    }

    @Override
    public final void stop() {
        this.context.unregisterReceiver(this.keyReceiver);
        registered = false;
    }

    @Override
    public boolean isStarted() {
        return registered;
    }

    /**
     * Shortcut for the scan key. It throws IllegalStateException when Scan reports itself
     * unsupported, before any table lookup.
     */
    public static HardKeyListener2 create(Context context, int priority, KeyEventHandler receiver, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (receiver == null) {
            throw new IllegalArgumentException();
        }
        if (!HardKeyType.Scan.isSupported()) {
            throw new IllegalStateException();
        }
        return createForKeycode(context, HardKeyType.Scan.getKeycode(), priority, receiver, handler);
    }

    public static HardKeyListener2 createForKeycode(Context context, int keycode, int priority, KeyEventHandler receiver, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (receiver == null) {
            throw new IllegalArgumentException();
        }
        // Keycodes missing from the model's table are rejected here, for example F1 on ST327A.
        if (!KEY_ACTIONS.containsKey(keycode)) {
            throw new IllegalArgumentException();
        } else {
            return createWithAction(context, KEY_ACTIONS.get(keycode), keycode, priority, receiver, handler);
        }
    }

    /**
     * Repeats the null checks so the private constructor always gets a non-null action and
     * callback; a null callback would otherwise fail only later, inside onReceive.
     */
    private static HardKeyListener2 createWithAction(Context context, String action, int keycode, int priority, KeyEventHandler receiver, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (action == null) {
            throw new IllegalArgumentException();
        }
        if (receiver == null) {
            throw new IllegalArgumentException();
        }
        return new HardKeyListener2(context, action, keycode, priority, receiver, handler);
    }
}
