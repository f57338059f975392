// Stand-in for the BLE GATT link to the "banan113" speed box (the maker's Bluetooth engine, not published).
// No radio: connect() marks the named box connected and reports it; sent orders are kept in a queue;
// frames the box would send are handed in with deliver() and reach the FrameListener like real notifications.
package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.concurrent.LinkedBlockingQueue;

public class BtConnection {

    public static BtConnection connection = null;
    public static volatile boolean connected = false;
    public static final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();

    private static boolean prepared = false;
    private final FrameListener listener;
    private String address = null;
    private boolean initialised = false;

    private BtConnection(FrameListener listener) {
        this.listener = listener;
    }

    public static synchronized BtConnection create(FrameListener listener) {
        connection = new BtConnection(listener);
        return connection;
    }

    public boolean init(Activity act) {
        initialised = act != null;
        return initialised;
    }

    public static synchronized void prepare() {
        prepared = true;
    }

    public static synchronized void release() {
        prepared = false;
        sent.clear();
    }

    public static boolean isPrepared() {
        return prepared;
    }

    public static boolean sendOrder(byte[] order) {
        if (!connected || order == null) {
            return false;
        }
        return sent.offer(order);
    }

    public void connect(String addr, SpeedTestOpenApi.GattStateChangeCallback callback) {
        address = addr;
        connected = addr != null && !addr.isEmpty();
        if (callback != null) {
            if (connected) {
                callback.onGattConnected();
                callback.onGattServicesDiscovered();
            } else {
                callback.onGattServicesConnectFail();
            }
        }
    }

    public void disconnect(String addr) {
        if (address != null && address.equals(addr)) {
            connected = false;
            address = null;
        }
    }

    /**
     * A frame from the box: handed to the listener as the engine did with GATT notifications.
     */
    public void deliver(byte[] frame) {
        if (connected && listener != null && frame != null && frame.length > 7) {
            listener.onNotify(frame[7], frame.length, 0, frame);
        }
    }
}
