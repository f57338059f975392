/*
 * Turns the device's hardware-key broadcasts into calls on a KeyEventHandler. The constructor
 * picks the broadcast actions, and sometimes a priority, from the device model type. start and
 * stop register and unregister one shared receiver with that filter. The receiver reads the key
 * fields from the intent extras and passes them to the listener. When the listener reports a match
 * on an ordered broadcast, the receiver aborts it so lower-priority receivers do not get the key.
 */
package com.ralvivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ralvivan.support.util.LogUtil;

import java.nio.channels.IllegalSelectorException;

public class HardKeyListenerCompat implements HardKeyListener {


    static final String ACTION_KEYEVENT = "com.ralvivan.intent.action.broadcast.keyevent";
    static final String ACTION_KEYEVENT_SCAN = "com.ralvivan.intent.action.broadcast.keyevent.scan";
    static final String ACTION_KEYEVENT_RFID = "com.ralvivan.intent.action.broadcast.keyevent.rfid";
    static final String ACTION_KEYEVENT_F1 = "com.ralvivan.intent.action.broadcast.keyevent.f1";
    static final String ACTION_KEYEVENT_F2 = "com.ralvivan.intent.action.broadcast.keyevent.f2";

    private static final String TAG = "HardKeyListenerCompatible";

    private final IntentFilter filter = new IntentFilter();
    private final Context context;
    private final Handler handler;
    private final KeyEventHandler listener;
    private boolean registered = false;

    private HardKeyListenerCompat(Context context, int prority, KeyEventHandler listener, Handler handler) {
        if (context == null)
            throw new NullPointerException();

        this.context = context;
        this.listener = listener;
        this.handler = handler;

        // Each model group listens for a different set of actions, and only the last two groups
        // set the filter priority; any model not listed makes construction fail.
        switch (DeviceController.getInstance().getModelType()) {
            case ST306B:
            case ST307:
            case ST317:
            case ST327:
            case ST907:
            case ST917:
                filter.addAction(ACTION_KEYEVENT);
                break;
            case ST327A:
            case ST327V2:
                filter.addAction(ACTION_KEYEVENT_SCAN);
                filter.addAction(ACTION_KEYEVENT_RFID);
                filter.setPriority(prority);
                break;
            case ST917Os51WithSeiralportExpander:
            case ST917Os51WithoutSeiralportExpander:
            case ST908:
                filter.addAction(ACTION_KEYEVENT_F1);
                filter.addAction(ACTION_KEYEVENT_F2);
                filter.addAction(ACTION_KEYEVENT_SCAN);
                filter.setPriority(prority);
                break;
            default:
                throw new IllegalSelectorException();
        }


    }

    @Override
    public final synchronized void start() {
        // A null handler lets Android deliver broadcasts on the main thread; otherwise the
        // handler's looper thread must still be alive, or start throws IllegalStateException.
        if (handler == null || handler.getLooper().getThread().isAlive()) {
            context.registerReceiver(receiver, filter, null, handler);
            registered = true;
        } else
            throw new IllegalStateException();
    }

    @Override
    public final synchronized void stop() {
        // Android's unregisterReceiver throws if the receiver is not registered, so this should
        // only follow a successful start.
        context.unregisterReceiver(receiver);
        registered = false;
    }

    @Override
    public boolean isStarted() {
        return registered;
    }

    /**
     * Rejects a null context or listener with IllegalArgumentException before building; the
     * handler may be null, and the priority only matters for models that set it.
     */
    public static HardKeyListenerCompat create(Context context, int priority, KeyEventHandler listener, Handler handler) {
        if (context == null)
            throw new IllegalArgumentException();
        if (listener == null)
            throw new IllegalArgumentException();
        return new HardKeyListenerCompat(context, priority, listener, handler);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 or false, so an intent without "keyCode" reaches the
            // listener with keycode 0.
            int keycode = intent.getIntExtra("keyCode", 0);
            int action = intent.getIntExtra("action", 0);
            int repeatCount = intent.getIntExtra("repeatCount", 0);
            int metaState = intent.getIntExtra("metaState", 0);
            int flags = intent.getIntExtra("flags", 0);
            boolean canceled = intent.getBooleanExtra("canceled", false);
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "onReceive: Intent:action:" + intent.getAction());
            if (LogUtil.isDebugEnabled())
                LogUtil.verbose(TAG, "onReceive: action:" + action + " keycode:" + keycode + " repeatCount:" + repeatCount + " metaState:" + metaState + " flags:" + flags + " canceled:" + canceled);
            // The listener's return value decides whether the key is consumed: true with an
            // ordered broadcast aborts it, while false leaves it to the next receivers.
            boolean isMatch = listener.onKeyEvent(keycode, action, repeatCount, metaState, flags, canceled);
            if (isMatch) {
                if (isOrderedBroadcast()) {
                    if (LogUtil.isDebugEnabled())
                        LogUtil.verbose(TAG, "abortBroadcast");
                    abortBroadcast();
                }
            } else {
                if (LogUtil.isDebugEnabled())
                    LogUtil.verbose(TAG, "no abortBroadcast");
            }

        }

    };
}
